/*
 * Checks the running statistics that MovingStats keeps as samples arrive one by one, and the
 * trapezoidal area helper behind its integral. Expected values are worked out by hand. NaN samples
 * are skipped, variance divides by the count minus one, and combine() must match a single instance
 * fed every sample. The first constructor argument acts as the spacing between samples, and the
 * boolean decides whether negative samples count as zero in the integral.
 */
package com.elsano.qc.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MovingStatsTest {

    // Running statistics over a stream, with the trapezoidal integral.
    @Test
    void runningStatisticsAndIntegral() {
        MovingStats stats = new MovingStats(0.5, false);
        // The NaN sample is skipped, so only 2, 4, 4 and 6 are counted.
        for (double v : new double[]{2, 4, Double.NaN, 4, 6}) stats.addValue(v);

        assertEquals(4, stats.count());
        assertEquals(2.0, stats.min());
        assertEquals(6.0, stats.max());
        assertEquals(4.0, stats.mean());
        // The RMS is the square root of the mean of the squares: sqrt((4+16+16+36)/4).
        assertEquals(Math.sqrt(72.0 / 4), stats.rms(), 1e-12);
        // The deviations from the mean 4 are -2, 0, 0 and 2, and their squares sum to 8. Dividing
        // by n-1 = 3 gives 8/3.
        assertEquals(8.0 / 3, stats.variance(), 1e-12);
        // 0.5 * ((2+4)/2 + (4+4)/2 + (4+6)/2)
        assertEquals(6.0, stats.integral(), 1e-12);

        MovingStats single = new MovingStats(0.5, false);
        single.addValue(3);
        // A single sample has no neighbour, yet its integral is spacing times value: 0.5 * 3 =
        // 1.5.
        assertEquals(1.5, single.integral(), 1e-12);

        assertEquals(3.0, AreaIntegrator.dArea(2, 4, 1));
        // dArea is a plain signed trapezoid even when the sign changes: (1 + -3)/2 * 4 = -4.
        assertEquals(-4.0, AreaIntegrator.dArea(1, -3, 4), 1e-12);
        assertEquals(4.0, AreaIntegrator.dArea(-1, 3, 4), 1e-12);
        assertEquals(-6.0, AreaIntegrator.dArea(-2, -4, 2), 1e-12);
    }

    // combine() gives the variance of all samples, as if one instance had taken them all.
    @Test
    void combineGivesTheVarianceOfAllSamples() {
        MovingStats a = new MovingStats();
        MovingStats b = new MovingStats();
        a.addValue(1);
        a.addValue(3);
        b.addValue(1);
        b.addValue(3);
        a.combine(b);
        // The combined samples are 1, 3, 1, 3, with mean 2 and squared deviations summing to 4.
        // Divided by n-1 = 3, that gives 4/3.
        assertEquals(4.0 / 3, a.variance(), 1e-12);

        MovingStats c = new MovingStats();
        MovingStats d = new MovingStats();
        MovingStats all = new MovingStats();
        double[] left = {1, 2, 3}, right = {10, 20};
        for (double v : left) { c.addValue(v); all.addValue(v); }
        for (double v : right) { d.addValue(v); all.addValue(v); }
        c.combine(d);
        assertEquals(5, c.count());
        // mean2() of the combined instance must equal the ordinary mean of one instance that saw
        // all five samples.
        assertEquals(all.mean(), c.mean2(), 1e-12);
        assertEquals(all.variance(), c.variance(), 1e-9);
        assertEquals(1.0, c.min());
        assertEquals(20.0, c.max());
    }

    // Negative samples count as zero when filtered out; with no integral kept, integral() is 0.
    @Test
    void integralFiltersNegativesAndIsZeroWithoutIntegral() {
        MovingStats positive = new MovingStats(1, true);
        for (double v : new double[]{2, -2, 2}) positive.addValue(v);
        // With filtering on, -2 counts as 0, so the samples 2, 0, 2 at spacing 1 give (2+0)/2 +
        // (0+2)/2 = 2.
        assertEquals(2.0, positive.integral(), 1e-12);

        MovingStats plain = new MovingStats();
        plain.addValue(1);
        plain.addValue(2);
        // The no-argument constructor keeps no integral, so integral() stays 0 whatever samples
        // are added.
        assertEquals(0.0, plain.integral());
        assertEquals(0.0, new MovingStats(5).integral());
    }
}
