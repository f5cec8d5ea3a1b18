package com.elsano.qc.channelFunctions.janino.customfunctions;

import com.elsano.qc.channelFunctions.ChannelDataSourceIF;
import com.elsano.qc.channelFunctions.DependentChannel;

import java.util.ArrayList;
import java.util.List;

public abstract class ChFunctionMultipleSrcChannels extends ChFunction
{
    //indices into dependentChannels[] of this function's input dependent channels
    protected List<Integer> dependentChannelIndices;

    //corresponding list of input DependentChannel objects
    protected List<DependentChannel> depChannels;


    //default constructor: no dependent channels are available
    public ChFunctionMultipleSrcChannels()
    {
        // Both constructors end in initialise(), so depChannels is never null. With no channel
        // array it stays empty.
        initialise();
    }

    //dependentChannelIndices = locate the dependent channel info objects that we are interested in
    //dependentChannels = the array of dependent channels
    public ChFunctionMultipleSrcChannels(List<Integer> dependentChannelIndices, DependentChannel[] dependentChannels)
    {
        super(dependentChannels);
        this.dependentChannelIndices = dependentChannelIndices;

        initialise();
    }

    /**
     * When the array is present, dependentChannelIndices must be non-null and every index must lie
     * within the array, or this throws.
     */
    private void initialise()
    {
        depChannels = new ArrayList<>();

        if(dependentChannels==null)
        {
            return;
        }

        for(Integer dependentChannelIndex: dependentChannelIndices)
        {
            depChannels.add(dependentChannels[dependentChannelIndex]);
        }
    }

    //returns a list of all input dependent channel objects
    public List<DependentChannel> dependentChannels()
    {
        // Returns the internal list itself, so a caller's changes alter this function's inputs.
        return depChannels;
    }

    //return a list of all input ChannelDataSourceIF objects
    public List<ChannelDataSourceIF> channelRefs()
    {
        // Builds a fresh list on each call, in the same order as depChannels.
        List<ChannelDataSourceIF> channelRefs = new ArrayList<>();
        for(DependentChannel depChannel: depChannels)
        {
            channelRefs.add(depChannel.getChannelRef());
        }

        return channelRefs;
    }
}
