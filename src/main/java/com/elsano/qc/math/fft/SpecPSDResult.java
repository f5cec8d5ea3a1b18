package com.elsano.qc.math.fft;

import com.elsano.qc.utils.pairs.DoubleMinMax;

/**
 * Output of Spectrogram: magnitudes[frame][bin] is the PSD of one frame, indexed by
 * frameTimesSeconds and frequencyBinsHz.
 */
public class SpecPSDResult
{
    public int numberSamples;
    public double sampleRateHz;

    public double[] frequencyBinsHz;
    public double[] frameTimesSeconds;

    public double[][] magnitudes;

    public DoubleMinMax psdMinMax;

    /**
     * True when the spectrogram was computed successfully. False indicates invalid input (for example, the
     * signal was shorter than the window).
     */
    public boolean isValid;

    /**
     * Reason for failure when {@link #isValid} is false. When valid this contains "OK".
     */
    public String errorMsg;


    public SpecPSDResult(boolean isValid, String errorMsg)
    {
        this.isValid  = isValid;
        this.errorMsg = errorMsg;
    }


    public SpecPSDResult(double[] frequencyBinsHz,
                         double[] frameTimesSeconds,
                         double[][] magnitudes,
                         DoubleMinMax psdMinMax)
    {
        this.magnitudes        = magnitudes;
        this.frequencyBinsHz   = frequencyBinsHz;
        this.frameTimesSeconds = frameTimesSeconds;
        this.psdMinMax         = psdMinMax;

        this.isValid  = true;
        this.errorMsg = "OK";
    }


    /**
     * Reads the first and last entries, so call only on a valid result; Spectrogram fills the bins
     * in ascending order, so these are the lowest and highest frequencies.
     */
    public DoubleMinMax freqMinMax()
    {
        return new DoubleMinMax(frequencyBinsHz[0], frequencyBinsHz[frequencyBinsHz.length - 1]);
    }


    /**
     * Same precondition; Spectrogram stores frame centres in seconds.
     */
    public DoubleMinMax timeMinMax()
    {
        return new DoubleMinMax(frameTimesSeconds[0],
                                frameTimesSeconds[frameTimesSeconds.length - 1]);
    }


    public DoubleMinMax psdMinMax()
    {
        return (psdMinMax);
    }
}
