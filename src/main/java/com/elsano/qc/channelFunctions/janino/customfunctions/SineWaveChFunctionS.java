/*
 * Produces one sine sample per evaluate: amplitude·sin(2π·sampleCount/periodCount). sampleCount
 * starts at the offset and wraps at periodCount. A period of zero or less, or a negative
 * amplitude, yields Integer.MIN_VALUE as a double.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

public class SineWaveChFunctionS extends ChFunction {

    protected final int id;
    protected int periodCount;
    protected int amplitude;
    protected int offset;
    protected int sampleCount;

    public SineWaveChFunctionS(int id, int periodCount, int amplitude, int offset){
        this.id = id;
        this.periodCount =periodCount;
        this.amplitude = amplitude;
        this.offset = offset;

        this.sampleCount = offset;

        functionName = "sineWaveS";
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

        double omega;
        // For example, period 4 and amplitude 10 give 10, then about 1e-15 rather than exactly 0,
        // since Math.sin(π) is not 0, then -10, then 0.
        omega = 2.0 * Math.PI * ((double)this.sampleCount / (double)this.periodCount);

        // This uses the pre-increment count for this call. An offset at or past the period is used
        // once before the count wraps to 0.
        this.sampleCount++;
        if(this.sampleCount >= this.periodCount){
            this.sampleCount=0;
        }
        return Math.sin(omega)*this.amplitude;
    }
}
