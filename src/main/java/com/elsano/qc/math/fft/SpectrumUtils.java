package com.elsano.qc.math.fft;

import com.elsano.qc.math.fitting.LeastSquares;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.pairs.DoubleDoublePair;

/**
 * Package-private helpers shared by the spectral estimators in this package ({@link Spectrogram},
 * {@link Welch} and {@link Periodogram}): counting valid samples, detrending on non-NAV samples and mapping a
 * DFT bin to its one-sided power.
 */
final class SpectrumUtils
{
    private SpectrumUtils()
    {
        // Utility class; not to be instantiated.
    }


    /**
     * Counts the samples in {@code signal} that are not NAV.
     *
     * @param signal Signal to count over.
     * @param start  Start index (inclusive).
     * @param length Number of samples (starting at {@code start}) to count over.
     * @return       Number of non-NAV samples in the indicated range.
     */
    static int countValid(double[] signal, int start, int length)
    {
        // start + length must not exceed signal.length.
        int numValid = 0;

        for (int i = start; i < (start + length); i++)
        {
            if (!NoValueAvailable.isNAV(signal[i]))
            {
                numValid++;
            }
        }

        return numValid;
    }


    /**
     * Detrends the indicated range of {@code signal}. The fit is computed on the non-NAV samples only; the
     * resulting trend is then evaluated at every index in the range and subtracted from the valid samples.
     * NAV samples are output as 0.
     *
     * @param signal        Signal to detrend.
     * @param start         Start index (inclusive).
     * @param length        Number of samples (starting at {@code start}) to detrend.
     * @param detrendType   Type of detrend operation required.
     * @param numValid      Number of non-NAV samples in the range (from {@link #countValid}).
     * @return Detrended result.
     */
    static double[] detrend(double[] signal, int start, int length, Detrend.DetrendType detrendType, int numValid)
    {
        // numValid must equal countValid over the same range: a larger value leaves extra points
        // at (0, 0) in the fit, a smaller one overruns xs.
        double[] result = new double[length];

        if (detrendType == Detrend.DetrendType.NONE)
        {
            for (int i = 0; i < length; i++)
            {
                double v = signal[start + i];
                result[i] = NoValueAvailable.isNAV(v) ? 0.0d : v;
            }

            return result;
        }

        // Build x,y from the non-NAV samples to calculate the trend.
        double[] xs = new double[numValid];
        double[] ys = new double[numValid];

        int j = 0;
        for (int i = 0; i < length; i++)
        {
            double v = signal[start + i];
            if (!NoValueAvailable.isNAV(v))
            {
                // x is the index within the range, not within signal, matching the i used when the
                // trend is subtracted below.
                xs[j] = i;
                ys[j] = v;
                j++;
            }
        }

        double slope = 0.0d;
        double intercept;

        DoubleDoublePair slopeIntercept = null;

        // A line needs at least two points; with one valid sample, or a null fit, the trend falls
        // back to the mean.
        if ((detrendType == Detrend.DetrendType.LINEAR) && (numValid >= 2))
        {
            slopeIntercept = new LeastSquares().straightLineFit(xs, ys);
        }

        if (slopeIntercept != null)
        {
            slope     = slopeIntercept.getP();   // Straight line y = slope * x + intercept
            intercept = slopeIntercept.getQ();
        }
        else
        {
            double sum = 0.0d;
            for (double y : ys)
            {
                sum += y;
            }

            // numValid 0 would give NaN here, but then every sample is NAV and is output as 0, so
            // the NaN never reaches the result.
            intercept = sum / numValid; // i.e. mean
        }

        // Evaluate the trend across the whole range and subtract it from every valid sample.
        for (int i = 0; i < length; i++)
        {
            // e.g. LINEAR on {NAV, 2, 4}: xs {1, 2} and ys {2, 4} give slope 2 and intercept 0, so
            // the result is {0, 0, 0}.
            double v = signal[start + i];

            // NAV samples are output as zero.
            result[i] = NoValueAvailable.isNAV(v) ? 0.0d : v - (slope * i + intercept);
        }

        return result;
    }


    /**
     * Maps the output of {@code new DoubleFFT_1D(N).realForward(buffer)} to the un-scaled one-sided power at
     * frequency bin k (0 <= k <= N/2). JTransforms returns:
     *
     * <ul>
     *     <li>{@code X[0] = re} (DC, purely real)</li>
     *     <li>{@code X[2k] = re[k]}, {@code X[2k+1] = im[k]} (interior complex bins, 0 < k < N/2)</li>
     *     <li>{@code X[1] = re[N/2]} (Nyquist, purely real, only present when N is even)</li>
     * </ul>
     *
     * The caller multiplies the result by a PSD scaling factor such as 1 / (fs * sum(w^2)).
     *
     * @param fftBuffer JTransforms-formatted FFT result of length N.
     * @param n         Transform length (N).
     * @param k         DFT bin index, 0 <= k <= N/2.
     * @return          Un-scaled one-sided power at bin {@code k}.
     */
    static double oneSidedPower(double[] fftBuffer, int n, int k)
    {
        if (k == 0)                   // DC
        {
            return (fftBuffer[0] * fftBuffer[0]);
        }

        boolean even = ((n & 1) == 0);
        int lastBin  = n / 2;

        if (even && (k == lastBin))   // Nyquist (even N)
        {
            return (fftBuffer[1] * fftBuffer[1]);
        }

        // Interior bin, or the last bin for odd N.
        double re, im;

        // For odd N the last bin has no separate Nyquist term: X[N-1] is its real part and X[1]
        // its imaginary part, e.g. N 5, k 2 reads X[4] and X[1].
        if (!even && (k == lastBin))  // Odd N
        {
            re = fftBuffer[n - 1];
            im = fftBuffer[1];
        }
        else
        {
            re = fftBuffer[2 * k];
            im = fftBuffer[(2 * k) + 1];
        }

        // Doubled to fold in the matching negative-frequency bin; DC and the even-N Nyquist bin
        // return above without it.
        return 2.0d * (re * re + im * im);
    }
}
