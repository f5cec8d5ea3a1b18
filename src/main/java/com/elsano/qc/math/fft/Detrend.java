/*
 * Removes a trend from a signal: CONSTANT subtracts one offset from every sample, LINEAR subtracts
 * a fitted straight line evaluated at each sample index, and NONE passes the signal through. The
 * no-argument constructor picks LINEAR.
 */
package com.elsano.qc.math.fft;

import com.elsano.qc.math.fitting.LeastSquares;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.pairs.DoubleDoublePair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Detrend
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Detrend.class);

    public enum DetrendType {CONSTANT, LINEAR, NONE}

    private final DetrendType detrendType;


    public Detrend()
    {
        this(DetrendType.LINEAR);
    }


    public Detrend(DetrendType detrendType)
    {
        this.detrendType = detrendType;
    }


    public double[] detrend(double[] signal)
    {
        // Stays null when detrendType is null, because no branch matches and only the error is
        // logged.
        double[] detrended = null;

        if (detrendType == DetrendType.CONSTANT)
        {
            detrended = detrendConstant(signal);
        }
        else if (detrendType == DetrendType.LINEAR)
        {
            detrended = detrendLinear(signal);
        }
        else if (detrendType == DetrendType.NONE)
        {
            // Returns the caller's array itself, not a copy, so later changes to either are
            // shared.
            detrended = signal;
        }
        else
        {
            LOGGER.error("Unsupported detrend type: {}", detrendType);
        }

        return detrended;
    }


    private double[] detrendConstant(double[] signal)
    {
        int n = signal.length;

        double mean     = Utilities.mean(signal);
        double[] result = new double[n];

        for (int i = 0; i < n; i++)
        {
            // If Utilities.mean gives 2 for {1, 2, 3}, the result is {-1, 0, 1}.
            result[i] = signal[i] - mean;
        }

        return result;
    }


    /**
     * Subtracts least-squares straight line fit.
     * @param signal Signal that is to be linearly detrended.
     */
    private double[] detrendLinear(double[] signal)
    {
        int n = signal.length;

        double[] result = new double[n];

        LeastSquares leastSquares = new LeastSquares();

        // Linear least-squares fit for y = slope * x + intercept.
        DoubleDoublePair slope_intercept = leastSquares.straightLineFit(signal);

        // Without a fit no trend is subtracted, and the output is all zeros of the input's length
        // rather than a copy of the signal.
        if (slope_intercept == null)
        {
            return result;   // All zeros.
        }

        double slope     = slope_intercept.getP();
        double intercept = slope_intercept.getQ();

        for (int i = 0; i < n; i++)
        {
            // The line is evaluated at the sample index: slope 0.5 and intercept 1 give a fit of 2
            // at i = 2.
            double yFit = (slope * i) + intercept;
            result[i] = signal[i] - yFit;
        }

        return result;
    }
}
