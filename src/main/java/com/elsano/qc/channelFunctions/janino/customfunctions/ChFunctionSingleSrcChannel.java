package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;

public abstract class ChFunctionSingleSrcChannel extends ChFunction
{
    //index into dependentChannels[] of the input dependent channel
    protected int dependentChannelIndex;

    //default constructor: no dependent channels are available
    public ChFunctionSingleSrcChannel()
    {

    }

    //dependentChannelIndex = locates the dependent channel info object that we are interested in
    //dependentChannels = the array of dependent channels
    public ChFunctionSingleSrcChannel(int dependentChannelIndex, DependentChannel[] dependentChannels)
    {
        super(dependentChannels);
        this.dependentChannelIndex = dependentChannelIndex;
    }

    //index of a dependent channel key, "ch3" gives 3; only the key is read, so this works before
    //the channels are assigned. A key that is not "ch" and a number gives -1.
    protected static int dependentChannelIndex(String dependentChannel)
    {
        String key = dependentChannel.trim();
        if(!key.startsWith("ch"))
        {
            return -1;
        }
        try
        {
            return Integer.parseInt(key.substring(2));
        }
        catch (NumberFormatException exception)
        {
            return -1;
        }
    }

    //return the input dependent channel object
    public DependentChannel dependentChannel()
    {
        // A missing array or an out-of-range index gives null instead of throwing. The default
        // constructor always lands here, with index 0 and no array.
        if(dependentChannels==null || dependentChannelIndex<0 || dependentChannelIndex>=dependentChannels.length)
        {
            return null;
        }

        return dependentChannels[dependentChannelIndex];
    }

    //return the ChannelDataSourceIF object for the single input dependent channel
    public ChannelDataSourceIF channelRef()
    {
        DependentChannel dependentChannel = dependentChannel();
        // Null is passed on, so callers can test a single value for "no input".
        if(dependentChannel==null)
        {
            return null;
        }

        return dependentChannel.getChannelRef();
    }
}
