/*
 * Produces a sampled sine wave one sample per evaluate() call. sampleCount is the phase index: it
 * becomes the angle, then advances and wraps, and each return to the starting phase counts one
 * finished cycle. signalValues() resets this state and calls evaluate() until the requested number
 * of cycles is done.
 */
package com.elsano.qc.math.signals;

import com.elsano.qc.utils.NoValueAvailable;

import java.util.ArrayList;
import java.util.List;

public class SineWave extends Wave
{
    private final int periodCount;
    private final int amplitude;
    private final int offset;

    private int sampleCount;
    private int cycleCount;

    public SineWave(int periodCount, int amplitude, int offset)
    {
        this.periodCount = periodCount;
        this.amplitude = amplitude;
        this.offset = offset;

        reset();
    }

    public SineWave(String dt, String period, int amplitude, String offset)
    {
        double dt_nS = time_nS(dt);
        double period_nS = time_nS(period);
        double offset_nS = time_nS(offset);

        // Times become sample counts by truncating division, so a 1000 nS period at a 300 nS step
        // gives 3 samples per period.
        this.periodCount = (int)(period_nS / dt_nS);
        this.amplitude = amplitude;
        this.offset = (int)(offset_nS / dt_nS);

        reset();
    }

    public void reset()
    {
        this.sampleCount = offset;
        this.cycleCount = 0;
    }

    public double evaluate()
    {
        if(periodCount <= 0 || amplitude < 0)
            return NoValueAvailable.doubleNoValueAvailable();

        double angle_radians = ((double)sampleCount / periodCount) * (2.0 * Math.PI);

        sampleCount++;

        // Wrapping to zero ends the period; coming back to the starting phase marks one finished
        // cycle.
        if(sampleCount >= this.periodCount)
        {
            sampleCount = 0;
        }

        // floorMod keeps the mark in [0, periodCount) even for a negative offset; with period 10
        // and offset 0, the tenth call wraps to 0 and completes cycle 1.
        if(sampleCount == Math.floorMod(offset, periodCount))
        {
            cycleCount++;
        }

        return Math.sin(angle_radians) * amplitude;
    }

    public double[] signalValues(int numberCycles, boolean includeClosingValue)
    {
        List<Double> values = new ArrayList<>();

        reset();

        while(cycleCount < numberCycles)
        {
            double value = evaluate();

            // Settings that evaluate() answers with the no-value marker never finish a cycle.
            if(NoValueAvailable.isNAV(value))
            {
                break;
            }

            values.add(value);
        }

        // The extra value is the first sample of the next cycle, such as sin(0) again for offset
        // 0.
        if(includeClosingValue)
        {
            double value = evaluate();

            values.add(value);
        }

        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }
}
