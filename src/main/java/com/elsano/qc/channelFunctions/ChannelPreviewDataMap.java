package com.elsano.qc.channelFunctions;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Map of {@link ChannelPreviewData} objects indexed by channel key.
 * <p>
 * This class wraps a {@link TreeMap} to provide a sorted, key-based collection of channel
 * preview data for JSON serialization. The keys are generated using a normalized format
 * that combines the group and channel name: "group:channelname" (the group is mapped to a
 * short form where known, and the channel name is lowercased).
 * </p>
 * <p>
 * Example JSON structure:
 * <pre>
 * {
 *   "channelPreviewDataMap": {
 *     "a:avgpwr 1-2": {
 *       "name": "AvgPwr 1-2",
 *       "group": "Current",
 *       "units": "A",
 *       "maxValue": "2.5",
 *       "minValue": "-2.5",
 *       "requiredBits": "32",
 *       "type": "Float",
 *       "source": "source1"
 *     },
 *     "w:avgpwr 1-2": {
 *       "name": "AvgPwr 1-2",
 *       "group": "Power",
 *       "units": "W",
 *       ...
 *     }
 *   }
 * }
 * </pre>
 * </p>
 *
 * @see ChannelPreviewData
 * @see ChannelPreviewJson#fromJsonToMap(String)
 */
public class ChannelPreviewDataMap {

    /**
     * A TreeMap keeps entries sorted by normalized key, so values() and the JSON output list
     * channels in key order. Gson writes this field under its own name, so renaming it changes the
     * JSON format.
     */
    private final Map<String, ChannelPreviewData> channelPreviewDataMap = new TreeMap<>();

    /**
     * Adds or replaces a channel preview data entry.
     *
     * @param channelName the channel name
     * @param channelGroup the channel group
     * @param value the channel preview data
     */
    public void put(String channelName, String channelGroup, ChannelPreviewData value) {
        // Names that differ only in case, or groups that differ only in case or surrounding
        // spaces, map to the same key, so a later put replaces the earlier entry.
        channelPreviewDataMap.put(getKey(channelName, channelGroup), value);
    }

    /**
     * Checks if a key exists in the map.
     *
     * @param channelName the channel name
     * @param channelGroup the channel group
     * @return true if the key exists, false otherwise
     */
    public boolean containsKey(String channelName, String channelGroup) {
        return channelPreviewDataMap.containsKey(getKey(channelName, channelGroup));
    }

    /**
     * Checks if a key exists in the map.
     *
     * @param  dependentChannelKey the dependent channel key in the format channelname:group
     * @return true if the key exists, false otherwise
     */
    public boolean containsKey(String dependentChannelKey) {

        // The dependent key puts the channel name first and the group second, the reverse of the
        // stored key order. A name containing ':' splits into more than two parts and is reported
        // absent; "name:" splits into one part, with the same result.
        String[] components = dependentChannelKey.split(":");
        if (components.length != 2) {
            return false;
        }

        String channelName = components[0];
        String channelGroup = components[1];

        return containsKey(channelName, channelGroup);
    }

    /**
     * Retrieves a channel preview data entry by dependent channel key.
     *
     * @param dependentChannelKey the dependent channel key in the format channelname:group
     * @return the channel preview data, or null if not found
     * @throws IllegalArgumentException if the key does not have exactly two components
     */
    public ChannelPreviewData get(String dependentChannelKey) {

        // Unlike containsKey(String), a malformed key throws here instead of giving a false or
        // null result.
        String[] components = dependentChannelKey.split(":");
        if (components.length != 2) {
            throw new IllegalArgumentException("Invalid dependent channel key: " + dependentChannelKey);
        }

        String channelName = components[0];
        String channelGroup = components[1];

        return get(channelName, channelGroup);
    }

    /**
     * Retrieves a channel preview data entry by channel name and group.
     *
     * @param channelName the channel name
     * @param channelGroup the channel group
     * @return the channel preview data, or null if not found
     */
    public ChannelPreviewData get(String channelName, String channelGroup) {
        // Keys read back by Gson are used as stored, so a lookup only hits if the JSON keys were
        // already in normalized form.
        return channelPreviewDataMap.get(getKey(channelName, channelGroup));
    }

    /**
     * Returns the values view.
     *
     * @return the values
     */
    public Collection<ChannelPreviewData> values() {
        // Live view of the map: it reflects later puts and is ordered by normalized key.
        return channelPreviewDataMap.values();
    }

    /**
     * Generates a normalized key from channel name and group.
     * <p>
     * The key format is: "normalizedGroup:normalizedChannelName"
     * where both the group and channel name components are normalized:
     * <ul>
     *   <li>Converted to lowercase</li>
     *   <li>Group: "digital" → "d", "current" → "a", "voltage" → "v", "power" → "w", otherwise as-is (lowercased and trimmed)</li>
     *   <li>Channel name: lowercased</li>
     * </ul>
     * Examples:
     * <ul>
     *   <li>"AvgPwr 1-2" + "Power" → "w:avgpwr 1-2"</li>
     *   <li>"AvgPwr 1-2" + "Current" → "a:avgpwr 1-2"</li>
     *   <li>"Avg Curr" + "Current" → "a:avg curr"</li>
     *   <li>"CH1" + "Current" → "a:ch1"</li>
     * </ul>
     * This ensures the same channel in different groups (e.g., Power vs Current) have unique keys.
     * </p>
     *
     * @param channelName the channel name
     * @param channelGroup the channel group
     * @return the normalized key
     */
    private static String getKey(String channelName, String channelGroup) {
        // Only the group is trimmed; spaces around the channel name stay part of the key.
        return normalizeGroup(channelGroup) + ":" + channelName.toLowerCase();
    }

    /**
     * Normalizes a group name to a single character (for well-known groups) or normalized full name.
     *
     * @param group the group name
     * @return the normalized group string
     */
    private static String normalizeGroup(String group) {

        String lowerCase = group.toLowerCase().trim();
        
        return switch (lowerCase) {
            case "digital" -> "d";
            case "current" -> "a";
            case "voltage" -> "v";
            case "power" -> "w";
            default -> lowerCase;
        };
    }
}
