package com.elsano.qc.channelFunctions.janino.customfunctions;

public class TriangleWaveChFunction extends ChFunction
{
    private final int id;
    private final int periodCount;
    private final int amplitude;
    private final int offset;
    private int sampleCount;

    //properties of a triangle wave:
    //its ID
    //its periodCount
    //its amplitude
    //its offset (sample index corresponding to its start)
    //its current sample index
    public TriangleWaveChFunction(int id, int periodCount, int amplitude, int offset)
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
        if(periodCount<=0 || amplitude<0)
        {
            // A non-positive period or negative amplitude returns Integer.MIN_VALUE without
            // advancing the count.
            return Integer.MIN_VALUE;
        }

        double value;
        // Equals 2*sampleCount/periodCount, rising from 0 to just under 2 over one period.
        double angle_radians_div_pi = ((double)sampleCount)/periodCount*Math.TAU/Math.PI;
        // asin(sin(...)) folds the ramp into a triangle between -amplitude and amplitude. For
        // example, periodCount 4 and amplitude 2 give 0, 2, about 0, -2.
        value = 2./Math.PI*Math.asin(Math.sin(Math.PI*angle_radians_div_pi))*amplitude;
        sampleCount++;

        if(sampleCount>=periodCount)
        {
            sampleCount=0;
        }

        return value;
    }
}
