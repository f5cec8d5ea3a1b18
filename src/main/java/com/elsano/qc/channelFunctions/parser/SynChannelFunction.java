package com.elsano.qc.channelFunctions.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Transient parsing class for the modifiers applied to a channel as part of a QC command
 * </pre>
 */
public class SynChannelFunction
{
    /**
     * The name of the function given
     */
    public String functionName;

    /**
     * The function parameters provided
     */
    public List<String> functionArguments = new ArrayList<>();
}
