package com.elsano.qc.channelFunctions.parser;

/**
 * <pre>
 * Utility for examining channel identifiers
 *      eg: #[1    Axial   5]
 * Splits the above into the subcomponents
 *      [1]     = channel mask
 *      [Axial] = channel group
 *      [5]     = channel selector
 * </pre>
 */
public class SynChannelIdentifier
{
    /**
     * Selector string
     */
    public String channelName;

    /**
     * Group string
     */
    public String channelGroup;
}
