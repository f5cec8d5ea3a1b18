/*
 * Time-based form of the RMS function. It fills the inherited fields directly: the channel index
 * is looked up by name, and the buffer length comes from the sample and window time strings. It
 * registers as "rms" with three string arguments and inherits evaluation unchanged. numberSamples
 * is set here before any evaluate, so the buffer, which is created on first use, gets this size.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.DependentChannel;

public class RMSChFunctionT extends RMSChFunctionS {

    public RMSChFunctionT(String dependentChannel, String sampleTime, String windowTime, DependentChannel[] dependentChannels) {
        this.dependentChannelIndex = dependentChannelIndex(dependentChannel);
        this.numberSamples = ExpConstantsFunctions.numberSamples(sampleTime, windowTime);
        this.dependentChannels = dependentChannels;

        functionName = "rms";
        functionArguments.addArgument(new FunctionArgument("dependentChannel", String.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("windowTime", String.class));

        returnClass = double.class;
    }
}
