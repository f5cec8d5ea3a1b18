/*
 * Checks the general numeric helpers in Utilities: summary statistics, powers of two, clamping and
 * interpolation, comparisons with a tolerance, percentage errors, and the mapping of indices from
 * one array length onto another. It also checks host queries against what the running JVM and
 * operating system report. Steps that run jps or dpkg-query only run when those tools are
 * executable, so the test passes on hosts without them. Negative infinity stands for no value in
 * the lerp checks.
 */
package com.elsano.qc.utils;

import com.elsano.qc.utils.pairs.IntIntPair;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilitiesTest {

    // The numeric helpers a caller reaches for.
    @Test
    void numericHelpers() {
        // For 1, 2, 3, 4 the result is count 4, min 1, max 4, mean 2.5, RMS sqrt(30/4), sum 10 and
        // sum of squares 30.
        assertArrayEquals(new double[]{4, 1, 4, 2.5, Math.sqrt(7.5), 10, 30}, Utilities.basicStats(new double[]{1, 2, 3, 4}), 1e-12);
        assertEquals(2.5, Utilities.mean(new double[]{1, 2, 3, 4}));
        // An empty array gives NaN for min.
        assertEquals(Double.NaN, Utilities.min(new double[0]));

        // A value that is already a power of two is returned unchanged.
        assertEquals(32, Utilities.nextPowerOf2(17));
        assertEquals(16, Utilities.nextPowerOf2(16));
        assertEquals(16, Utilities.prevPowerOf2(20));
        // 3000 is nearer 2048 than 4096, so it gives 2k. 40000 is nearer 32768 than 65536, so it
        // gives 32k.
        assertEquals("2k", Utilities.averagingNumberSamplesNearestPowerOf2(3000));
        assertEquals("32k", Utilities.averagingNumberSamplesNearestPowerOf2(40000));

        assertEquals(10.0, Utilities.clamp(5.0, 10.0, 20.0));
        assertEquals(20, Utilities.clamp(25, 10, 20));
        // lerp extrapolates past t = 1: 10 + 1.5*(20-10) = 25.
        assertEquals(25.0, Utilities.lerp(10, 20, 1.5));
        // The error is taken relative to the second argument: |110-100|/100 = 10%.
        assertEquals(10.0, Utilities.percentageError(110, 100), 1e-9);
        assertTrue(Utilities.eqWithinPercentageTolerance(110, 100, 10));
        // With the arguments swapped, the error is 10/110, about 9.09%, which fails a 9%
        // tolerance.
        assertFalse(Utilities.eqWithinPercentageTolerance(100, 110, 9));

        // Each of the 4 slots covers 12/4 = 3 target indices, so slot 2 maps to 6..8.
        assertEquals(new IntIntPair(6, 8), Utilities.array2IndexRange(4, 2, 12));
        IntIntPair[] ranges = Utilities.array2IndexRanges(3, 9);
        assertEquals(new IntIntPair(3, 5), ranges[1]);
        // With more slots than targets, ranges repeat a single index: slot 3 of 6 over length 3
        // maps to 1..1.
        IntIntPair[] many = Utilities.array2IndexRanges(6, 3);
        assertEquals(new IntIntPair(1, 1), many[3]);
    }

    @Test
    void toleranceComparisons() {
        // In binary floating point, 1.1 - 1.0 is slightly more than 0.1, so the tolerance needs a
        // small margin for eq to be true.
        assertTrue(Utilities.eq(1.0, 1.1, 0.1 + 1e-12));
        assertFalse(Utilities.eq(1.0, 1.2, 0.1));
        // NaN never equals anything, and a finite value never equals infinity. Two equal
        // infinities match with zero tolerance.
        assertFalse(Utilities.eq(Double.NaN, Double.NaN, 1));
        assertTrue(Utilities.eq(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, 0));
        assertFalse(Utilities.eq(1e308, Double.POSITIVE_INFINITY, 1e308));
        assertTrue(Utilities.lteq(1.0000005, 1.0, 1e-6));
        assertFalse(Utilities.lteq(1.01, 1.0, 1e-6));
        assertTrue(Utilities.gteq(0.9999995, 1.0, 1e-6));
        assertFalse(Utilities.gteq(Double.NaN, 1.0, 1));

        // The error is capped at 100%. A zero reference with a non-zero value, or NaN, also gives
        // 100, while two equal values, zeros or infinities, give 0.
        assertEquals(100.0, Utilities.percentageError(300, 100));
        assertEquals(100.0, Utilities.percentageError(1, 0));
        assertEquals(0.0, Utilities.percentageError(0, 0));
        assertEquals(100.0, Utilities.percentageError(Double.NaN, 1));
        assertEquals(0.0, Utilities.percentageError(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY));
        // The mean percentage error divides by the mean 105: 10/105 is about 9.52%, within 9.6.
        assertEquals(100.0 * 10 / 105, Utilities.meanPercentageError(100, 110), 1e-9);
        assertTrue(Utilities.eqWithinMeanPercentageTolerance(100, 110, 9.6));
        assertTrue(Utilities.isZero(1e-21, 1e-20));
    }

    @Test
    void interpolationAndIndexMappingRules() {
        // Negative infinity is passed as the no-value marker for these lerp calls.
        double nav = Double.NEGATIVE_INFINITY;
        assertEquals(15.0, Utilities.lerp(10, 20, 0.5, nav));
        // A t within 0.0005 of either end snaps to that endpoint exactly.
        assertEquals(10.0, Utilities.lerp(10, 20, 0.0005, nav));
        assertEquals(20.0, Utilities.lerp(10, 20, 0.9995, nav));
        // A missing start gives the marker even at t = 0. A missing end gives the start value.
        assertEquals(nav, Utilities.lerp(nav, 20, 0.5, nav));
        assertEquals(10.0, Utilities.lerp(10, nav, 0.5, nav));
        assertEquals(nav, Utilities.lerp(nav, 20, 0.0, nav));

        // (15-0)/(10-0) = 1.5, and with clamping on it is limited to 1.
        assertEquals(1.5, Utilities.parametric_t(0, 10, 15, false));
        assertEquals(1.0, Utilities.parametric_t(0, 10, 15, true));
        // The result takes the sign of the dividend, as Java's % does.
        assertEquals(-1.0, Utilities.mod(-7, 3));
        // A divisor as small as 1e-7 is refused.
        assertThrows(IllegalArgumentException.class, () -> Utilities.mod(5, 1e-7));

        // Non-multiple lengths: neighbouring ranges cover array2 without gaps or overlaps.
        int previousRight = -1;
        // 10 indices over 3 slots do not divide evenly. Each range must start right after the
        // previous one, so together they cover 0..9 exactly once.
        for (int i = 0; i < 3; i++) {
            IntIntPair range = Utilities.array2IndexRange(3, i, 10);
            assertEquals(previousRight + 1, range.getP());
            assertTrue(range.getQ() >= range.getP());
            previousRight = range.getQ();
        }
        assertEquals(9, previousRight);
        // Equal lengths map each index to itself.
        assertEquals(new IntIntPair(2, 2), Utilities.array2IndexRange(5, 2, 5));
        // A source array longer than the target, an index past the source length, or a zero length
        // is refused.
        assertThrows(IllegalArgumentException.class, () -> Utilities.array2IndexRange(10, 0, 5));
        assertThrows(IllegalArgumentException.class, () -> Utilities.array2IndexRange(5, 5, 10));
        assertThrows(IllegalArgumentException.class, () -> Utilities.array2IndexRanges(0, 5));
        IntIntPair[] ranges = Utilities.array2IndexRanges(3, 10);
        assertEquals(0, ranges[0].getP());
        assertEquals(9, ranges[2].getQ());
    }

    // Host queries through the JDK's jps, dpkg-query and the JVM's own arguments.
    @Test
    void hostQueries() throws Exception {
        assertEquals(Runtime.version().feature(), Utilities.javaMajorVersion());
        // The legacy 1.x version form gives its second number.
        assertEquals(8, Utilities.javaMajorVersion("1.8.0_351"));

        String os = System.getProperty("os.name");
        // isUnix is expected to follow whether os.name contains nux.
        assertEquals(os.contains("nux"), Utilities.OS.isUnix());
        assertFalse(new OSInfo("Windows 10", "10", "amd64", "Windows 10").isUnix());
        assertTrue(new OSInfo("Linux", "6", "amd64", "Ubuntu 24.04").isUbuntu());
        assertFalse(new OSInfo("Linux", "6", "amd64", "Debian").isUbuntu());

        // The expected debug state is whether the JVM input arguments include jdwp.
        assertEquals(String.valueOf(Utilities.isDebugMode()),
                String.valueOf(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp")));

        // A name built from nanoTime cannot match a running application, so the check gives false
        // and the PID is -1.
        assertFalse(Utilities.isJavaAppRunning("NoSuchApp_" + System.nanoTime()));
        assertEquals(-1, Utilities.javaAppPID("NoSuchApp_" + System.nanoTime()));
        if (Files.isExecutable(Path.of(System.getProperty("java.home"), "bin", "jps"))) {
            // jps lists itself, so the query sees at least one running JVM.
            assertTrue(Utilities.isJavaAppRunning("Jps"));
        }

        // dpkg-query exists only on Debian-style hosts, where the dpkg package itself is always
        // installed.
        if (Files.isExecutable(Path.of("/usr/bin/dpkg-query"))) {
            assertTrue(Utilities.checkDebianPackageInstalled("dpkg"));
            assertFalse(Utilities.checkDebianPackageInstalled("no-such-package-qcommon"));
        }
    }
}
