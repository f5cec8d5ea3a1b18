/*
 * Tests the sine generator built from time strings or from numbers. The checks cover sample
 * positions over whole cycles, a time offset shifting the phase, conversion of a time string to
 * nanoseconds, and the no-value marker for unusable settings. Preemptive timeouts make a hang fail
 * the test instead of stalling the run.
 */
package com.elsano.qc.math.signals;

import com.elsano.qc.utils.NoValueAvailable;
import org.junit.jupiter.api.Test;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class SineWaveTest {

    // A test sine from time strings, sampled over whole cycles.
    @Test
    void sineFromTimeStrings() {
        // A 125 µs step over a 1 ms period gives 8 samples per cycle, so two cycles plus the
        // closing sample give 17. Index 2 is a quarter period (250 µs), the peak, and index 6 is
        // 750 µs, the trough.
        SineWave wave = new SineWave("125uS", "1mS", 100, "0mS");
        double[] cycle = wave.signalValues(2, true);
        assertEquals(17, cycle.length);
        assertEquals(0.0, cycle[0], 1e-9);
        assertEquals(100.0, cycle[2], 1e-9);
        assertEquals(-100.0, cycle[6], 1e-9);
        assertEquals(0.0, cycle[16], 1e-9);

        SineWave shifted = new SineWave("125uS", "1mS", 100, "250uS");
        // A 250 µs offset is a quarter period, so at the start the wave sits at its peak of 100.
        assertEquals(100.0, shifted.evaluate(), 1e-9);
        assertEquals(250000, new Wave().time_nS("250uS"));

        assertEquals(NoValueAvailable.doubleNoValueAvailable(), new SineWave(0, 1, 0).evaluate());
    }

    // Settings that evaluate() answers with the no-value marker end signalValues at once.
    @Test
    void signalValuesEndsWithoutCycles() {
        // The call runs on a separate thread that the timeout abandons after 5 s, so a sampling
        // loop that never ends fails here instead of hanging the build.
        double[] zeroPeriod = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new SineWave(0, 100, 0).signalValues(2, true));
        assertArrayEquals(new double[]{NoValueAvailable.doubleNoValueAvailable()}, zeroPeriod);
        double[] negativeAmplitude = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new SineWave(8, -1, 0).signalValues(2, false));
        assertArrayEquals(new double[0], negativeAmplitude);
    }

    // With an offset, the first cycle is still a whole cycle.
    @Test
    void signalValuesWithOffsetGivesWholeCycles() {
        // With the quarter-period offset, one cycle still has 8 steps plus the closing sample, 9
        // in all, and it ends where it began, at the peak of 100.
        double[] cycle = new SineWave("125uS", "1mS", 100, "250uS").signalValues(1, true);
        assertEquals(9, cycle.length);
        assertEquals(100.0, cycle[8], 1e-9);
    }
}
