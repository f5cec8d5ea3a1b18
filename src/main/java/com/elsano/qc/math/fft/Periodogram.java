/*
 * Estimates a one-sided power spectral density from a single windowed FFT of the whole signal.
 * SpectrumUtils counts the non-NAV samples and detrends, outputting NAV samples as zero; then the
 * window is applied, the transform taken and each bin scaled by 1 / (fs * sum of squared window
 * values), with the peak bin recorded.
 */
package com.elsano.qc.math.fft;

import org.jtransforms.fft.DoubleFFT_1D;

public class Periodogram
{
    public FreqPSDResult calculate(double[] signal, double fs, double[] window, Detrend.DetrendType detrendType,
                                   int nfft)
    {
        final int n = signal.length;

        // A non-positive nfft means one transform of length n.
        if (nfft <= 0)
        {
            nfft = n;
        }

        final int numValid = SpectrumUtils.countValid(signal, 0, n);

        if (numValid == 0)
        {
            return new FreqPSDResult(false, "signal has no valid (non-NAV) samples");
        }

        final double[] dSignal = SpectrumUtils.detrend(signal, 0, n, detrendType, numValid);

        // A supplied window needs at least min(n, nfft) entries; only those feed the scale below.
        if (window == null)
        {
            window = Windows.hanning(n, false);
        }

        // Data not covered by nfft is ignored. nfft > data length zero-pads the transform input.
        final double[] windowed = new double[nfft];

        for (int i = 0; i < n && i < nfft; i++)
        {
            windowed[i] = dSignal[i] * window[i];
        }

        double windowSumSquared = 0.0d;

        for (int i = 0; i < n && i < nfft; i++)
        {
            windowSumSquared += (window[i] * window[i]);
        }

        final double scale = 1.0d / (fs * windowSumSquared);

        final DoubleFFT_1D fft = new DoubleFFT_1D(nfft);
        fft.realForward(windowed);

        // For example nfft = 8 and fs = 100 give 5 bins at 0, 12.5, 25, 37.5 and 50 Hz.
        final int numFreqBins = (nfft / 2) + 1;

        final double[] frequencies = new double[numFreqBins];
        final double[] psd = new double[numFreqBins];

        double psdMaxValue = -Double.MAX_VALUE;
        int psdMaxIndex = 0;

        for (int i = 0; i < numFreqBins; i++)
        {
            frequencies[i] = (i * fs) / nfft;
            psd[i] = SpectrumUtils.oneSidedPower(windowed, nfft, i) * scale;

            // Strict comparison keeps the lowest bin on ties.
            if (psd[i] > psdMaxValue)
            {
                psdMaxValue = psd[i];
                psdMaxIndex = i;
            }
        }

        FreqPSDResult freqPSDResult = new FreqPSDResult(frequencies, psd);

        freqPSDResult.numberSamples = n;
        freqPSDResult.sampleRateHz  = fs;
        freqPSDResult.psdMaxValue   = psdMaxValue;
        freqPSDResult.psdMaxIndex   = psdMaxIndex;

        return freqPSDResult;
    }
}
