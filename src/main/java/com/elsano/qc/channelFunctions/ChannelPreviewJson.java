package com.elsano.qc.channelFunctions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

/**
 * JSON codec for converting between {@link ChannelPreviewData} Java objects and JSON strings with
 * support for collections via {@link TypeToken} generics.
 * <p>
 * This utility class is implemented as a singleton and uses Gson to serialize and deserialize
 * collections of {@link ChannelPreviewData} records to/from JSON. It follows the singleton pattern
 * to ensure a single instance handles all JSON conversion for channel preview data.
 * </p>
 *
 * @see ChannelPreviewData
 */
public class ChannelPreviewJson {

    /**
     * Gson instances are thread-safe, so one shared codec serves all callers.
     */
    private static final ChannelPreviewJson INSTANCE = new ChannelPreviewJson();
    /**
     * serializeNulls writes null record fields as JSON null instead of dropping them. Complex map
     * key serialization only changes output for non-string keys, and the map here is keyed by
     * strings.
     */
    private final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().serializeNulls().create();

    /**
     * Private constructor to enforce singleton pattern.
     */
    private ChannelPreviewJson() { }

    /**
     * Returns the singleton instance of this JSON codec.
     *
     * @return the singleton instance
     */
    public static ChannelPreviewJson getInstance() { return INSTANCE; }

    /**
     * Converts a channel preview data map to JSON string.
     *
     * @param map the channel preview data map to convert
     * @return a JSON string representation with pretty printing
     */
    public String toJson(ChannelPreviewDataMap map) { return gson.toJson(map); }

    /**
     * Converts a collection of channel preview data to JSON string.
     *
     * @param channelPreviews the collection of channel preview data to convert
     * @return a JSON string representation with pretty printing
     */
    public String toJson(Collection<ChannelPreviewData> channelPreviews) { return gson.toJson(channelPreviews); }

    /**
     * Parses a JSON string into a list of channel preview data objects.
     * <p>
     * This method uses {@link TypeToken} to properly handle the parameterized type
     * {@code List<ChannelPreviewData>}, which is necessary due to Java's type erasure.
     * </p>
     *
     * @param json the JSON string to parse
     * @return a list of {@link ChannelPreviewData} objects
     * @throws com.google.gson.JsonSyntaxException if the JSON is malformed or doesn't match the expected structure
     */
    public List<ChannelPreviewData> fromJson(String json) {

        // The anonymous subclass captures the full generic type; passing List.class would yield
        // Gson's generic maps instead of records.
        Type listType = new TypeToken<List<ChannelPreviewData>>() { }.getType();
        // Gson returns null for empty input, not an empty list.
        return gson.fromJson(json, listType);

    }

    /**
     * Converts a JSON string to a channel preview data map for keyed lookups.
     * <p>
     * This method deserializes JSON in a ChannelPreviewDataMap object and returns it,
     * enabling direct lookups by channel key (using group character prefix
     * and lowercase channel name, e.g., "a:avgpwr 1-2") instead of scanning a list.
     * </p>
     *
     * @param json the JSON string to parse
     * @return a {@link ChannelPreviewDataMap} containing the deserialized channel data
     * @throws com.google.gson.JsonSyntaxException if the JSON is malformed or doesn't match the expected structure
     */
    public ChannelPreviewDataMap fromJsonToMap(String json) {

        // The JSON must wrap the entries in a "channelPreviewDataMap" object, named after the
        // field, as written by toJson(ChannelPreviewDataMap).
        return gson.fromJson(json, ChannelPreviewDataMap.class);

    }

}
