package com.elsano.qc.math.fitting;

import com.elsano.qc.utils.pairs.DoubleDoublePair;

/**
 * Ordinary least-squares fits.
 */
public class LeastSquares
{
    /**
     * Fits y = slope * x + intercept with x = 0..n-1.
     *
     * @return (slope, intercept), or null when there are fewer than two points
     */
    public DoubleDoublePair straightLineFit(double[] y)
    {
        double[] x = new double[y.length];
        for (int i = 0; i < x.length; i++) x[i] = i;
        return straightLineFit(x, y);
    }

    /**
     * Fits y = slope * x + intercept.
     *
     * @return (slope, intercept), or null when there are fewer than two points, the lengths differ
     * or all x are equal
     */
    public DoubleDoublePair straightLineFit(double[] x, double[] y)
    {
        int n = x.length;
        if (n < 2 || y.length != n) return null;

        double meanX = 0.0, meanY = 0.0;
        for (int i = 0; i < n; i++)
        {
            meanX += x[i];
            meanY += y[i];
        }
        meanX /= n;
        meanY /= n;

        double sxx = 0.0, sxy = 0.0;
        for (int i = 0; i < n; i++)
        {
            double dx = x[i] - meanX;
            sxx += dx * dx;
            sxy += dx * (y[i] - meanY);
        }
        if (sxx == 0.0) return null;

        double slope = sxy / sxx;
        return new DoubleDoublePair(slope, meanY - slope * meanX);
    }
}
