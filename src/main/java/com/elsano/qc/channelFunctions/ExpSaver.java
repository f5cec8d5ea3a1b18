package com.elsano.qc.channelFunctions;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.pairs.OSErrorPair;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;

/**
 * Utility class for persisting expression configurations to and from persistent JSON files.
 * <p>
 * This class handles the serialization and deserialization of expression configurations
 * including channel groups, channel names, units, and the mathematical expression itself.
 * Expressions are stored in JSON format with the extension {@code .qexp}.
 * </p>
 * <p>
 * Example JSON structure:
 * <pre>
 * {
 *   "channels": [
 *     {
 *       "key": "ch0",
 *       "group": "current",
 *       "channel": "SDS Pwr",
 *       "unit": "W"
 *     }
 *   ],
 *   "expression": "sum = ch0 + ch0"
 * }
 * </pre>
 * </p>
 */
public class ExpSaver {

    /** List of channel configurations used by the expression. */
    private List<KeyGroupChannelUnit> channels;

    /** The mathematical expression text. */
    private String expression;

    /** The file extension for expression persistence files. */
    private final transient String ext = "qexp";

    /**
     * Default constructor for serialization/deserialization.
     */
    public ExpSaver() { }

    /**
     * Constructs an expression saver with the specified channels and expression.
     *
     * @param channels the list of channel configurations
     * @param expression the mathematical expression text
     */
    public ExpSaver(List<KeyGroupChannelUnit> channels, String expression) {
        this.channels = channels;
        this.expression = expression;
    }

    /**
     * Returns the list of channel configurations.
     *
     * @return the list of channels
     */
    public List<KeyGroupChannelUnit> getChannels() {
        return channels;
    }

    /**
     * Sets the list of channel configurations.
     *
     * @param channels the list of channels
     */
    public void setChannels(List<KeyGroupChannelUnit> channels) {
        this.channels = channels;
    }

    /**
     * Returns the mathematical expression text.
     *
     * @return the expression text
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the mathematical expression text.
     *
     * @param expression the expression text
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Loads an expression configuration from a JSON file.
     * <p>
     * This method validates the file exists, has the correct extension (.qexp),
     * and contains valid JSON before attempting to populate the channels and expression.
     * </p>
     *
     * @param file the {@code .qexp} file to load
     * @return an {@link OSErrorPair} containing:
     *         <ul>
     *         <li>P: {@code true} if load succeeded, {@code false} otherwise</li>
     *         <li>Q: status message describing success or the error encountered</li>
     *         </ul>
     */
    public OSErrorPair<Boolean> load(File file) {

        // Checks run in order: existence, extension presence, then exact extension match. Each
        // failure returns before the file is read, leaving this instance unchanged.
        if (!file.exists()) {
            return new OSErrorPair<>(false, "File does not exist", true);
        }

        Optional<String> fileExt = Utilities.extension(file.getName());
        if (fileExt.isEmpty()) {
            return new OSErrorPair<>(false, "File extension .qexp is not present", true);
        }

        // The comparison is case-sensitive and without the dot, so "expr.QEXP" is rejected. ext is
        // transient, so Gson neither writes nor reads it.
        if (!fileExt.get().equals(ext)) {
            return new OSErrorPair<>(false, "File extension is not set to .qexp", true);
        }

        String jsonString;

        // Read file content as JSON string
        try {
            // Read as UTF-8, the same charset save() writes with.
            jsonString = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            return new OSErrorPair<>(false, exception.getMessage(), true);
        }

        if (jsonString == null) {
            return new OSErrorPair<>(false, "Error loading the .qexp file", true);
        }

        // Deserialize JSON into an ExpSaver instance
        try {
            Gson gson = new Gson();
            // Gson fills fields by name, so the JSON keys must be "channels" and "expression"; a
            // missing key leaves that field null.
            ExpSaver obj = gson.fromJson(jsonString, ExpSaver.class);
            // An empty file deserializes to null
            if (obj == null) {
                return new OSErrorPair<>(false, "Error loading the .qexp file", true);
            }
            // Fields are copied only after the whole file parses, so a syntax error never leaves
            // this instance half-updated.
            this.channels = obj.channels;
            this.expression = obj.expression;
        } catch (JsonSyntaxException exception) {
            // Gson's own message is returned as the status text.
            return new OSErrorPair<>(false, exception.getMessage(), true);
        }

        return new OSErrorPair<>(true, "OK");

    }

