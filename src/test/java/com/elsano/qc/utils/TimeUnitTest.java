/*
 * Checks TimeUnit parsing of value-and-unit text, conversion between units, comparison and
 * formatting. It also checks TimeHMS, which reads and writes hours-minutes-seconds text with an
 * optional day prefix, and the elapsed-time reporting of SimpleTimer. Integer conversions such as
 * to_mS() truncate rather than round. Formatting scales a value to a readable unit and drops
 * trailing zeros. Bad text or a non-time unit is refused with IllegalArgumentException or
 * NumberFormatException.
 */
package com.elsano.qc.utils;

import org.junit.jupiter.api.Test;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeUnitTest {

    @Test
    void convertsTimeWithUnitToNanoseconds() {
        // 125 microseconds times 1000 gives 125000 nanoseconds.
        assertEquals(125000, new TimeUnit("125uS").to_nS());
    }

    // A caller parses a time, converts, compares and formats it.
    @Test
    void timeValuesConvertCompareAndFormat() {
        TimeUnit t = new TimeUnit("125uS");
        assertEquals(125, t.to_uS());
        // 0.125 ms truncates to 0, and 2.5 s truncates to 2.
        assertEquals(0, t.to_mS());
        assertEquals(2, new TimeUnit("2.5S").to_S());
        assertEquals(2500, new TimeUnit(2.5, "S").to_mS());

        assertTrue(t.lt(new TimeUnit("1mS")));
        assertTrue(new TimeUnit("1mS").gt(t));
        // Comparisons work across units: 125 µs equals 0.125 ms.
        assertTrue(t.eq(new TimeUnit("0.125mS")));
        assertTrue(t.neq(new TimeUnit("126uS")));

        // 1500 µs is rescaled to 1.5 ms, both with the unit and without it.
        assertEquals("1.5mS", new TimeUnit("1500uS").formattedTimeUnit());
        assertEquals("1.5", new TimeUnit("1500uS").formattedTime());
        assertEquals("125uS", t.formattedTimeUnit());
        // The formatted unit uses the µ sign even though the input was written with u.
        assertEquals("µS", t.formattedUnit());
        assertEquals(1000, t.multiplierRelativeToNS());

        assertEquals("01:02:03", new TimeUnit(3723, "S").toHMS().toHMSString());
        assertEquals("2.5mS", Utilities.timeHumanReadable(2500, "uS", 1));
        // 1000 ns becomes 1uS, and trailing zeros are dropped even when three places are asked
        // for.
        assertEquals("1uS", Utilities.timeHumanReadable(1000, "nS", 3));
        // Seconds are never scaled up, so 5000 s stays in seconds.
        assertEquals("5000S", Utilities.timeHumanReadable(5000, "S", 0));
        assertEquals("1.5mS", TimeUnit.timeHumanReadable(1500, "uS", 3));
    }

    // setUnit(String) checks the new unit, so a non-time unit is refused.
    @Test
    void setUnitAcceptsOnlyTimeUnits() {
        TimeUnit t = new TimeUnit("5mS");
        // A refused unit leaves the existing unit in place.
        assertThrows(IllegalArgumentException.class, () -> t.setUnit("mV"));
        assertEquals(TimeUnit.TimeUnits.MILLISECONDS, t.getTimeUnits());

        t.setUnit("uS");
        // setUnit relabels the stored number without converting it, so 5 becomes 5 µs, which is
        // 5000 ns.
        assertEquals(5000, t.to_nS());
    }

    @Test
    void timeTextParsingErrors() {
        // Neither a non-numeric value, a non-time unit nor an unknown prefix can be parsed.
        assertThrows(IllegalArgumentException.class, () -> new TimeUnit("abcuS"));
        assertThrows(IllegalArgumentException.class, () -> new TimeUnit("5V"));
        assertThrows(IllegalArgumentException.class, () -> new TimeUnit("5xS"));
        assertThrows(IllegalArgumentException.class, () -> new TimeUnit(5, UnitConverter.Unit.makeUnit("kHz")));
        assertThrows(IllegalArgumentException.class, () -> new TimeUnit("5mS").setNumberDecimalPlaces(4));
        // More than three colon-separated fields, or no numbers at all, give
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> new TimeHMS("1:2:3:4"));
        assertThrows(NumberFormatException.class, () -> new TimeHMS("ddd"));
    }

    // TimeHMS between a Duration-like count and "[xd]hh:mm:ss.f".
    @Test
    void hmsTextRoundTripsAndDayBoundary() {
        TimeHMS hms = new TimeHMS("1d01:00:00");
        // The 1d prefix adds 24 hours, so 1d01:00:00 is 25 hours.
        assertEquals(Duration.ofHours(25).toNanos(), hms.to_nS());
        assertEquals("1d01:00:00", hms.toHMSString());

        // A day count appears from 24 whole hours on; hours stay 00..23.
        assertEquals("23:59:59", new TimeHMS(23, 59, 59).toHMSString());
        assertEquals("1d00:00:00", new TimeHMS(24, 0, 0).toHMSString());
        assertEquals("2d02:00:00", new TimeHMS(50, 0, 0).toHMSString());

        // Two fields are read as minutes and seconds: 2*60 + 5.25 = 125.25 s, which is 125250 ms.
        TimeHMS frac = new TimeHMS("2:05.25");
        assertEquals(125250, frac.to_mS());
        // The HMS form always shows hours and prints the fraction with three digits.
        assertEquals("00:02:05.250", frac.toString("HMS"));
        assertEquals("00:00:09.500", new TimeHMS(9500, "mS").toHMSString());
        // toString with a unit name gives the bare value in that unit: 125000 ns is 125 µs.
        assertEquals("125", new TimeHMS(125000, TimeUnit.TimeUnits.NANOSECONDS).toString("uS"));

        assertTrue(TimeHMS.isHMS("01:02:03"));
        // isHMS needs three fields, none of them empty. The two-field text that the constructor
        // accepts is therefore not HMS.
        assertFalse(TimeHMS.isHMS("01::03"));
        assertFalse(TimeHMS.isHMS("01:02"));
        // 1 h 2 min 3 s is 3723 s, which times 1e9 gives the nanoseconds.
        assertEquals(3723000000000L, TimeUnit.hours_mins_secs_to_nS(1, 2, 3));
    }

    @Test
    void simpleTimerReportsElapsedTimeInItsUnits() throws InterruptedException {
        SimpleTimer timer = new SimpleTimer(TimeUnit.TimeUnits.MILLISECONDS);
        timer.setPrecision(1);
        timer.start();
        Thread.sleep(20);
        timer.stop();
        // The bound is 19 ms rather than 20, leaving room for timer granularity.
        assertTrue(timer.elapsedTime() >= 19.0, "elapsed " + timer.elapsedTime());
        assertTrue(timer.elapsedTimeString().endsWith("mS"));
    }
}
