/*
 * Checks that channel preview metadata survives a round trip through ChannelPreviewJson, both as a
 * ChannelPreviewDataMap keyed by group and channel and as a plain list of values.
 */
package com.elsano.qc.channelFunctions;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ChannelPreviewJsonTest {

    // Preview metadata to JSON and back, as a keyed map and as a list
    @Test
    void roundTrip() {
        ChannelPreviewData power = new ChannelPreviewData("AvgPwr 1-2", "Power", "W", "10", "0", "32", "Float", "s1");
        ChannelPreviewData current = new ChannelPreviewData("AvgPwr 1-2", "Current", "A", "2.5", "-2.5", "32", "Float", "s1");
        ChannelPreviewDataMap map = new ChannelPreviewDataMap();
        map.put("AvgPwr 1-2", "Power", power);
        map.put("AvgPwr 1-2", "Current", current);

        ChannelPreviewJson json = ChannelPreviewJson.getInstance();
        String text = json.toJson(map);
        // The JSON text is expected to contain the key in lower case, as "w:avgpwr 1-2", for the
        // power entry.
        assertTrue(text.contains("\"w:avgpwr 1-2\""), text);

        ChannelPreviewDataMap back = json.fromJsonToMap(text);
        // Lookups are expected to ignore case, whether given as separate group and channel or as a
        // single "group:channel" key.
        assertEquals(power, back.get("AvgPwr 1-2", "power"));
        assertEquals(current, back.get("avgpwr 1-2:Current"));
        assertTrue(back.containsKey("AvgPwr 1-2:Power"));
        assertFalse(back.containsKey("AvgPwr 1-2:Voltage"));
        // A key without the ':' separator is expected to throw, not return null.
        assertThrows(IllegalArgumentException.class, () -> back.get("no key"));

        // The list is expected back with current ahead of power, the reverse of the order they
        // were put into the map.
        assertEquals(List.of(current, power), json.fromJson(json.toJson(map.values())));
    }
}
