/*
 * Plain holder for a one-sided power spectral density: frequency axis and matching PSD values, the
 * largest PSD value and its bin, input size and rate, and a validity flag with a message ("OK"
 * when valid).
 */
package com.elsano.qc.math.fft;

public class FreqPSDResult
{
    public int numberSamples;
    public double sampleRateHz;

    public double[] frequencies;
    public double[] psd;

    public double psdMaxValue;
    public int psdMaxIndex;

    public boolean isValid;
    public String errorMsg;


    public FreqPSDResult(boolean isValid, String errorMsg)
    {
        this.isValid  = isValid;
        this.errorMsg = errorMsg;
    }


    public FreqPSDResult(double[] frequencies, double[] psd)
    {
        this.frequencies = frequencies;
        this.psd         = psd;

        this.isValid  = true;
        this.errorMsg = "OK";
    }
}
