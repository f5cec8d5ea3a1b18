package com.elsano.qc.channelFunctions.janino.customfunctions;

public class SquareWaveChFunction extends ChFunction
{
    private final int id;
    private final int periodCount;
    private final int amplitude;
    private final int offset;
    private int sampleCount;

    //properties of a square wave:
    //its ID
    //its periodCount
    //its amplitude
    //its offset (sample index corresponding to its start)
    //its current sample index
    public SquareWaveChFunction(int id, int periodCount, int amplitude, int offset)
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

        double value;
        double angle_radians = ((double)sampleCount)/periodCount*Math.TAU;
        // This takes the sign of the sine: amplitude in the first half period and -amplitude in
        // the second. Sample 0 gives 0 because sgn(0) is 0.
        value = amplitude*ExpConstantsFunctions.sgn(Math.sin(Math.TAU*angle_radians/Math.TAU));
        sampleCount++;

        // Wraps to 0 after each full period.
        if(sampleCount>=periodCount)
        {
            sampleCount=0;
        }

        return value;
    }
}
