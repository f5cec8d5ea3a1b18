package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.Magnitude;

/**
 * A caller's channel as seen by the expressions: its latest sample and the magnitude of its unit.
 * The library's caller implements this; Integer.MIN_VALUE marks a missing sample.
 */
public interface ChannelDataSourceIF {

    int getChannelValue();

    Magnitude unitMagnitude();
}
