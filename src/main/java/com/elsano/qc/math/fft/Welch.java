package com.elsano.qc.math.fft;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Welch's method.
 *
 * Divides the signal into overlapping segments, computes a windowed periodogram of each segment, and averages
 * the results.
 */
public class Welch
{
    /**
     * Variant of {@link #welch} which uses a 50 percent overlap and no detrending. The windowing function is a
     * Hann window.
     *
     * @param signal        Signal that the PSD is to be calculated for.
     * @param fs            Sampling frequency (Hertz).
     * @param segmentLength Length of the segments that the signal is broken into.
     * @return PSD.
     */
    public FreqPSDResult calculate(double[] signal, double fs, int segmentLength)
    {
        // Integer overlap, e.g. a segmentLength of 255 overlaps 127 points.
        return welch(signal,
                     fs,
                     null,
                     segmentLength,
                     segmentLength / 2,
                     Detrend.DetrendType.NONE);
    }


    /**
     * Variant of {@link #welch} that doesn't perform detrending of the segments before the PSD is
     * calculated.
     *
     * @param signal Signal that the PSD is to be calculated for.
     * @param fs     Sampling frequency (Hertz).
     * @param window Window function that is to be used. Must be the same length as the segments. If the window
     *               is not provided (i.e. null is passed) then a Hann window is used.
     * @return PSD.
     */
    public FreqPSDResult welch(double[] signal,
                               double fs,
                               double[] window,
                               int segmentLength,
                               int numberOverlapPoints)
    {
        return welch(signal, fs, window, segmentLength, numberOverlapPoints, Detrend.DetrendType.NONE);
    }


    /**
     * Calculates the power spectral density of the signal using Welch's method.
     *
     * @param signal              Signal that the PSD is to be calculated for.
     * @param fs                  Sampling frequency (Hertz).
     * @param window              Window function that is to be used. Must be the same length as the segments. If the
     *                            window is not provided (i.e. null is passed) then a Hann window is used.
     * @param segmentLength       Length of the segments that the signal is broken into.
     * @param numberOverlapPoints Number of points in each section that overlap.
     * @param detrendType         Type of detrending that is applied to each segment before its FFT is calculated.
     * @return PSD.
     */
    public FreqPSDResult welch(double[] signal,
                               double fs,
                               double[] window,
                               int segmentLength,
                               int numberOverlapPoints,
                               Detrend.DetrendType detrendType)
    {
        //
        // NAV samples are ignored when fitting the trend and are output as zero. Segments that are entirely NAV
        // are skipped, so the denominator is the number of segments actually averaged, not the number of
        // segments in the signal.
        //
        if (signal == null)
        {
            return new FreqPSDResult(false, "signal must not be null");
        }

        // The null check comes first so signal.length is read only on a real array; the checks
        // after it keep every later index in range.
        if (segmentLength < 2)
        {
            return new FreqPSDResult(false, "segmentLength must be >= 2, was: " + segmentLength);
        }

        if (signal.length < segmentLength)
        {
            return new FreqPSDResult(false, "signal.length (" + signal.length +
                    ") must be >= segmentLength (" + segmentLength + ")");
        }

        if ((window != null) && (window.length != segmentLength))
        {
            return new FreqPSDResult(false, "window.length (" + window.length +
                    ") must match segmentLength (" + segmentLength + ")");
        }

        // Keeps the step delta at 1 or more, which avoids division by zero in numSegments and
        // makes each segment start later than the one before.
        if ((numberOverlapPoints < 0) || (numberOverlapPoints >= segmentLength))
        {
            return new FreqPSDResult(false, "numberOverlapPoints must be in [0, segmentLength), was: "
                    + numberOverlapPoints);
        }

        // Written as !(fs > 0) so NaN is rejected as well.
        if (!(fs > 0.0d))
        {
            return new FreqPSDResult(false, "fs must be positive, was: " + fs);
        }

        if (detrendType == null)
        {
            return new FreqPSDResult(false, "detrendType must not be null");
        }

        // Default window for calculating PSD is Hann window.
        if (window == null)
        {
            window = Windows.hanning(segmentLength, false);
        }

        int nfft = segmentLength;

        // Only whole segments are taken; e.g. 1000 samples, segment 256 and overlap 128 give delta
        // 128 and 6 segments, and samples 896..999 are not used.
        final int delta = segmentLength - numberOverlapPoints;

        // Number of times the data segment is clipped out of the signal.
        final int numSegments = ((signal.length - segmentLength) / delta) + 1;

        // Same one-sided scaling as Periodogram, so with the same window and detrend a signal of
        // exactly one segment gives the same PSD.
        double windowSumSquared = 0.0d;

        for (double w : window)
        {
            windowSumSquared += (w * w);
        }

        // PSD scale factor.
        final double scale = 1.0d / (fs * windowSumSquared);

        final int numFreqs = (nfft / 2) + 1;  // Number of un-mirrored frequencies.

        // Frequencies.
        double[] frequencies = new double[numFreqs];

        for (int i = 0; i < numFreqs; i++)
        {
            // e.g. fs 1000 Hz and segmentLength 256 give 129 bins 3.90625 Hz apart, up to 500 Hz.
            frequencies[i] = (i * fs) / nfft; // (Hz)
        }

        double[] psd = new double[numFreqs];

        final DoubleFFT_1D fftD = new DoubleFFT_1D(nfft);
        // Reused per segment; realForward overwrites it in place, so all segmentLength entries are
        // refilled first.
        final double[] segment  = new double[segmentLength];

        int numUsedSegments = 0;

        for (int i = 0; i < numSegments; i++)
        {
            int start = i * delta;

            // Detrending acts on each segment, not on the whole signal.
            final int numValid = SpectrumUtils.countValid(signal, start, segmentLength);

            if (numValid == 0)
            {
                continue;  // Skip segment that is entirely NAVs - see note above.
            }

            numUsedSegments++;

            // detrend returns zeros at NAV positions, so they add nothing to the windowed segment.
            final double[] detrended = SpectrumUtils.detrend(signal, start, segmentLength, detrendType, numValid);

            // Apply window to data.
            for (int j = 0; j < segmentLength; j++)
            {
                segment[j] = detrended[j] * window[j];
            }

            // Calculate fft of segment.
            fftD.realForward(segment);

            // Accumulate the one-sided power of each bin.
            for (int j = 0; j < numFreqs; j++)
            {
                psd[j] += SpectrumUtils.oneSidedPower(segment, nfft, j);
            }
        }

        if (numUsedSegments == 0)
        {
            return new FreqPSDResult(false, "signal has no valid (non-NAV) samples");
        }

        double psdMaxValue = -Double.MAX_VALUE;
        int psdMaxIndex    = 0;

        // Normalise for the number of used segments.
        for (int j = 0; j < numFreqs; j++)
        {
            // Averages first, then scales; e.g. 6 segments with one all-NAV divide the summed
            // power by 5.
            psd[j] = (psd[j] / numUsedSegments) * scale;

            // Ties keep the lowest frequency bin.
            if (psd[j] > psdMaxValue)
            {
                psdMaxValue = psd[j];
                psdMaxIndex = j;
            }
        }

        FreqPSDResult freqPSDResult = new FreqPSDResult(frequencies, psd);

        // Full signal length, not segmentLength.
        freqPSDResult.numberSamples = signal.length;
        freqPSDResult.sampleRateHz  = fs;
        freqPSDResult.psdMaxValue   = psdMaxValue;
        freqPSDResult.psdMaxIndex   = psdMaxIndex;

        return freqPSDResult;
    }
}
