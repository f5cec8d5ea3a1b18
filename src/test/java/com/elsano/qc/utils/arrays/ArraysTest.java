/*
 * Checks SparseArray, which stores index-value pairs only where values change, and its expansion
 * to dense windows. The expansion either holds the last value or interpolates between pairs, and
 * can use optional outer pairs beyond each end. Both the direct and the Opt
 * (EquivalentDenseArrayRange) expansions must give the same windows. Also checked: the typed
 * DenseArray and DArray containers, ArrayUtilities conversions and copies, and IndexList.
 * Throughout, each type's no-value marker (Integer.MIN_VALUE for int, and the marker from
 * NoValueAvailable for double) must survive conversion and expansion as a no-value marker rather
 * than as a number.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.StorageType;
import com.elsano.qc.utils.pairs.DoubleMinMax;
import com.elsano.qc.utils.pairs.IndexValuePair;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ArraysTest {

    /**
     * The no-value marker for doubles, used to build expected arrays.
     */
    private static final double NAV = NoValueAvailable.doubleNoValueAvailable();

    /**
     * The indices are added in the order given, and every caller passes them ascending.
     */
    private static SparseArray sparse(long[] indices, double[] values) {
        SparseArray array = new SparseArray(DataType.DOUBLE);
        for (int i = 0; i < indices.length; i++) array.add(new IndexValuePair(indices[i], values[i]));
        return array;
    }

    // A sparse series expanded to dense values, held value and interpolated, both ways.
    @Test
    void sparseArrayExpandsToDenseValues() {
        // The pairs (0,0), (10,10) and (20,0) span indices 0..20, which is 21 dense values.
        SparseArray array = sparse(new long[]{0, 10, 20}, new double[]{0, 10, 0});
        assertEquals(21, array.numberDenseValues());
        // getLeft and getRight return the neighbouring pairs at 10 and 20. get needs an exact
        // index and gives null at 15.
        assertEquals(10.0, array.getLeft(15).getValueAsDouble());
        assertEquals(0.0, array.getRight(15).getValueAsDouble());
        assertNull(array.get(15));
        // The range 5..12 gives all three pairs back, although only index 10 lies inside it.
        assertEquals(3, array.getInRange(new com.elsano.qc.utils.Range(5, 12)).size());

        double[] interpolated = array.getDenseValuesAsDoubles(0, 20, IntermediateValueType.INTERPOLATED);
        double[] held = array.getDenseValuesAsDoubles(0, 20, IntermediateValueType.VALUE);
        double[] expectedInterpolated = new double[21];
        double[] expectedHeld = new double[21];
        for (int i = 0; i <= 20; i++) {
            // Interpolated values rise along 0..10 and fall back to 0 at 20, so position 15 is 5.
            // Held values stay at a pair's value until the next pair, so 10..19 are 10 and index
            // 20 is 0.
            expectedInterpolated[i] = i <= 10 ? i : 20 - i;
            expectedHeld[i] = (i >= 10 && i < 20) ? 10 : 0;
        }
        assertArrayEquals(expectedInterpolated, interpolated, 1e-9);
        assertArrayEquals(expectedHeld, held, 1e-9);
        // A window inside one segment interpolates from the pairs outside it: 3, 4, 5.
        assertArrayEquals(new double[]{3, 4, 5}, array.getDenseValuesAsDoubles(3, 5, IntermediateValueType.INTERPOLATED), 1e-9);

        // The same windows through EquivalentDenseArrayRange.
        assertArrayEquals(expectedInterpolated, array.getDenseValuesAsDoublesOpt(0, 20, IntermediateValueType.INTERPOLATED), 1e-9);
        assertArrayEquals(expectedHeld, array.getDenseValuesAsDoublesOpt(0, 20, IntermediateValueType.VALUE), 1e-9);

        // 21 doubles of 8 bytes each. The returned count is in bytes, and the interpolated value
        // at position 7 is 7.
        ByteBuffer buffer = ByteBuffer.allocate(21 * 8);
        assertEquals(21 * 8, array.getDenseValuesAsBuffer(0, 20, IntermediateValueType.INTERPOLATED, buffer));
        assertEquals(7.0, buffer.asDoubleBuffer().get(7), 1e-9);

        // Sparse from dense bytes: a pair only where the value changes.
        SparseArray fromBytes = new SparseArray(ByteBuffer.wrap(new byte[]{5, 5, 7, 7, 5}), 100, (byte) 5);
        assertArrayEquals(new long[]{102, 104}, fromBytes.indices());
    }

    // The interpolation parameter comes from sparse indices, not list positions.
    @Test
    void rangeInterpolationUsesSparseIndices() {
        // The pairs lie at 0 and 10 and are list positions 0 and 1. Using the positions as the
        // interpolation parameter would not give the 0..10 ramp expected here.
        EquivalentDenseArrayRange range = new EquivalentDenseArrayRange(
                sparse(new long[]{0, 10}, new double[]{0, 10}), IntermediateValueType.INTERPOLATED, 0, 10);
        range.convert();
        assertArrayEquals(new double[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, range.getDenseArray(), 1e-9);
    }

    // A window starting at the single pair, with no pair before it, ramps to the right outer pair.
    @Test
    void singlePairAtWindowStartInterpolatesToRightOuterPair() {
        // Interpolating from (10,100) towards the outer pair (20,200) rises 10 per index, so
        // 10..14 gives 100..140.
        SparseArray single = sparse(new long[]{10}, new double[]{100});
        single.setRightMostIndexValuePair(new IndexValuePair(20, 200.0));
        double[] expected = {100, 110, 120, 130, 140};
        assertArrayEquals(expected, single.getDenseValuesAsDoubles(10, 14, IntermediateValueType.INTERPOLATED), 1e-9);
        assertArrayEquals(expected, single.getDenseValuesAsDoublesOpt(10, 14, IntermediateValueType.INTERPOLATED), 1e-9);
    }

    // Interpolating between two no-value outer values keeps the marker, also in an int array.
    @Test
    void interpolatingBetweenNoValuesKeepsMarkers() {
        SparseArray empty = new SparseArray(DataType.INT);
        // Integer.MIN_VALUE is the int no-value marker, so both outer pairs hold no value.
        empty.setLeftMostIndexValuePair(new IndexValuePair(0, Integer.MIN_VALUE));
        empty.setRightMostIndexValuePair(new IndexValuePair(100, Integer.MIN_VALUE));
        double[] expected = {NAV, NAV, NAV, NAV};
        // Interpolating between two no-value pairs gives the double marker, and the int marker in
        // the int form.
        assertArrayEquals(expected, empty.getDenseValuesAsDoubles(10, 13, IntermediateValueType.INTERPOLATED));
        assertArrayEquals(expected, empty.getDenseValuesAsDoublesOpt(10, 13, IntermediateValueType.INTERPOLATED));
        int nav = Integer.MIN_VALUE;
        assertArrayEquals(new int[]{nav, nav, nav, nav}, empty.getDenseValuesAsInts(10, 13, IntermediateValueType.INTERPOLATED));
    }

    @Test
    void noValueMarkersSurviveConversionAndExpansion() {
        // No pairs and no outer values: every slot is the no-value marker, in every type.
        SparseArray empty = new SparseArray(DataType.INT);
        // With no pairs and no outer pairs, the double and int forms give only their no-value
        // markers.
        assertArrayEquals(new double[]{NAV, NAV, NAV}, empty.getDenseValuesAsDoubles(0, 2, IntermediateValueType.VALUE));
        assertArrayEquals(new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE}, empty.getDenseValuesAsInts(0, 1, IntermediateValueType.VALUE));

        // With one pair and a left outer value, the window ramps from the outer line to the pair.
        SparseArray single = sparse(new long[]{10}, new double[]{100});
        // The left outer pair (0,0) and the pair (10,100) give 10 per index, so positions 5..10
        // run from 50 to 100.
        single.setLeftMostIndexValuePair(new IndexValuePair(0, 0.0));
        assertArrayEquals(new double[]{50, 60, 70, 80, 90, 100},
                single.getDenseValuesAsDoubles(5, 10, IntermediateValueType.INTERPOLATED), 1e-9);

        // A pair holding the int marker reads as no value, also after the last pair.
        SparseArray ints = new SparseArray(DataType.INT);
        ints.add(new IndexValuePair(0, 5));
        ints.add(new IndexValuePair(3, Integer.MIN_VALUE));
        // The last pair holds the int marker, so every held position after index 3 reads as no
        // value.
        assertArrayEquals(new double[]{NAV, NAV, NAV}, ints.getDenseValuesAsDoubles(5, 7, IntermediateValueType.VALUE));

        // The short marker becomes the double marker, while other values pass through unchanged.
        assertArrayEquals(new double[]{1, NAV, 3}, ArrayUtilities.toDoubleArray(new short[]{1, Short.MIN_VALUE, 3},
                NoValueAvailable.shortNoValueAvailable(), NAV));
        // 1.7 is truncated to 1, and the double marker becomes Byte.MIN_VALUE.
        assertArrayEquals(new byte[]{1, Byte.MIN_VALUE}, ArrayUtilities.toByteArray(new double[]{1.7, NAV},
                NoValueAvailable.byteNoValueAvailable(), NAV));
        assertArrayEquals(new long[]{Long.MIN_VALUE, 2}, ArrayUtilities.toLongArray(new int[]{Integer.MIN_VALUE, 2},
                NoValueAvailable.longNoValueAvailable(), NoValueAvailable.intNoValueAvailable()));
        float[] floats = new float[3];
        // Two values are copied to the target starting at offset 1, mapping the double marker to
        // the float marker, and slot 0 keeps its 0.
        ArrayUtilities.copyArray(new double[]{NAV, 2.5}, floats, 1, 2, NAV, NoValueAvailable.floatNoValueAvailable());
        assertArrayEquals(new float[]{0, NoValueAvailable.floatNoValueAvailable(), 2.5f}, floats);
        assertTrue(NoValueAvailable.isNAV(NoValueAvailable.toDouble(Integer.MIN_VALUE)));
        // NaN is not a no-value marker and stays NaN after conversion.
        assertEquals(Double.NaN, NoValueAvailable.toDouble(Float.NaN));

        double[] filled = new double[5];
        // The five slots run linearly from 2 to 4, in steps of (4-2)/4 = 0.5.
        ArrayUtilities.fillInterpolated(filled, 2, 4);
        assertArrayEquals(new double[]{2, 2.5, 3, 3.5, 4}, filled, 1e-12);
        // The difference 0.0005 is within the tolerance 0.001.
        assertTrue(ArrayUtilities.isAllValuesSame(new double[]{1, 1.0005}, 0.001));
    }

    @Test
    void denseArraysHoldTypedValuesWithMarkers() {
        // Type names are matched without regard to case. A type without a byte size, such as bits,
        // reports -1.
        assertEquals(DataType.FLOAT, DataType.fromString("float"));
        assertEquals(8, DataType.fromString("LONG").dataSizeBytes());
        assertEquals(-1, DataType.fromString("bits").dataSizeBytes());
        assertTrue(StorageType.fromString("sparse").isSparse());
        assertTrue(StorageType.fromString("other").isUnknown());

        DenseArray ints = DenseArray.makeDenseArray(DataType.INT, 4);
        // Count 3 from offset 1 copies 3, the marker and -2. With start index 100, the end index
        // is 100 + 3 - 1 = 102.
        ints.setValues(new int[]{9, 3, Integer.MIN_VALUE, -2, 8}, 1, 3);
        ints.setStartIndex(100);
        assertEquals(102, ints.endIndex());
        assertArrayEquals(new double[]{3, NAV, -2, 0}, ints.toDoubleArray());
        // minMax skips the no-value slot, so it sees only 3 and -2.
        DoubleMinMax minMax = ints.minMax();
        assertEquals(-2.0, minMax.getMin());
        assertEquals(3.0, minMax.getMax());

        DenseArray copy = DenseArray.makeDenseArray(DataType.INT, 4);
        // Reading back the byte buffer restores the count of 3 and the marker at position 1.
        copy.setValues(ints.toByteBuffer());
        assertEquals(3, copy.getNumberValues());
        assertEquals(NAV, copy.getDoubleValue(1));

        DenseArray doubles = DenseArray.makeDenseArray(DataType.DOUBLE, 3);
        doubles.setValues(new double[]{1.5, NAV, 1e-12});
        // The stored 1e-12 is reported as an exact 0.0 minimum, with the marker skipped.
        assertEquals(0.0, doubles.minMax().getMin());
        // There is no dense array for UNKNOWN, so the factory returns null.
        assertNull(DenseArray.makeDenseArray(DataType.UNKNOWN));

        IndexList<String> list = new IndexList<>(3);
        list.add("a");
        list.add("b");
        assertEquals("b", list.getLast());
        list.remove(1);
        assertEquals("a", list.getLast());
        // set takes the element first and the index second.
        list.set("z", 0);
        assertEquals("z", list.getFirst());
    }

    // setValues copies the given count of values from the offset, and stores that count.
    @Test
    void dArrayCopiesCountValuesFromOffset() {
        DArray array = new DArray(4);
        array.setValues(new double[]{0, 1, 2, 3, 4}, 2, 3);
        assertEquals(3, array.getNumberValues());
        // Values 2, 3 and 4 are copied from offset 2, and the fourth slot of capacity stays 0.
        assertArrayEquals(new double[]{2, 3, 4, 0}, array.getValues());
    }

    // The byte to double forms of setValues take numValues as a count, not an end index.
    @Test
    void denseArraysCopyCountValuesFromOffset() {
        DenseArray bytes = DenseArray.makeDenseArray(DataType.BYTE, 3);
        bytes.setValues(new byte[]{0, 1, 2, 3, 4}, 2, 3);
        DenseArray shorts = DenseArray.makeDenseArray(DataType.SHORT, 3);
        shorts.setValues(new short[]{0, 1, 2, 3, 4}, 2, 3);
        DenseArray longs = DenseArray.makeDenseArray(DataType.LONG, 3);
        longs.setValues(new long[]{0, 1, 2, 3, 4}, 2, 3);
        DenseArray floats = DenseArray.makeDenseArray(DataType.FLOAT, 3);
        floats.setValues(new float[]{0, 1, 2, 3, 4}, 2, 3);
        DenseArray doubles = DenseArray.makeDenseArray(DataType.DOUBLE, 3);
        doubles.setValues(new double[]{0, 1, 2, 3, 4}, 2, 3);
        for (DenseArray array : new DenseArray[]{bytes, shorts, longs, floats, doubles}) {
            // Each typed form must copy count values from the offset, giving 2, 3, 4 for every
            // type.
            assertArrayEquals(new double[]{2, 3, 4}, array.toDoubleArray(), array.getValueType().toString());
        }
    }

    // A NaN never matches a finite value, whatever the tolerance.
    @Test
    void nanDiffersFromAFiniteValue() {
        // NaN fails against a finite value at any tolerance. Two double markers do match, and 2
        // against 2.05 is within 0.1.
        assertFalse(ArrayUtilities.isSameValues(new double[]{1, Double.NaN}, new double[]{1, 2}, 0.1));
        assertFalse(ArrayUtilities.isSameValues(new float[]{Float.NaN}, new float[]{2}, 0.1f));
        assertTrue(ArrayUtilities.isSameValues(new double[]{NAV, 2}, new double[]{NAV, 2.05}, 0.1));
    }

    // minMax reads the stored values only, not the unused slots past them.
    @Test
    void minMaxReadsStoredValuesOnly() {
        DenseArray doubles = DenseArray.makeDenseArray(DataType.DOUBLE, 4);
        // Two values fill a capacity of 4. If the unused zero slots were read, the minimum of
        // {2,3} would be 0, and the maximum of {-5,-1} would also be 0.
        doubles.setValues(new double[]{2, 3}, 2);
        assertEquals(2.0, doubles.minMax().getMin());
        DenseArray ints = DenseArray.makeDenseArray(DataType.INT, 4);
        ints.setValues(new int[]{-5, -1}, 2);
        assertEquals(-1.0, ints.minMax().getMax());
    }

    // remove takes out the element at the index, and refuses an index outside the list.
    @Test
    void indexListRemovesTheElementAtTheIndex() {
        IndexList<String> list = new IndexList<>(3);
        list.add("a");
        list.add("b");
        list.add("c");
        // Removing index 0 shifts the rest down. On an empty list, remove(0) throws
        // IndexOutOfBoundsException.
        list.remove(0);
        assertEquals("b", list.getFirst());
        assertEquals("c", list.getLast());
        assertThrows(IndexOutOfBoundsException.class, () -> new IndexList<String>(2).remove(0));
    }

    // Indices past the int range, such as timestamps, map to their own slots.
    @Test
    void denseValuesOfIndicesPastIntRange() {
        // 3e9 is above Integer.MAX_VALUE (2147483647), so each offset from the window start must
        // still reach its own slot.
        long t = 3_000_000_000L;
        SparseArray array = sparse(new long[]{t, t + 2, t + 4}, new double[]{1, 2, 3});
        assertArrayEquals(new double[]{1, 1, 2, 2, 3}, array.getDenseValuesAsDoubles(t, t + 4, IntermediateValueType.VALUE));
        // Midpoints between neighbouring pairs interpolate to 1.5 and 2.5.
        assertArrayEquals(new double[]{1, 1.5, 2, 2.5, 3}, array.getDenseValuesAsDoubles(t, t + 4, IntermediateValueType.INTERPOLATED));
    }

    // With a single pair, every position of a wider range takes its value.
    @Test
    void rangeWithOnePairTakesItsValueEverywhere() {
        // The single pair at 5 fills both sides of the window 4..6 with 7.
        EquivalentDenseArrayRange range = new EquivalentDenseArrayRange(
                sparse(new long[]{5}, new double[]{7}), IntermediateValueType.VALUE, 4, 6);
        range.convert();
        assertArrayEquals(new double[]{7, 7, 7}, range.getDenseArray());
    }
}
