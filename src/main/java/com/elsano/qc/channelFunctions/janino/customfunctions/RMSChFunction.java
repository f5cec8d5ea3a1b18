/*
 * Feeds one dependent channel into a circular buffer of numberSamples entries: each evaluate call
 * reads the channel's current value, offers it to the buffer and returns the buffer's value. The
 * buffer persists between calls, so each call adds one sample.
 */
package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.utils.buffers.circular.CircularBuffer_intRMS;

public class RMSChFunction extends ChFunctionSingleSrcChannel
{
    private final int numberSamples;
    private CircularBuffer_intRMS cBuffer;

    public RMSChFunction(int dependentChannelIndex, int numberSamples, DependentChannel[] dependentChannels)
    {
        super(dependentChannelIndex,dependentChannels);
        this.numberSamples = numberSamples;
    }

    @Override
    public double evaluate()
    {
        ChannelDataSourceIF chRef = channelRef();
        if(chRef==null)
        {
            return Integer.MIN_VALUE;
        }
        if(numberSamples<=0)
        {
            return Integer.MIN_VALUE;
        }
        // Created only after both checks pass, so a zero or negative count never sizes a buffer.
        if(cBuffer==null)
        {
            cBuffer = new CircularBuffer_intRMS(numberSamples);
        }

        int iValue = chRef.getChannelValue();
        if(dependentChannel().getOwnerChannelRef()!=null)
        {
            iValue = chRef.getChannelValue();
        }
        cBuffer.offer(iValue);

        return cBuffer.getValue();
    }
}
