/*
 * Produces one sawtooth sample per evaluate. sampleCount steps from the offset through
 * 0..periodCount-1, and each value is the amplitude times frac of the position's fraction of the
 * period. A period of zero or less, or a negative amplitude, yields Integer.MIN_VALUE as a double.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

public class SawtoothWaveChFunctionS extends ChFunction {

    protected final int id;
    protected int periodCount;
    protected int amplitude;
    protected int offset;
    protected int sampleCount;

    public SawtoothWaveChFunctionS(int id, int periodCount, int amplitude, int offset){
        this.id = id;
        this.periodCount =periodCount;
        this.amplitude = amplitude;
        this.offset = offset;

        this.sampleCount = offset;

        functionName = "sawtoothWaveS";
        functionArguments.addArgument(new FunctionArgument("id", int.class));
        functionArguments.addArgument(new FunctionArgument("periodCount", int.class));
        functionArguments.addArgument(new FunctionArgument("amplitude", int.class));
        functionArguments.addArgument(new FunctionArgument("offset", int.class));
        returnClass = double.class;
    }

    @Override
    public double evaluate() {
        if(this.periodCount <= 0 || this.amplitude < 0){
            return Integer.MIN_VALUE;
        }
        double x;
        double A = (double)this.amplitude;

        // x/T below reduces to sampleCount/periodCount. For example, period 4 and amplitude 10
        // pass 0, 0.25, 0.5 and 0.75 to frac, scaled by 10.
        x = 2*Math.PI*((double)this.sampleCount/(double)this.periodCount);
        double T = 2 * Math.PI;

        // The count advances after x is taken and wraps at periodCount. An offset at or past the
        // period is used once, then the count restarts at 0.
        this.sampleCount++;
        if(this.sampleCount >= this.periodCount){
            this.sampleCount=0;
        }
        return A*(ExpConstantsFunctions.frac(x/T));
    }


}
