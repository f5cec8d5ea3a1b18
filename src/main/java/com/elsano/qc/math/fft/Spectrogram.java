/*
 * Computes a short-time power spectral density: the signal is cut into frames of windowSize
 * samples spaced hopSize apart, each frame is multiplied by a Hann window and transformed, and
 * each bin's one-sided power is scaled by 1 / (sampleRateHz * sum of squared window values).
 * Invalid arguments return an invalid SpecPSDResult carrying the reason instead of throwing. The
 * result holds one row of powers per frame, the bin frequencies, each frame's centre time and the
 * overall minimum and maximum power.
 */
package com.elsano.qc.math.fft;

import com.elsano.qc.utils.pairs.DoubleMinMax;

import org.jtransforms.fft.DoubleFFT_1D;

public class Spectrogram
{
    public SpecPSDResult compute(double[] signal, int windowSize, int hopSize, double sampleRateHz)
    {
        if (signal == null)
        {
            return new SpecPSDResult(false, "signal must not be null");
        }

        if (windowSize < 2)
        {
            return new SpecPSDResult(false, "windowSize must be >= 2, was: " + windowSize);
        }

        if (hopSize <= 0)
        {
            return new SpecPSDResult(false, "hopSize must be positive, was: " + hopSize);
        }

        if (signal.length < windowSize)
        {
            return new SpecPSDResult(false, "signal.length (" + signal.length +
                    ") must be >= windowSize (" + windowSize + ")");
        }

        if (sampleRateHz <= 0.0)
        {
            return new SpecPSDResult(false, "sampleRateHz must be positive, was: " + sampleRateHz);
        }

        final double[] window = Windows.hanning(windowSize, true);

        // Only whole frames are taken, so trailing samples that do not fill a window are dropped:
        // length 10, window 4 and hop 2 give 4 frames starting at 0, 2, 4 and 6.
        final int numFrames = ((signal.length - windowSize) / hopSize) + 1;
        final int numBins   = (windowSize / 2) + 1;
        final boolean even  = (windowSize & 1) == 0;

        final double[][] magnitudes   = new double[numFrames][numBins];
        final double[] frameTimesSeconds = new double[numFrames];
        final double[] frequencyBinsHz = new double[numBins];

        for (int bin = 0; bin < numBins; bin++)
        {
            frequencyBinsHz[bin] = (bin * sampleRateHz) / windowSize;
        }

        double windowSumSquared = 0.0d;

        for (double w : window)
        {
            windowSumSquared += (w * w);
        }

        final double scale  = 1.0d / (sampleRateHz * windowSumSquared);
        // Interior bins also carry their mirrored negative-frequency twin, hence double the scale;
        // DC and an even-length Nyquist bin have no twin.
        final double scale2 = 2.0d * scale;

        final DoubleFFT_1D     fft     = new DoubleFFT_1D(windowSize);
        // One buffer serves every frame, since realForward overwrites its input with the result.
        final double[]         fftData = new double[windowSize];

        // Starts as an inverted range so the first value sets both ends.
        DoubleMinMax psdMinMax = new DoubleMinMax(Double.MAX_VALUE, -Double.MAX_VALUE);

        for (int frame = 0; frame < numFrames; frame++)
        {
            final int start       = frame * hopSize;
            final double[] row    = magnitudes[frame];

            for (int i = 0; i < windowSize; i++)
            {
                fftData[i] = signal[start + i] * window[i];
            }

            fft.realForward(fftData);

            // DC bin
            row[0] = (fftData[0] * fftData[0]) * scale;

            if (even)
            {
                int nyquistBin = windowSize / 2;

                for (int bin = 1; bin < nyquistBin; bin++)
                {
                    double re = fftData[2 * bin];
                    double im = fftData[(2 * bin) + 1];
                    row[bin]  = (re * re + im * im) * scale2;
                }

                // Nyquist bin is purely real.
                row[nyquistBin] = (fftData[1] * fftData[1]) * scale;
            }
            else
            {
                // For odd windowSize JTransforms packs the last bin's real part at the end of the
                // buffer and its imaginary part at index 1; windowSize 5 gives bins 0 to 2, with
                // bin 2 read from fftData[4] and fftData[1].
                int lastBin = numBins - 1;

                for (int bin = 1; bin < lastBin; bin++)
                {
                    double re = fftData[2 * bin];
                    double im = fftData[(2 * bin) + 1];
                    row[bin]  = (re * re + im * im) * scale2;
                }

                if (lastBin > 0)
                {
                    double re      = fftData[windowSize - 1];
                    double im      = fftData[1];
                    row[lastBin] = (re * re + im * im) * scale2;
                }
            }

            // Track the overall PSD range.
            for (int bin = 0; bin < numBins; bin++)
            {
                psdMinMax.updateMinMax(row[bin]);
            }

            // Frame time is the window centre: start 2, windowSize 4 and a rate of 100 Hz give
            // 0.04 s.
            frameTimesSeconds[frame] = (start + (windowSize / 2.0)) / sampleRateHz;
        }

        SpecPSDResult specPSDResult = new SpecPSDResult(frequencyBinsHz, frameTimesSeconds, magnitudes, psdMinMax);

        specPSDResult.numberSamples = windowSize;
        specPSDResult.sampleRateHz  = sampleRateHz;

        return specPSDResult;
    }
}
