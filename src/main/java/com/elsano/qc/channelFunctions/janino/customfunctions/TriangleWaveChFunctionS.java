/*
 * Produces one triangle-wave sample per evaluate. It folds the sine of the current position
 * through asin, which gives a linear ramp between -amplitude and +amplitude. sampleCount starts at
 * the offset and wraps at periodCount. A period of zero or less, or a negative amplitude, yields
 * Integer.MIN_VALUE as a double.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

public class TriangleWaveChFunctionS extends ChFunction {

    protected final int id;
    protected int periodCount;
    protected int amplitude;
    protected int offset;
    protected int sampleCount;

    public TriangleWaveChFunctionS(int id, int periodCount, int amplitude, int offset){
        this.id = id;
        this.periodCount =periodCount;
        this.amplitude = amplitude;
        this.offset = offset;

        this.sampleCount = offset;

        functionName = "triangleWaveS";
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

        x = 2*Math.PI*((double)this.sampleCount/(double)this.periodCount);
        // x becomes 2·sampleCount/periodCount, so π·x below is the phase angle.
        x = x / Math.PI;

        this.sampleCount++;
        if(this.sampleCount >= this.periodCount){
            this.sampleCount=0;
        }

        // asin maps the sine back into [-π/2, π/2], and 2/π scales that to [-1, 1]. For example,
        // period 4 and amplitude 10 give 0, 10, about 0 and -10.
        return (2.0/Math.PI)*(Math.asin( Math.sin(Math.PI*x)))*this.amplitude;
    }
}
