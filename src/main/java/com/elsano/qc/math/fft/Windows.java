package com.elsano.qc.math.fft;

/**
 * Window functions for spectral estimates.
 */
public final class Windows
{
    private Windows()
    {
    }

    /**
     * Hann window of n points. A symmetric window ends on zero at both ends (denominator n - 1);
     * a periodic one is the first n points of a symmetric window of n + 1 (denominator n), as
     * used for FFT segments.
     */
    public static double[] hanning(int n, boolean symmetric)
    {
        double[] window = new double[n];
        if (n == 1)
        {
            window[0] = 1.0;
            return window;
        }

        int denominator = symmetric ? n - 1 : n;
        for (int i = 0; i < n; i++)
        {
            window[i] = 0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / denominator);
        }
        return window;
    }
}
