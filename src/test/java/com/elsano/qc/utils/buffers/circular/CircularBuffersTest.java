/*
 * Feeds each circular buffer more values than it holds and checks the summary it reports once the
 * oldest values have been pushed out. Each expected number can be traced from the window that is
 * left: the last capacity-many values offered, oldest first.
 */
package com.elsano.qc.utils.buffers.circular;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CircularBuffersTest {

    // Each moving-window buffer, fed past its capacity so the oldest values drop out.
    @Test
    void movingWindowsKeepOnlyTheLatestValues() {
        // The expected capacity of 3 matches 3_000_000 / 1_000_000; the averaging buffer below
        // expects 4 from 10_000_000 / 3_000_000 ≈ 3.33, so a fractional count is rounded up.
        CircularBuffer_int plain = new CircularBuffer_int(1_000_000, 3_000_000);
        assertEquals(3, plain.getCapacity());
        for (int v : new int[]{100, 1, 2, 4}) plain.offer(v);
        assertTrue(plain.isFull());
        // With 100 dropped, the window is 1, 2, 4, and the integer value of the mean 7 / 3 ≈ 2.33
        // is 2.
        assertEquals(2, plain.getValue());
        assertEquals(7.0 / 3, plain.getDoubleValue(), 1e-12);

        CircularBuffer_intAv av = new CircularBuffer_intAv(3_000_000, 10_000_000);
        assertEquals(4, av.getCapacity());
        // Before any offer, the average reads 0.
        assertEquals(0, av.getValue());
        for (int v : new int[]{50, 3, 4, 0, 0}) av.offer(v);
        // The window 3, 4, 0, 0 sums to 7, and the mean of 1.75 is expected as 2, so the value is
        // rounded rather than cut.
        assertEquals(2, av.getValue());

        CircularBuffer_intRMS rms = new CircularBuffer_intRMS(2);
        // With capacity 2 only 3 and 4 remain, and the root mean square of 3.54 is expected as 4
        // after rounding.
        for (int v : new int[]{100, 3, 4}) rms.offer(v);
        assertEquals(4, rms.getValue()); // sqrt(25 / 2) = 3.54

        CircularBuffer_intRMS_Max peak = new CircularBuffer_intRMS_Max(3);
        for (int v : new int[]{9, 2, 5, 1}) peak.offer(v);
        // In the window 2, 5, 1 the peak is 5, the squares sum to 4 + 25 + 1 = 30, the RMS is √10
        // ≈ 3.16 and the crest factor is ≈ 1.58.
        assertEquals(5, peak.getMaxValue());
        assertEquals(5 / Math.sqrt(30.0 / 3), peak.crestFactor(), 1e-12);

        CircularBuffer_intFILT filt = new CircularBuffer_intFILT(3, new double[]{0.5, 0.25, 0.125});
        for (int v : new int[]{7, 1, 2, 4}) filt.offer(v);
        // The window 1, 2, 4 is weighed oldest first by the coefficients, 0.5 + 0.5 + 0.5 = 1.5,
        // which is reported in thousandths as 1500.
        assertEquals((int) ((0.5 * 1 + 0.25 * 2 + 0.125 * 4) * 1000), filt.getValue());

        CircularBuffer_intHAR har = new CircularBuffer_intHAR(3);
        for (int v : new int[]{1, 2, 3}) har.offer(v, 500);
        assertEquals(1500, har.getValue()); // middle sample 2 minus 0.5

        CircularBuffer_double dbl = new CircularBuffer_double(3);
        for (int v : new int[]{1, 2, 3, 4, 5}) dbl.offer(v);
        // toContinuousArray unrolls the ring oldest first, and getValue is the mean (3 + 4 + 5) /
        // 3 = 4.
        assertArrayEquals(new double[]{3, 4, 5}, dbl.toContinuousArray());
        assertEquals(4.0, dbl.getValue());
        CircularBuffer_double partial = new CircularBuffer_double(4);
        partial.offer(7);
        assertFalse(partial.isFull());
        // A partly filled buffer returns only the values offered, not an array of its full
        // capacity.
        assertArrayEquals(new double[]{7}, partial.toContinuousArray());

        CircularBuffer_HighLow_Totaliser hl = new CircularBuffer_HighLow_Totaliser(1, 4);
        hl.setLowThreshold(0);
        hl.setHiThreshold(10);
        // While no value lies above the high threshold, the high average reads Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, hl.getHighValue());
        // Five offers into a window of four leave 20, 31, 5, -3: only 20 and 31 exceed 10, and
        // only -3 is below 0.
        for (int v : new int[]{-100, 20, 31, 5, -3}) hl.offer(v);
        assertEquals(26, hl.getHighValue()); // (20 + 31) / 2 rounded
        assertEquals(-3, hl.getLowValue());  // -100 has left the window
    }

    // The window-time filter weighs with its coefficients, and the double buffer keeps fractions.
    @Test
    void windowFilterWeighsAndDoubleBufferKeepsFractions() {
        CircularBuffer_intFILT filt = new CircularBuffer_intFILT(1_000_000, 2_000_000, new double[]{0.5, 0.25});
        for (int v : new int[]{4, 8}) filt.offer(v);
        // The capacity is 2_000_000 / 1_000_000 = 2, and 0.5 × 4 + 0.25 × 8 = 4 is reported as
        // 4000.
        assertEquals(4000, filt.getValue());
        CircularBuffer_double dbl = new CircularBuffer_double(2);
        dbl.offer(1.5);
        dbl.offer(2.25);
        assertArrayEquals(new double[]{1.5, 2.25}, dbl.toContinuousArray());
    }
}
