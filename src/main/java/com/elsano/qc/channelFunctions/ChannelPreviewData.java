package com.elsano.qc.channelFunctions;

/**
 * Record class containing preview data for a single QTM channel.
 * <p>
 * This record holds immutable information about a QTM channel for use in the expression builder UI.
 * All fields are non-null strings, though some may be empty depending on the channel type.
 * </p>
 *
 * @param name          the channel name (e.g., "AvgPwr 1-2")
 * @param group         the channel group (e.g., "Power", "Current", "Voltage")
 * @param units         the measurement units (e.g., "W", "A", "V")
 * @param maxValue      the maximum expected value as a string
 * @param minValue      the minimum expected value as a string
 * @param requiredBits  the number of bits required to represent the value
 * @param type          the channel data type
 * @param source        the channel source identifier
 */
public record ChannelPreviewData(
        String name,
        String group,
        String units,
        String maxValue,
        String minValue,
        String requiredBits,
        String type,
        String source
) {
}
