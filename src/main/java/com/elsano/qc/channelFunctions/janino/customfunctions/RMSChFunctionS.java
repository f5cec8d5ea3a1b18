/*
 * Gives a running value over the last numberSamples readings of one dependent channel, held in a
 * CircularBuffer_intRMS. Each evaluate reads the channel's current value and adds it unless it is
 * Integer.MIN_VALUE. The result stays no-value until the buffer is full. The buffer is created on
 * the first evaluate, which lets subclasses set numberSamples after the no-argument constructor.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_intRMS;

public class RMSChFunctionS extends ChFunctionSingleSrcChannel {

    private CircularBuffer_intRMS cBuffer;
    protected int numberSamples;


    /**
     * The time-based subclass uses this constructor and assigns the channel index, sample count
     * and channels itself.
     */
    public RMSChFunctionS() {
    }

    public RMSChFunctionS(int dependentChannelIndex, int numberSamples, DependentChannel[] dependentChannels) {

        super(dependentChannelIndex, dependentChannels);
        this.numberSamples = numberSamples;

        functionName = "rmsS";
        functionArguments.addArgument(new FunctionArgument("dependentChannelIndex", int.class));
        functionArguments.addArgument(new FunctionArgument("numberSamples", int.class));
        returnClass = double.class;
    }

    @Override
    public double evaluate() {

        ChannelDataSourceIF chRef = this.channelRef();
        if (chRef == null) {
            return NoValueAvailable.doubleNoValueAvailable();
        }

        // A zero or negative count returns no-value on every call and never creates the buffer.
        if (numberSamples <= 0) {
            return NoValueAvailable.doubleNoValueAvailable();
        }

        // The size is fixed at this first creation, so later changes to numberSamples have no
        // effect.
        if (cBuffer == null) {
            this.cBuffer = new CircularBuffer_intRMS(numberSamples);
        }

        int iValue = chRef.getChannelValue();
        // Integer.MIN_VALUE counts as a missing reading, so the buffer fills only with real
        // values.
        if (iValue != Integer.MIN_VALUE) {
            cBuffer.offer(iValue);
        }

        if (!cBuffer.isFull()) {
            return NoValueAvailable.doubleNoValueAvailable();
        }
        return cBuffer.getValue();
    }
}
