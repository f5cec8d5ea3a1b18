package com.elsano.qc.channelFunctions.janino.customfunctions;

public class SineWaveChFunction extends ChFunction
{
    private final int id;
    private final int periodCount;
    private final int amplitude;
    private final int offset;
    private int sampleCount;

    //properties of a sine wave:
    //its ID
    //its periodCount
    //its amplitude
    //its offset (sample index corresponding to its start)
    //its current sample index
    public SineWaveChFunction(int id, int periodCount, int amplitude, int offset)
    {
        this.id = id;
        this.periodCount = periodCount;
        this.amplitude = amplitude;
        this.offset = offset;

        sampleCount = offset;
    }

    @Override
    public double evaluate()
    {
        // A non-positive period or negative amplitude returns Integer.MIN_VALUE without advancing
        // the count.
        if(periodCount<=0 || amplitude<0)
        {
            return Integer.MIN_VALUE;
        }

        double angle_radians = ((double)sampleCount)/periodCount*Math.TAU;
        // Example: periodCount 4 and amplitude 2 give 0, 2, about 0, -2, then repeat.
        double value = Math.sin(angle_radians)*amplitude;

        sampleCount++;
        // Wraps to 0 after each full period.
        if(sampleCount>=periodCount)
        {
            sampleCount=0;
        }

        return value;
    }
}
