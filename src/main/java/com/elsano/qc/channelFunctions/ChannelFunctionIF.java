package com.elsano.qc.channelFunctions;

import java.util.regex.Pattern;

/**
 * Channel parameters in device commands, written "[mask group selector]" with an optional leading
 * '#', e.g. "SwGoNoGo([1  Axial 5])" or "Cmd([1 Axial 5]) Avg(10)". An opening bracket or a comma
 * directly before the parameter is part of the match (wholeParameter is the parameter alone), so
 * a channel written inside the command's first brackets starts at that bracket, and the comma that
 * separates a channel argument from the one before it goes with the channel.
 */
public interface ChannelFunctionIF {

    Pattern CHANNEL_PARAMETER_PATTERN = Pattern.compile(
            "[(,]?\\s*(?<wholeParameter>#?\\[\\s*[^\\s\\[\\]]+\\s+(?<channelGroup>[^\\s\\[\\]]+)\\s+(?<channelName>[^\\[\\]]*?)\\s*\\])");
}
