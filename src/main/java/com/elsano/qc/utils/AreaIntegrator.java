/*
 * Computes the signed area under the straight line between two samples, where area below zero
 * counts as negative.
 */
package com.elsano.qc.utils;

public class AreaIntegrator
{
    /**
     * trapezoidal area between two samples dt apart; when the signs differ
     * the interval is split at the zero crossing
     */
    public static double dArea(double d0, double d1, double dt)
    {
        // Zero counts as non-positive, so a pair like (0, 5) takes the last branch, where x is 0
        // and the result is the triangle 0.5 * dt * 5.
        boolean d0Positive = false;
        boolean d1Positive = false;
        if(d0 > 0)
            d0Positive = true;
        if(d1 > 0)
            d1Positive = true;

        double dArea = 0;

        if(d0Positive && d1Positive)
        {
            if(d0 < d1)
            {
                // The rectangle under the smaller sample plus the triangle above it; d0 = 2, d1 =
                // 4, dt = 1 gives 2 + 1 = 3.
                dArea = dt * d0;
                dArea += 0.5 * dt * (d1 - d0);
            }
            else if(d0 > d1)
            {
                dArea = dt * d1;
                dArea += 0.5 * dt * (d0 - d1);
            }
            else  /* d0 == d1 */
            {
                dArea = dt * d0;
            }
        }
        else if(!d0Positive && !d1Positive)
        {
            double d0_abs = -d0;
            double d1_abs = -d1;

            if(d0_abs < d1_abs)
            {
                dArea = dt * d0_abs;
                dArea += 0.5 * dt * (d1_abs - d0_abs);
            }
            else if(d0_abs > d1_abs)
            {
                dArea = dt * d1_abs;
                dArea += 0.5 * dt * (d0_abs - d1_abs);
            }
            else  /* d0 == d1 */
            {
                dArea = dt * d0_abs;
            }

            dArea = -dArea;
        }
        else if(d0Positive && !d1Positive)
        {
            // x is where the line crosses zero; d0 = 2, d1 = -2, dt = 1 gives x = 0.5 and two
            // equal triangles that cancel to 0.
            double x = dt * d0 / (d0 - d1);
            dArea = 0.5 * x * d0;
            dArea -= 0.5 * (dt - x) * -d1;
        }
        else /* !d0Positive && d1Positive */
        {
            double x = dt * d0 / (d0 - d1);
            dArea = -0.5 * x * -d0;
            dArea += 0.5 * (dt - x) * d1;
        }

        return dArea;
    }
}