    /**
     * Saves the expression configuration to a JSON file.
     * <p>
     * The file must have the {@code .qexp} extension. The JSON format includes all
     * channel group/channel/unit/key mappings and the mathematical expression.
     * </p>
     *
     * @param file the {@code .qexp} file to save to
     * @return an {@link OSErrorPair} containing:
     *         <ul>
     *         <li>P: {@code true} if save succeeded, {@code false} otherwise</li>
     *         <li>Q: status message describing success or the error encountered</li>
     *         </ul>
     */
    public OSErrorPair<Boolean> save(File file) {

        // Validate file extension before saving
        Optional<String> fileExt = Utilities.extension(file.getName());

        // Save checks only the extension; an existing file at that path is overwritten.
        if (fileExt.isEmpty()) {
            return new OSErrorPair<>(false, "File extension .qexp is not present", true);
        }

        if (!fileExt.get().equals(ext)) {
            return new OSErrorPair<>(false, "File extension is not set to .qexp", true);
        }

        // Serialize this ExpSaver instance to JSON and write to file
        Gson gson = new Gson();
        // A plain Gson instance writes compact JSON on one line and omits null fields.
        String jsonString = gson.toJson(this);

        try {
            FileUtils.writeStringToFile(file, jsonString, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            return new OSErrorPair<>(false, exception.getMessage(), true);
        }

        return new OSErrorPair<>(true, "OK");

    }

    /**
     * Represents a single channel configuration for expression persistence.
     * <p>
     * Maps a channel's group, name, measurement unit, and the placeholder key
     * used in the expression (e.g., "ch0").
     * </p>
     */
    public static class KeyGroupChannelUnit {

        /** The placeholder key used in the expression (e.g., "ch0"). */
        protected String key;

        /** The channel group (e.g., "current", "voltage"). */
        protected String group;

        /** The channel name. */
        protected String channel;

        /** The measurement unit (e.g., "W", "V", "A"). */
        protected String unit;

        /**
         * Default constructor for serialization/deserialization.
         */
        public KeyGroupChannelUnit() {
            // All fields start null here, while the three-argument constructor sets unit to an
            // empty string. Gson uses this constructor, so a saved entry without a "unit" key
            // loads with a null unit.
            this(null, null, null, null);
        }

        /**
         * Constructs a channel configuration with key, group, and channel name.
         *
         * @param key the placeholder key used in expressions
         * @param group the channel group
         * @param channel the channel name
         */
        public KeyGroupChannelUnit(String key, String group, String channel) {
            // Unit defaults to an empty string when not given.
            this(key, group, channel, "");
        }

        /**
         * Constructs a channel configuration with all fields specified.
         *
         * @param key the placeholder key used in expressions
         * @param group the channel group
         * @param channel the channel name
         * @param unit the measurement unit
         */
        public KeyGroupChannelUnit(String key, String group, String channel, String unit) {
            // The field names, not the getters, define the JSON keys key, group, channel and unit.
            this.key = key;
            this.group = group;
            this.channel = channel;
            this.unit = unit;
        }

        /**
         * Returns the placeholder key.
         *
         * @return the key (e.g., "ch0")
         */
        public String getKey() {
            return key;
        }

        /**
         * Sets the placeholder key.
         *
         * @param key the key to set
         */
        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Returns the channel group.
         *
         * @return the group (e.g., "current")
         */
        public String getGroup() {
            return group;
        }

        /**
         * Sets the channel group.
         *
         * @param group the group to set
         */
        public void setGroup(String group) {
            this.group = group;
        }

        /**
         * Returns the channel name.
         *
         * @return the channel name
         */
        public String getChannel() {
            return channel;
        }

        /**
         * Sets the channel name.
         *
         * @param channel the channel name to set
         */
        public void setChannel(String channel) {
            this.channel = channel;
        }

        /**
         * Returns the measurement unit.
         *
         * @return the unit (e.g., "W")
         */
        public String getUnit() {
            return unit;
        }

        /**
         * Sets the measurement unit.
         *
         * @param unit the unit to set
         */
        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
