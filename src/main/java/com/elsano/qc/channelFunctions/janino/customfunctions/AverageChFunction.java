/*
 * Moving-window channel function registered as "average": each evaluate call reads the current
 * integer value of one dependent channel, pushes it into a circular buffer sized from the sample
 * and window times, and returns the buffer's value once the buffer is full. Until then, or while
 * the channel or the sample count is missing, it returns the no-value marker.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_intAv;

public class AverageChFunction extends ChFunctionSingleSrcChannel {

    private final int numberSamples;

    private CircularBuffer_intAv avBuffer;

    public AverageChFunction(String dependentChannel,
                             String sampleTime,
                             String windowTime,
                             DependentChannel[] dependentChannels) {

        dependentChannelIndex = dependentChannelIndex(dependentChannel);

        this.numberSamples = ExpConstantsFunctions.numberSamples(sampleTime, windowTime);

        this.dependentChannels = dependentChannels;


        functionName = "average";
        functionArguments.addArgument(new FunctionArgument("dependentChannel", String.class));
        functionArguments.addArgument(new FunctionArgument("sampleTime", String.class));
        functionArguments.addArgument(new FunctionArgument("windowTime", String.class));
        returnClass = double.class;
    }


    public double evaluate() {

        ChannelDataSourceIF chRef = channelRef();
        if (chRef == null) return NoValueAvailable.doubleNoValueAvailable();

        if (numberSamples <= 0) return NoValueAvailable.doubleNoValueAvailable();

        // The buffer is created on the first evaluation that passes the checks above, so a
        // non-positive sample count never allocates one.
        if (avBuffer == null) {
            avBuffer = new CircularBuffer_intAv(numberSamples);
        }

        int iValue = chRef.getChannelValue();
        // Integer.MIN_VALUE readings never enter the buffer, so they neither count toward filling
        // it nor change its value.
        if (iValue != Integer.MIN_VALUE) avBuffer.offer(iValue);

        if (!avBuffer.isFull()) return NoValueAvailable.doubleNoValueAvailable();

        return avBuffer.getValue();

    }
}
