/*
 * Checks the binary searches over sorted long arrays, ArrayIndexMap's wrappers around them, and
 * Interval's overlap classification, mapping and interpolation. The expected positions show that
 * leftmost search gives the last element not above the key, and that rightmost search gives the
 * first element above it. Both are clamped to the ends of the array. Overlap results are returned
 * as a new Interval that carries an OverlapType together with its bounds.
 */
package com.elsano.qc.utils;

import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SearchAndIntervalsTest {

    // Finding positions around a value and relating intervals.
    @Test
    void searchesAndIntervals() {
        long[] times = {10, 20, 30, 40};
        // 25 lies between 20 and 30, so leftmost search gives index 1 (the value 20).
        assertEquals(1, BinarySearchUtilities.binarySearch_leftmost(times, 25));
        assertEquals(1, BinarySearchUtilities.binarySearch_leftmost(times, 20));
        // Rightmost search for 25 gives index 2 (the value 30).
        assertEquals(2, BinarySearchUtilities.binarySearch_rightmost(times, 25));
        // Keys below the first element clamp to index 0, and keys above the last clamp to index 3.
        assertEquals(0, BinarySearchUtilities.binarySearch_leftmost(times, 5));
        assertEquals(3, BinarySearchUtilities.binarySearch_rightmost(times, 99));
        assertEquals(2, BinarySearchUtilities.binarySearch(times, 30));
        // Plain binarySearch needs an exact match and gives -1 otherwise.
        assertEquals(-1, BinarySearchUtilities.binarySearch(times, 31));

        ArrayIndexMap map = new ArrayIndexMap(times);
        assertEquals(1, map.arrayIndexLeft(25));
        assertEquals(2, map.arrayIndexRight(25));
        assertEquals(0, map.arrayIndexLeft(1));
        assertEquals(3, map.arrayIndexRight(40));

        Interval base = new Interval(0, 10);
        assertOverlap(base.regionOfOverlap(new Interval(5, 15)), Interval.OverlapType.OVERLAPPING, 5, 10);
        assertOverlap(base.regionOfOverlap(new Interval(-5, 5)), Interval.OverlapType.OVERLAPPING, 0, 5);
        // Intervals that only share the endpoint 10 are TOUCHING, with a zero-width overlap
        // 10..10.
        assertOverlap(base.regionOfOverlap(new Interval(10, 20)), Interval.OverlapType.TOUCHING, 10, 10);
        assertOverlap(base.regionOfOverlap(new Interval(2, 4)), Interval.OverlapType.INSIDE, 2, 4);
        assertOverlap(base.regionOfOverlap(new Interval(-1, 11)), Interval.OverlapType.ENCLOSING, 0, 10);
        // A start that is off by 0.0005 still counts as EXACT_MATCH, so the bounds are compared
        // with a tolerance.
        assertOverlap(base.regionOfOverlap(new Interval(0.0005, 10)), Interval.OverlapType.EXACT_MATCH, 0, 10);
        // With no overlap, the result is marked OUTSIDE and reports itself as not valid.
        Interval outside = base.regionOfOverlap(new Interval(20, 30));
        assertEquals(Interval.OverlapType.OUTSIDE, outside.getOverlapType());
        assertFalse(outside.isValid());
        assertTrue(base.isToRight(new Interval(20, 30)));
        // An interval that starts before base counts as to its left even when it overlaps. One
        // that lies wholly inside does not.
        assertTrue(base.isToLeft(new Interval(-5, 5)));
        assertFalse(base.isToLeft(new Interval(2, 4)));

        // 2.5 is 25% of the way through 0..10, and 25% of 100..200 is 125. A point past the end,
        // such as 12, is clamped to 200.
        assertEquals(125.0, base.mappedPoint(2.5, new Interval(100, 200)));
        assertEquals(200.0, base.mappedPoint(12, new Interval(100, 200)));
        assertEquals(125.0, base.interpolate(100, 200, 2.5));
        // A minimum above the maximum is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new Interval(5, 1));
    }

    // A key equal to the first element gives the position after it.
    @Test
    void rightmostSearchAtFirstElement() {
        long[] times = {10, 20, 30};
        // Rightmost search on an exact match moves one past it, so the key 10 gives 1 and the key
        // 20 gives 2.
        assertEquals(1, BinarySearchUtilities.binarySearch_rightmost(times, 10));
        assertEquals(2, BinarySearchUtilities.binarySearch_rightmost(times, 20));
        SparseArray array = new SparseArray(DataType.INT);
        for (long time : times) array.add(new IndexValuePair(time, (int) time));
        // getRight therefore returns the pair strictly after index 10, which is the pair at 20.
        assertEquals(20, array.getRight(10).getIndex());
    }

    private static void assertOverlap(Interval overlap, Interval.OverlapType type, double min, double max) {
        assertEquals(type, overlap.getOverlapType());
        assertEquals(min, overlap.getMin(), 1e-9);
        assertEquals(max, overlap.getMax(), 1e-9);
    }
}
