/*
 * Holds a one-dimensional series of numbers in compressed form as an ordered list of index/value
 * pairs, where each pair marks the index at which a new value begins, and expands any window of it
 * back into a dense array. The ByteBuffer constructors build that list from raw typed values by
 * keeping only changes against a running previous value. The lookup methods binary-search an
 * ascending index array from indices(), which callers may compute once and pass to the overloads.
 * The dense readers combine the pairs with two optional anchor pairs lying outside the stored
 * span, either holding values step-wise or interpolating linearly, and hand the span itself to
 * EquivalentDenseArray or EquivalentDenseArrayRange. The remaining methods export indices and
 * values as typed arrays or ByteBuffers and compute a min/max that skips no-value markers.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.files.sparse.SparseCompare;
import com.elsano.qc.utils.BinarySearchUtilities;
import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Range;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.pairs.DoubleMinMax;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pairs are expected in ascending index order: every search method bisects the array from
 * indices(), and the size and range methods read the first and last pairs as the span ends.
 * Nothing here sorts or deduplicates, so that order is up to whoever adds pairs.
 */
public class SparseArray {

    /**
     * Backing list of pairs; it is the very list handed to the two-argument constructor and the
     * one returned by getIndexValuePairs, not a copy, so changes made through either show up here.
     */
    private final List<IndexValuePair> indexValuePairs;
    /**
     * Declared element type; it picks the branch in every typed export method and is fixed at
     * construction. The ByteBuffer constructors set it from their element width rather than taking
     * it as an argument.
     */
    private final DataType valueType;

    /**
     * When set, getDenseValuesAsDoubles uses its index and value as the left end of interpolation
     * and as the held value before the first pair; when null, those methods fall back to
     * startIndex and the double no-value marker. Only the setter assigns it.
     */
    private IndexValuePair leftMostIndexValuePair;          // nullable, includes value at left outside of the range
    /**
     * Right counterpart of the left anchor: its index and value form the right end of
     * interpolation, and when null the dense methods use endIndex and the no-value marker instead.
     */
    private IndexValuePair rightMostIndexValuePair;         // nullable, includes value at right outside of the range

    /**
     * Starts empty with room for 1000 pairs before the list grows; both anchors stay null.
     */
    public SparseArray(DataType valueType) {
        this.indexValuePairs = new ArrayList<>(1000);
        this.valueType = valueType;
    }

    /**
     * Adopts the given list as the backing store without copying or checking its order, so it must
     * already be sorted by index for the lookups to work.
     */
    public SparseArray(List<IndexValuePair> indexValuePairs, DataType valueType) {
        this.indexValuePairs = indexValuePairs;
        this.valueType = valueType;
    }

    /**
     * Run-length encodes the buffer's remaining bytes: buffer position i becomes absolute index
     * startPositionIndex + i, and a pair is stored only where the byte differs from the one before
     * it. lastByteValue seeds that comparison, so a buffer continuing an earlier run unchanged
     * adds nothing at its start. For example, start 100, seed 5 and bytes 5 5 7 7 3 give pairs
     * (102, 7) and (104, 3), if eq treats equal bytes as equal.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, byte lastByteValue) {
        int numBytes = byteBuffer.remaining();
        int numValues = numBytes / Byte.BYTES;
        byte[] values = new byte[numValues];
        // Bulk get moves the caller's buffer position up to its limit.
        byteBuffer.get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.BYTE;

        byte lastValue = lastByteValue;
        for (int i = 0; i < values.length; i++) {
            byte value = values[i];
            // lastValue only moves when a change is recorded, so each run is compared against the
            // value that opened it.
            if (! SparseCompare.eq(value, lastValue)) {
                long sIndex = startPositionIndex + i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                this.indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Same change-only encoding as the byte constructor, reading shorts in the buffer's byte
     * order; an odd trailing byte is dropped by the integer division. The short view has its own
     * position, so this one leaves the caller's buffer position where it was.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, short lastShortValue) {
        int numBytes = byteBuffer.remaining();
        int numValues = numBytes / Short.BYTES;
        short[] values = new short[numValues];
        byteBuffer.asShortBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.SHORT;

        short lastValue = lastShortValue;
        for (int i = 0; i < values.length; i++) {
            short value = values[i];
            if (! SparseCompare.eq(value, lastValue, this.valueType)) {
                long sIndex = startPositionIndex + i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                this.indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Int variant of the change-only encoding: remaining bytes divided by 4 values, a trailing
     * partial int is ignored, and pairs get index startPositionIndex + i.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, int lastIntValue) {
        int numBytes = byteBuffer.remaining();
        int numValues = numBytes / Integer.BYTES;
        int[] values = new int[numValues];
        byteBuffer.asIntBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.INT;

        int lastValue = lastIntValue;
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            if (! SparseCompare.eq(value, lastValue, this.valueType)) {
                long sIndex = startPositionIndex + i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                this.indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Long variant; with eight-byte values, 20 remaining bytes yield 2 values and the last 4 bytes
     * are ignored.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, long lastLongValue) {
        int numBytes = byteBuffer.remaining();
        int numValues = numBytes / Long.BYTES;
        long[] values = new long[numValues];
        byteBuffer.asLongBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.LONG;

        long lastValue = lastLongValue;
        for (int i = 0; i < values.length; i++) {
            long value = values[i];
            if (! SparseCompare.eq(value, lastValue, this.valueType)) {
                long sIndex = startPositionIndex + i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                this.indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Float variant; whether two floats count as equal, including for NaN, is decided by
     * SparseCompare.eq with the FLOAT type, not by ==.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, float lastFloatValue) {
        int numBytes = byteBuffer.remaining();
        int numValues = numBytes / Float.BYTES;
        float[] values = new float[numValues];
        byteBuffer.asFloatBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.FLOAT;

        float lastValue = lastFloatValue;
        for (int i = 0; i < values.length; i++) {
            float value = values[i];
            if (! SparseCompare.eq(value, lastValue, this.valueType)) {
                long sIndex = startPositionIndex + i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                this.indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Double variant of the same encoding, with equality again delegated to SparseCompare.eq.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, double lastDoubleValue) {
        int numBytes = byteBuffer.remaining();
        int numValues = numBytes / Double.BYTES;
        double[] values = new double[numValues];
        byteBuffer.asDoubleBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.DOUBLE;

        double lastValue = lastDoubleValue;
        for (int i = 0; i < values.length; i++) {
            double value = values[i];
            if (! SparseCompare.eq(value, lastValue, this.valueType)) {
                long sIndex = startPositionIndex + i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                this.indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Removes the pairs only; the value type and both anchor pairs survive, so a cleared array
     * still feeds the old anchors to the dense readers.
     */
    public void clear() {
        this.indexValuePairs.clear();
    }

    public IndexValuePair getLeftMostIndexValuePair() {
        return this.leftMostIndexValuePair;
    }

    /**
     * Set before a dense read if the window may extend left of the first pair; the dense methods
     * read the anchor on each call rather than caching it.
     */
    public void setLeftMostIndexValuePair(IndexValuePair leftMostIndexValuePair) {
        this.leftMostIndexValuePair = leftMostIndexValuePair;
    }

    public IndexValuePair getRightMostIndexValuePair() {
        return this.rightMostIndexValuePair;
    }

    public void setRightMostIndexValuePair(IndexValuePair rightMostIndexValuePair) {
        this.rightMostIndexValuePair = rightMostIndexValuePair;
    }

    /**
     * Throws NoSuchElementException on an empty list, so callers guard with isEmpty or
     * numberSparseValues first.
     */
    public IndexValuePair getFirst() {
        return this.indexValuePairs.getFirst();
    }

    public IndexValuePair getLast() {
        return this.indexValuePairs.getLast();
    }

    /**
     * Convenience overload that builds a fresh indices() array on every call, which is O(n); loops
     * should compute indices() once and use the two-argument form.
     */
    public IndexValuePair getLeft(long index) {
        return getLeft(indices(), index);
    }

    /**
     * Finds a pair on the left side of index. The array must be indices() of the current pairs,
     * since the search result is used directly as a list position. An index at or before the first
     * pair has nothing to its left and gives null; one past the last pair gives the last pair
     * without searching.
     */
    public IndexValuePair getLeft(long[] sparseArrayIndices, long index) {
        if (isEmpty()) {
            return null;
        }

        IndexValuePair first = getFirst();
        IndexValuePair last = getLast();

        if (index <= first.getIndex()) {
            return null;
        }

        if (index > last.getIndex()) {
            return last;
        }

        // Only reached for first < index <= last, so the bisection runs strictly inside the stored
        // span.
        int sparseArrayIndex = BinarySearchUtilities.binarySearch_leftmost(sparseArrayIndices, index);
        return this.indexValuePairs.get(sparseArrayIndex);
    }

    /**
     * Builds indices() per call, like getLeft(long).
     */
    public IndexValuePair getRight(long index) {
        return getRight(indices(), index);
    }

    /**
     * Mirror of getLeft: an index before the first pair gives the first pair, one at or past the
     * last pair gives null, and anything between is resolved by binarySearch_rightmost over the
     * same parallel index array.
     */
    public IndexValuePair getRight(long[] sparseArrayIndices, long index) {
        if (isEmpty()) {
            return null;
        }

        IndexValuePair first = getFirst();
        IndexValuePair last = getLast();

        if (index < first.getIndex()) {
            return first;
        }

        if (index >= last.getIndex()) {
            return null;
        }

        int sparseArrayIndex = BinarySearchUtilities.binarySearch_rightmost(sparseArrayIndices, index);
        return this.indexValuePairs.get(sparseArrayIndex);
    }

    /** @return null if not found
     */
    public IndexValuePair get(long index) {
        return get(indices(), index);
    }

    /** @return null if not found
     */
    public IndexValuePair get(long[] sparseArrayIndices, long index) {
        // Indices outside the stored span are rejected before searching, so the bisection only
        // runs where a match is possible.
        if (this.indexValuePairs.isEmpty()) {
            return null;
        }
        if (index < this.indexValuePairs.getFirst().getIndex()) {
            return null;
        }
        if (index > this.indexValuePairs.getLast().getIndex()) {
            return null;
        }

        // BinarySearchUtilities.binarySearch signals a miss with -1, unlike Arrays.binarySearch
        // used in isIndex.
        int sparseArrayIndex = BinarySearchUtilities.binarySearch(sparseArrayIndices, index);
        if (sparseArrayIndex == -1) {
            return null;
        }

        return this.indexValuePairs.get(sparseArrayIndex);
    }

    /** @return empty list if no values in range
     */
    public List<IndexValuePair> getInRange(Range indexRange) {
        // Builds indices() on each call; see the two-argument overload for reuse across queries.
        return getInRange(indices(), indexRange);
    }

    /** @return empty list if no values in range
     */
    public List<IndexValuePair> getInRange(long[] sparseArrayIndices, Range indexRange) {
        // A fresh list each call, so the caller may change the result without touching this array;
        // the pairs in it are the stored objects themselves.
        List<IndexValuePair> rangePairs = new ArrayList<>();

        if (this.isEmpty()) {
            return rangePairs;
        }

        long indexRangeStart = indexRange.getStart();
        long indexRangeEnd = indexRange.getEnd();
        // Stored span from first to last pair, used to reject windows that miss it entirely.
        Range sparseArrayIndexRange = indexRange();
        long sparseArrayIndexRangeStart = sparseArrayIndexRange.getStart();
        long sparseArrayIndexRangeEnd = sparseArrayIndexRange.getEnd();

        // Both ends before the first pair, or below both after the last: no pair can fall inside,
        // so the empty list is returned. A window covering the span from outside on both sides
        // passes these tests.
        if (indexRangeStart < sparseArrayIndexRangeStart && indexRangeEnd < sparseArrayIndexRangeStart) {
            return rangePairs;
        }
        if (indexRangeStart > sparseArrayIndexRangeEnd && indexRangeEnd > sparseArrayIndexRangeEnd) {
            return rangePairs;
        }

        // The two bisection results bound a contiguous run of list positions, and every pair
        // between them inclusive is copied. If the left result exceeds the right, the loop adds
        // nothing.
        int indicesIndexLeft = BinarySearchUtilities.binarySearch_leftmost(sparseArrayIndices, indexRangeStart);
        int indicesIndexRight = BinarySearchUtilities.binarySearch_rightmost(sparseArrayIndices, indexRangeEnd);

        for (int index = indicesIndexLeft; index <= indicesIndexRight; index++) {
            IndexValuePair indexValuePair = this.indexValuePairs.get(index);
            rangePairs.add(indexValuePair);
        }

        return rangePairs;
    }

    /**
     * Appends without checking order or duplicates; add pairs with increasing index or the
     * searches and span methods give wrong answers.
     */
    public void add(IndexValuePair indexValuePair) {
        this.indexValuePairs.add(indexValuePair);
    }

    /**
     * Appends all pairs of the other array after this one's; its anchors and value type are not
     * taken over, so it fits arrays of the same type whose indices all follow this array's.
     */
    public void add(SparseArray otherSparseArray) {
        this.indexValuePairs.addAll(otherSparseArray.getIndexValuePairs());
    }

    /**
     * Live backing list, not a copy.
     */
    public List<IndexValuePair> getIndexValuePairs() {
        return this.indexValuePairs;
    }

    public boolean isIndex(long index) {
        return isIndex(indices(), index);
    }

    /**
     * Exact membership test over the same parallel index array; Arrays.binarySearch returns a
     * negative insertion point on a miss, so only a non-negative result means the index is stored.
     */
    public boolean isIndex(long[] sparseArrayIndices, long index) {
        if (this.indexValuePairs.isEmpty()) {
            return false;
        }
        if (index < this.indexValuePairs.getFirst().getIndex()) {
            return false;
        }
        if (index > this.indexValuePairs.getLast().getIndex()) {
            return false;
        }

        int sparseArrayIndex = Arrays.binarySearch(sparseArrayIndices, index);
        return (sparseArrayIndex >= 0);
    }

    /**
     * Span of stored indices. An empty array reports (-1, -1), so callers must check isEmpty
     * before treating the range as real; one pair gives a range that starts and ends at its own
     * index.
     */
    public Range indexRange() {
        Range range;

        if (this.indexValuePairs.isEmpty()) {
            range = new Range(-1, -1);
        } else if (this.indexValuePairs.size() == 1) {
            range = new Range(this.indexValuePairs.getFirst().getIndex(), this.indexValuePairs.getFirst().getIndex());
        } else {
            range = new Range(this.indexValuePairs.getFirst().getIndex(), this.indexValuePairs.getLast().getIndex());
        }

        return range;
    }

    public DataType valueDataType() {
        return this.valueType;
    }

    public boolean isEmpty() {
        return this.indexValuePairs.isEmpty();
    }

    /**
     * Count of stored pairs, i.e. of value changes, not of positions covered.
     */
    public long numberSparseValues() {
        return this.indexValuePairs.size();
    }

    /**
     * Positions from the first pair's index to the last's inclusive: pairs at 10 and 14 give 5
     * whatever is stored between. Positions after the last pair are not counted.
     */
    public long numberDenseValues() {
        long numberValues;

        if (this.indexValuePairs.isEmpty()) {
            numberValues = 0;
        } else if (this.indexValuePairs.size() == 1) {
            numberValues = 1;
        } else {
            numberValues = this.indexValuePairs.getLast().getIndex() - this.indexValuePairs.getFirst().getIndex() + 1;
        }

        return numberValues;
    }

    /**
     * Returns the double no-value marker when no left anchor is set, which getDenseValuesAsDoubles
     * then uses as the held or interpolated value left of the data.
     */
    public double getLeftMostValue() {
        if (this.leftMostIndexValuePair == null) {
            return NoValueAvailable.doubleNoValueAvailable();
        }
        return this.leftMostIndexValuePair.getValueAsDouble();
    }

    /**
     * Right-side counterpart, with the same no-value fallback.
     */
    public double getRightMostValue() {
        if (this.rightMostIndexValuePair == null) {
            return NoValueAvailable.doubleNoValueAvailable();
        }
        return this.rightMostIndexValuePair.getValueAsDouble();
    }

    /**
     * Each narrower typed reader first builds the double result and converts it with
     * ArrayUtilities, passing both the target type's no-value marker and the double one. Every
     * typed reader therefore shares the interpolation rules of getDenseValuesAsDoubles.
     */
    public byte[] getDenseValuesAsBytes(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {
        double[] dValues = getDenseValuesAsDoubles(startIndex, endIndex, intermediateValueType);
        return ArrayUtilities.toByteArray(dValues, NoValueAvailable.byteNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
    }

    public short[] getDenseValuesAsShorts(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {
        double[] dValues = getDenseValuesAsDoubles(startIndex, endIndex, intermediateValueType);
        return ArrayUtilities.toShortArray(dValues, NoValueAvailable.shortNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
    }

    public int[] getDenseValuesAsInts(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {
        double[] dValues = getDenseValuesAsDoubles(startIndex, endIndex, intermediateValueType);
        return ArrayUtilities.toIntArray(dValues, NoValueAvailable.intNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
    }

    public long[] getDenseValuesAsLongs(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {
        double[] dValues = getDenseValuesAsDoubles(startIndex, endIndex, intermediateValueType);
        return ArrayUtilities.toLongArray(dValues, NoValueAvailable.longNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
    }

    public float[] getDenseValuesAsFloats(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {
        double[] dValues = getDenseValuesAsDoubles(startIndex, endIndex, intermediateValueType);
        return ArrayUtilities.toFloatArray(dValues, NoValueAvailable.floatNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
    }

    /**
     * Expands positions startIndex to endIndex inclusive into doubles. In VALUE mode, positions
     * before the first pair take the left anchor value and positions after the last pair take that
     * pair's value; in any other mode they are interpolated linearly toward the anchors. The span
     * between pairs comes from EquivalentDenseArray. Cases split on how many pairs exist and where
     * the window lies against the first and last pair.
     */
    public double[] getDenseValuesAsDoubles(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {
        // The window is inclusive at both ends, so 100..109 gives 10 values. The long difference
        // is narrowed to int, so the window must fit an int-sized array.
        int numberValues = (int)(endIndex - startIndex + 1);

        double[] values = new double[numberValues];

        // Without a left anchor, the left end of interpolation collapses to startIndex with the
        // no-value marker as its value.
        long leftMostIndex;
        double leftMostValue;
        if (this.leftMostIndexValuePair == null) {
            leftMostIndex = startIndex;
            leftMostValue = getLeftMostValue();
        } else {
            leftMostIndex = this.leftMostIndexValuePair.getIndex();
            leftMostValue = EquivalentDenseArray.valueAsDouble(this.leftMostIndexValuePair);
        }
        // Likewise, a missing right anchor puts the right end at endIndex with the no-value marker
        // as its value.
        long rightMostIndex;
        double rightMostValue;
        if (this.rightMostIndexValuePair == null) {
            rightMostIndex = endIndex;
            rightMostValue = getRightMostValue();
        } else {
            rightMostIndex = this.rightMostIndexValuePair.getIndex();
            rightMostValue = EquivalentDenseArray.valueAsDouble(this.rightMostIndexValuePair);
        }

        long numberSparseValues = numberSparseValues();
        if (numberSparseValues == 0) {
            // fill the array from the known values outside of the range ...
            if (intermediateValueType == IntermediateValueType.VALUE) {
                // VALUE mode has no pair to hold, so the left anchor value, or the no-value marker
                // without one, fills the window.
                Arrays.fill(values, leftMostValue);
            } else {
                // Both window ends are placed on the line through the two anchors, then the array
                // is filled between those end values. With a linear lerp, anchors (0, 10) and (10,
                // 20) and window 2..4 give tStart 0.2 and tEnd 0.4, so the end values are 12 and
                // 14.
                double indexInterval = rightMostIndex - leftMostIndex;
                double tStartIndex = (startIndex - leftMostIndex) / indexInterval;
                double tEndIndex = (endIndex - leftMostIndex) / indexInterval;
                double startIndexValue = lerp(leftMostValue, rightMostValue, tStartIndex);
                double endIndexValue = lerp(leftMostValue, rightMostValue, tEndIndex);
                // If both ends came out as the no-value marker, the whole window is filled with
                // that marker rather than interpolated between two markers.
                if (NoValueAvailable.isNAV(startIndexValue) && NoValueAvailable.isNAV(endIndexValue)) {
                    Arrays.fill(values, startIndexValue);
                } else {
                    ArrayUtilities.fillInterpolated(values, startIndexValue, endIndexValue);
                }
            }
            return values;
        }

        //  start here trying to fill the result values ...

        IndexValuePair first  = getFirst();
        long firstIndex  = first.getIndex();
        double firstValue  = EquivalentDenseArray.valueAsDouble(first);

        IndexValuePair last  = getLast();
        long lastIndex = last.getIndex();
        double lastValue = EquivalentDenseArray.valueAsDouble(last);

        // Single-pair case: first and last are the same pair, so firstIndex equals lastIndex
        // throughout. The value at each window end is taken on the line from the left anchor to
        // the pair and from the pair to the right anchor.
        if (numberSparseValues == 1) {
            // sample each result position from the known values using lerp ...

            double indexInterval = firstIndex - leftMostIndex;
            // Places the window start on the anchor-to-pair segment: anchor (0, 0), pair (10, 100)
            // and startIndex 5 give t 0.5 and startIndexValue 50. If the anchor sits on the pair
            // the interval is 0, and the pair's value is used instead of dividing by zero.
            double t = (startIndex - leftMostIndex) / indexInterval;
            double startIndexValue = indexInterval == 0.0 ? firstValue : lerp(leftMostValue, firstValue, t);

            indexInterval = rightMostIndex - firstIndex;
            // endIndex is measured from the pair toward the right anchor: pair (10, 100), anchor
            // (20, 0) and endIndex 15 give t 0.5 and endIndexValue 50. When endIndex is the pair
            // itself, t is 0 and the result is the pair's value.
            t = (endIndex - lastIndex) / indexInterval;
            double endIndexValue = lerp(lastValue, rightMostValue, t);

            // At startIndex == firstIndex, t above is 1 or its interval 0, so startIndexValue equals
            // firstValue. The interpolated fill then ramps from the pair's value to endIndexValue.
            if (startIndex == firstIndex) {
                // VALUE mode holds the pair's value over the whole window, since every position is
                // at or after the pair.
                if (intermediateValueType == IntermediateValueType.VALUE) {
                    Arrays.fill(values, firstValue);
                } else {
                    for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                        long sparseArrayIndex = startIndex + valuesIndex;
                        indexInterval = endIndex - startIndex;
                        t = (sparseArrayIndex - startIndex) / indexInterval;
                        double value = lerp(startIndexValue, endIndexValue, t);
                        values[valuesIndex] = value;
                    }
                }
            } else if (endIndex == firstIndex) {
                // The window ends on the pair, so every earlier position lies before it: in VALUE
                // mode they hold the left anchor value and only the last slot is the pair.
                if (intermediateValueType == IntermediateValueType.VALUE) {
                    Arrays.fill(values, leftMostValue);
                    values[numberValues - 1] = firstValue;
                } else {
                    // Here endIndexValue equals the pair's value because t was 0 above, so the
                    // ramp runs from startIndexValue up to the pair.
                    for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                        long sparseArrayIndex = startIndex + valuesIndex;
                        indexInterval = endIndex - startIndex;
                        t = (sparseArrayIndex - startIndex) / indexInterval;
                        double value = lerp(startIndexValue, endIndexValue, t);
                        values[valuesIndex] = value;
                    }
                }
            } else {
                // The window either surrounds the pair or lies wholly to one side of it, and each
                // position is placed by its side. Continuing the example with window 5..15,
                // position 7 becomes lerp(50, 100, 0.4) = 70, position 10 is 100 and position 15
                // is 50.
                for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                    long sparseArrayIndex = startIndex + valuesIndex;
                    double value;
                    if (sparseArrayIndex < firstIndex) {
                       if (intermediateValueType == IntermediateValueType.VALUE) {
                           value = leftMostValue;
                       } else {
                           // Left of the pair, the ramp runs from startIndexValue to the pair's
                           // value over firstIndex - startIndex steps.
                           indexInterval = firstIndex - startIndex;
                           t = (sparseArrayIndex - startIndex) / indexInterval;
                           value = lerp(startIndexValue, firstValue, t);
                       }
                    } else if (sparseArrayIndex == firstIndex) {
                        value = firstValue;
                    } else {
                        // Right of the pair, VALUE mode holds the pair's value; otherwise values
                        // ramp toward endIndexValue over endIndex - firstIndex steps.
                        if (intermediateValueType == IntermediateValueType.VALUE) {
                            value = firstValue;
                        } else {
                            indexInterval = endIndex - firstIndex;
                            t = (sparseArrayIndex - firstIndex) / indexInterval;
                            value = lerp(firstValue, endIndexValue, t);
                        }
                    }
                    values[valuesIndex] = value;
                }
            }

            return values;
        }

        // Multi-pair window entirely before the first pair: filled with the left anchor value in
        // both modes, without interpolation.
        if (startIndex < firstIndex && endIndex < firstIndex) {
            Arrays.fill(values, leftMostValue);
            return values;
        }

        // Window entirely after the last pair: filled with the last pair's value in both modes, so
        // the right anchor is not consulted.
        if (startIndex > lastIndex && endIndex > lastIndex) {
            Arrays.fill(values, lastValue);
            return values;
        }

        // From here the window overlaps the stored span. The converter densifies the whole span
        // from first to last pair, however small the window, and its array is indexed by position
        // minus firstIndex.
        EquivalentDenseArray equivalentDenseArray = new EquivalentDenseArray(this, intermediateValueType);
        equivalentDenseArray.convert();

        double[] valuesEquivalent = equivalentDenseArray.getDenseArray();

        // An exact span match returns the converter's array itself instead of the allocated one.
        if (startIndex == firstIndex && endIndex == lastIndex) {
            return valuesEquivalent;
        }

        // Window inside the span: copy the slice. With firstIndex 100 and window 103..105, slots
        // 3, 4 and 5 of the dense array are copied.
        if (startIndex >= firstIndex && endIndex <= lastIndex) {
            for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                long sparseArrayIndex = startIndex + valuesIndex;
                int valuesEquivalentIndex = (int)(sparseArrayIndex - firstIndex);
                values[valuesIndex] = valuesEquivalent[valuesEquivalentIndex];
            }
            return values;
        }

        // Window reaches past both ends: a left part, a copied middle and a right part.
        if (startIndex < firstIndex && endIndex > lastIndex) {
            for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                long sparseArrayIndex = startIndex + valuesIndex;
                double value;
                if (sparseArrayIndex < firstIndex) {
                    if (intermediateValueType == IntermediateValueType.VALUE) {
                        value = leftMostValue;
                    } else {
                        // Interpolated left part: startIndexValue is found on the
                        // anchor-to-first-pair line, then positions ramp from it to firstValue.
                        // Anchor (0, 0), first (10, 100) and startIndex 4 give 40, and position 7
                        // then gets lerp(40, 100, 0.5) = 70.
                        double indexInterval = firstIndex - leftMostIndex;
                        double t = (startIndex - leftMostIndex) / indexInterval;
                        double startIndexValue = lerp(leftMostValue, firstValue, t);
                        double interval = firstIndex - startIndex;
                        t = (sparseArrayIndex - startIndex) / interval;
                        value = lerp(startIndexValue, firstValue, t);
                    }
                } else if (sparseArrayIndex > lastIndex) {
                    if (intermediateValueType == IntermediateValueType.VALUE) {
                        value = lastValue;
                    } else {
                        // The right part mirrors the left: endIndexValue lies on the
                        // last-pair-to-anchor line, then values ramp from lastValue to it. Last
                        // (20, 50), anchor (30, 0) and endIndex 25 give 25, so position 22 gets
                        // lerp(50, 25, 0.4) = 40.
                        double indexInterval = rightMostIndex - lastIndex;
                        double t = (endIndex - lastIndex) / indexInterval;
                        double endIndexValue = lerp(lastValue, rightMostValue, t);
                        double interval = endIndex - lastIndex;
                        t = (sparseArrayIndex - lastIndex) / interval;
                        value = lerp(lastValue, endIndexValue, t);
                    }
                } else {
                    int valuesEquivalentIndex = (int) (sparseArrayIndex - firstIndex);
                    value = valuesEquivalent[valuesEquivalentIndex];
                }
                values[valuesIndex] = value;
            }
            return values;
        }

        // Window starts before the span and ends inside it: left part as above, the rest copied.
        if (startIndex < firstIndex && endIndex >= firstIndex) {
            for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                long sparseArrayIndex = startIndex + valuesIndex;
                double value;
                if (sparseArrayIndex < firstIndex) {
                    if (intermediateValueType == IntermediateValueType.VALUE) {
                        value = leftMostValue;
                    } else {
                        double indexInterval = firstIndex - leftMostIndex;
                        // An anchor at firstIndex leaves no segment to interpolate on, so those
                        // positions take the first pair's value.
                        if (indexInterval == 0.0) {
                            value = firstValue;
                        } else {
                            double t = (startIndex - leftMostIndex) / indexInterval;
                            double startIndexValue = lerp(leftMostValue, firstValue, t);
                            double interval = firstIndex - startIndex;
                            t = (sparseArrayIndex - startIndex) / interval;
                            value = lerp(startIndexValue, firstValue, t);
                        }
                    }
                } else {
                    int valuesEquivalentIndex = (int) (sparseArrayIndex - firstIndex);
                    value = valuesEquivalent[valuesEquivalentIndex];
                }
                values[valuesIndex] = value;
            }
            return values;
        }

        // Window starts inside the span and ends past it: a copied part, then the right part.
        if (startIndex >= firstIndex && endIndex > lastIndex) {
            for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                long sparseArrayIndex = startIndex + valuesIndex;
                double value;
                if (sparseArrayIndex > lastIndex) {
                    if (intermediateValueType == IntermediateValueType.VALUE) {
                        value = lastValue;
                    } else {
                        double indexInterval = rightMostIndex - lastIndex;
                        // An anchor at lastIndex gives a zero interval, so positions past the last
                        // pair keep its value.
                        if (indexInterval == 0.0) {
                            value = lastValue;
                        } else {
                            double t = (endIndex - lastIndex) / indexInterval;
                            double endIndexValue = lerp(lastValue, rightMostValue, t);
                            double interval = endIndex - lastIndex;
                            t = (sparseArrayIndex - lastIndex) / interval;
                            value = lerp(lastValue, endIndexValue, t);
                        }
                    }
                } else {
                    int valuesEquivalentIndex = (int) (sparseArrayIndex - firstIndex);
                    value = valuesEquivalent[valuesEquivalentIndex];
                }
                values[valuesIndex] = value;
            }
            return values;
        }

        // Reached only when no case above matched, returning the zero-filled array.
        return values;
    }

    /**
     * Same contract as getDenseValuesAsDoubles, with identical handling of empty, single-pair and
     * fully-outside windows. The overlap cases are instead handed to EquivalentDenseArrayRange,
     * which receives the window bounds; this replaces the full-span array and the slice, left-part
     * and right-part loops of the other method.
     */
    public double[] getDenseValuesAsDoublesOpt(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {
        int numberValues = (int)(endIndex - startIndex + 1);

        double[] values = new double[numberValues];

        long leftMostIndex;
        double leftMostValue;
        if (this.leftMostIndexValuePair == null) {
            leftMostIndex = startIndex;
            leftMostValue = getLeftMostValue();
        } else {
            leftMostIndex = this.leftMostIndexValuePair.getIndex();
            leftMostValue = EquivalentDenseArray.valueAsDouble(this.leftMostIndexValuePair);
        }
        long rightMostIndex;
        double rightMostValue;
        if (this.rightMostIndexValuePair == null) {
            rightMostIndex = endIndex;
            rightMostValue = getRightMostValue();
        } else {
            rightMostIndex = this.rightMostIndexValuePair.getIndex();
            rightMostValue = EquivalentDenseArray.valueAsDouble(this.rightMostIndexValuePair);
        }

        long numberSparseValues = numberSparseValues();
        if (numberSparseValues == 0) {
            // fill the array from the known values outside of the range ...
            if (intermediateValueType == IntermediateValueType.VALUE) {
                Arrays.fill(values, leftMostValue);
            } else {
                double indexInterval = rightMostIndex - leftMostIndex;
                double tStartIndex = (startIndex - leftMostIndex) / indexInterval;
                double tEndIndex = (endIndex - leftMostIndex) / indexInterval;
                double startIndexValue = lerp(leftMostValue, rightMostValue, tStartIndex);
                double endIndexValue = lerp(leftMostValue, rightMostValue, tEndIndex);
                if (NoValueAvailable.isNAV(startIndexValue) && NoValueAvailable.isNAV(endIndexValue)) {
                    Arrays.fill(values, startIndexValue);
                } else {
                    ArrayUtilities.fillInterpolated(values, startIndexValue, endIndexValue);
                }
            }
            return values;
        }

        //  start here trying to fill the result values ...

        IndexValuePair first  = getFirst();
        long firstIndex  = first.getIndex();
        double firstValue  = EquivalentDenseArray.valueAsDouble(first);

        IndexValuePair last  = getLast();
        long lastIndex = last.getIndex();
        double lastValue = EquivalentDenseArray.valueAsDouble(last);

        if (numberSparseValues == 1) {
            // sample each result position from the known values using lerp ...

            double indexInterval = firstIndex - leftMostIndex;
            double t = (startIndex - leftMostIndex) / indexInterval;
            double startIndexValue = indexInterval == 0.0 ? firstValue : lerp(leftMostValue, firstValue, t);

            indexInterval = rightMostIndex - firstIndex;
            t = (endIndex - lastIndex) / indexInterval;
            double endIndexValue = lerp(lastValue, rightMostValue, t);

            if (startIndex == firstIndex) {
                if (intermediateValueType == IntermediateValueType.VALUE) {
                    Arrays.fill(values, firstValue);
                } else {
                    for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                        long sparseArrayIndex = startIndex + valuesIndex;
                        indexInterval = endIndex - startIndex;
                        t = (sparseArrayIndex - startIndex) / indexInterval;
                        double value = lerp(startIndexValue, endIndexValue, t);
                        values[valuesIndex] = value;
                    }
                }
            } else if (endIndex == firstIndex) {
                if (intermediateValueType == IntermediateValueType.VALUE) {
                    Arrays.fill(values, leftMostValue);
                    values[numberValues - 1] = firstValue;
                } else {
                    for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                        long sparseArrayIndex = startIndex + valuesIndex;
                        indexInterval = endIndex - startIndex;
                        t = (sparseArrayIndex - startIndex) / indexInterval;
                        double value = lerp(startIndexValue, endIndexValue, t);
                        values[valuesIndex] = value;
                    }
                }
            } else {
                for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                    long sparseArrayIndex = startIndex + valuesIndex;
                    double value;
                    if (sparseArrayIndex < firstIndex) {
                       if (intermediateValueType == IntermediateValueType.VALUE) {
                           value = leftMostValue;
                       } else {
                           indexInterval = firstIndex - startIndex;
                           t = (sparseArrayIndex - startIndex) / indexInterval;
                           value = lerp(startIndexValue, firstValue, t);
                       }
                    } else if (sparseArrayIndex == firstIndex) {
                        value = firstValue;
                    } else {
                        if (intermediateValueType == IntermediateValueType.VALUE) {
                            value = firstValue;
                        } else {
                            indexInterval = endIndex - firstIndex;
                            t = (sparseArrayIndex - firstIndex) / indexInterval;
                            value = lerp(firstValue, endIndexValue, t);
                        }
                    }
                    values[valuesIndex] = value;
                }
            }

            return values;
        }

        if (startIndex < firstIndex && endIndex < firstIndex) {
            Arrays.fill(values, leftMostValue);
            return values;
        }

        if (startIndex > lastIndex && endIndex > lastIndex) {
            Arrays.fill(values, lastValue);
            return values;
        }

        // The range-aware converter gets the window itself, so no span-wide intermediate array is
        // built in this method.
        EquivalentDenseArrayRange equivalentDenseArray = new EquivalentDenseArrayRange(this, intermediateValueType, startIndex, endIndex);
        equivalentDenseArray.convert();

        return equivalentDenseArray.getDenseArray();
    }

    /**
     * Every lerp call in this class goes through here, so the double no-value marker always
     * reaches Utilities.lerp.
     */
    public double lerp(double v0, double v1, double t) {
        return Utilities.lerp(v0, v1, t, NoValueAvailable.doubleNoValueAvailable());
    }

    /**
     * Offset of an absolute index within a window: index 105 with startIndex 100 gives array slot
     * 5. The long difference is narrowed to int.
     */
    private int sparseIndexToArrayIndex(long index, long startIndex) {
        return (int)(index - startIndex);
    }

    /**
     * Writes the window in the declared value type into byteBuffer from its current position,
     * rewinds it to 0 and returns the byte count; 10 ints, for example, give 40. The buffer needs
     * that much room left. A type matching no branch writes nothing and returns -1.
     */
    public int getDenseValuesAsBuffer(long startIndex, long endIndex, IntermediateValueType intermediateValueType, ByteBuffer byteBuffer) {
        int numBytesRead;
        if (this.valueType.isByte()) {
            byte[] bytes = getDenseValuesAsBytes(startIndex, endIndex, intermediateValueType);
            byteBuffer.put(bytes);
            byteBuffer.rewind();
            numBytesRead = bytes.length * Byte.BYTES;
        } else if (this.valueType.isShort()) {
            short[] shorts = getDenseValuesAsShorts(startIndex, endIndex, intermediateValueType);
            byteBuffer.asShortBuffer().put(shorts);
            byteBuffer.rewind();
            numBytesRead = shorts.length * Short.BYTES;
        } else if (this.valueType.isInt()) {
            int[] ints = getDenseValuesAsInts(startIndex, endIndex, intermediateValueType);
            byteBuffer.asIntBuffer().put(ints);
            byteBuffer.rewind();
            numBytesRead = ints.length * Integer.BYTES;
        } else if (this.valueType.isLong()) {
            long[] longs = getDenseValuesAsLongs(startIndex, endIndex, intermediateValueType);
            byteBuffer.asLongBuffer().put(longs);
            byteBuffer.rewind();
            numBytesRead = longs.length * Long.BYTES;
        } else if (this.valueType.isFloat()) {
            float[] floats = getDenseValuesAsFloats(startIndex, endIndex, intermediateValueType);
            byteBuffer.asFloatBuffer().put(floats);
            byteBuffer.rewind();
            numBytesRead = floats.length * Float.BYTES;
        } else if (this.valueType.isDouble()) {
            // Doubles are written directly, without the narrowing step the other branches take.
            double[] doubles = getDenseValuesAsDoubles(startIndex, endIndex, intermediateValueType);
            byteBuffer.asDoubleBuffer().put(doubles);
            byteBuffer.rewind();
            numBytesRead = doubles.length * Double.BYTES;
        } else {
            numBytesRead = -1;
        }

        return numBytesRead;
    }

    /**
     * A fresh array per call, in list order; the search methods depend on it being ascending and
     * parallel to the pairs.
     */
    public long[] indices() {
        long[] indices = new long[this.indexValuePairs.size()];
        for (int i = 0; i < this.indexValuePairs.size(); i++) {
            indices[i] = this.indexValuePairs.get(i).getIndex();
        }
        return indices;
    }

    /**
     * Each values method reads every pair through the matching IndexValuePair getter, one slot per
     * pair in list order.
     */
    public byte[] valuesByte() {
        byte[] values = new byte[this.indexValuePairs.size()];
        for (int i = 0; i < this.indexValuePairs.size(); i++) {
            values[i] = this.indexValuePairs.get(i).getValueAsByte();
        }
        return values;
    }

    public short[] valuesShort() {
        short[] values = new short[this.indexValuePairs.size()];
        for (int i = 0; i < this.indexValuePairs.size(); i++) {
            values[i] = this.indexValuePairs.get(i).getValueAsShort();
        }
        return values;
    }

    public int[] valuesInt() {
        int[] values = new int[this.indexValuePairs.size()];
        for (int i = 0; i < this.indexValuePairs.size(); i++) {
            values[i] = this.indexValuePairs.get(i).getValueAsInt();
        }
        return values;
    }

    public long[] valuesLong() {
        long[] values = new long[this.indexValuePairs.size()];
        for (int i = 0; i < this.indexValuePairs.size(); i++) {
            values[i] = this.indexValuePairs.get(i).getValueAsLong();
        }
        return values;
    }

    public float[] valuesFloat() {
        float[] values = new float[this.indexValuePairs.size()];
        for (int i = 0; i < this.indexValuePairs.size(); i++) {
            values[i] = this.indexValuePairs.get(i).getValueAsFloat();
        }
        return values;
    }

    public double[] valuesDouble() {
        double[] values = new double[this.indexValuePairs.size()];
        for (int i = 0; i < this.indexValuePairs.size(); i++) {
            values[i] = this.indexValuePairs.get(i).getValueAsDouble();
        }
        return values;
    }

    /**
     * Eight bytes per index in ByteBuffer's default big-endian order, rewound so reading starts at
     * 0.
     */
    public ByteBuffer indicesByteBuffer() {
        long[] indices = indices();
        ByteBuffer bBuffer = ByteBuffer.allocate(indices.length * Long.BYTES);
        bBuffer.asLongBuffer().put(indices);
        bBuffer.rewind();
        return bBuffer;
    }

    /**
     * Packs only the values, in list order, at the declared type's width; a type matching no
     * branch gives null instead of a buffer.
     */
    public ByteBuffer valuesByteBuffer() {
        ByteBuffer byteBuffer;
        if (this.valueType.isByte()) {
            byte[] values = valuesByte();
            byteBuffer = ByteBuffer.allocate(values.length * Byte.BYTES);
            byteBuffer.put(values);
        } else if (this.valueType.isShort()) {
            short[] values = valuesShort();
            byteBuffer = ByteBuffer.allocate(values.length * Short.BYTES);
            byteBuffer.asShortBuffer().put(values);
        } else if (this.valueType.isInt()) {
            int[] values = valuesInt();
            byteBuffer = ByteBuffer.allocate(values.length * Integer.BYTES);
            byteBuffer.asIntBuffer().put(values);
        } else if (this.valueType.isLong()) {
            long[] values = valuesLong();
            byteBuffer = ByteBuffer.allocate(values.length * Long.BYTES);
            byteBuffer.asLongBuffer().put(values);
        } else if (this.valueType.isFloat()) {
            float[] values = valuesFloat();
            byteBuffer = ByteBuffer.allocate(values.length * Float.BYTES);
            byteBuffer.asFloatBuffer().put(values);
        } else if (this.valueType.isDouble()) {
            double[] values = valuesDouble();
            byteBuffer = ByteBuffer.allocate(values.length * Double.BYTES);
            byteBuffer.asDoubleBuffer().put(values);
        } else {
            byteBuffer = null;
        }

        // The rewind matters for the byte branch, whose put advances the position; the typed views
        // leave the buffer's own position at 0.
        if (byteBuffer != null) {
            byteBuffer.rewind();
        }

        return byteBuffer;
    }

    /**
     * Interleaves each pair as an 8-byte index followed by its value at the type's width, so each
     * record is pairSizeBytes() long. Pairs flagged as no-value are written with the type's own
     * no-value marker rather than a converted value.
     */
    public ByteBuffer indicesValuesByteBuffer() {
        int numberPairs = this.indexValuePairs.size();
        ByteBuffer byteBuffer = ByteBuffer.allocate(numberPairs * pairSizeBytes());
        for (int i = 0; i < numberPairs; i++) {
            IndexValuePair indexValuePair = this.indexValuePairs.get(i);
            long index = indexValuePair.getIndex();
            byteBuffer.putLong(index);
            if (this.valueType.isByte()) {
                byte value = indexValuePair.isNoValueAvailable() ? NoValueAvailable.byteNoValueAvailable() : indexValuePair.getValueAsByte();
                byteBuffer.put(value);
            } else if (this.valueType.isShort()) {
                short value = indexValuePair.isNoValueAvailable() ? NoValueAvailable.shortNoValueAvailable() : indexValuePair.getValueAsShort();
                byteBuffer.putShort(value);
            } else if (this.valueType.isInt()) {
                int value = indexValuePair.isNoValueAvailable() ? NoValueAvailable.intNoValueAvailable() : indexValuePair.getValueAsInt();
                byteBuffer.putInt(value);
            } else if (this.valueType.isLong()) {
                long value = indexValuePair.isNoValueAvailable() ? NoValueAvailable.longNoValueAvailable() : indexValuePair.getValueAsLong();
                byteBuffer.putLong(value);
            } else if (this.valueType.isFloat()) {
                float value = indexValuePair.isNoValueAvailable() ? NoValueAvailable.floatNoValueAvailable() : indexValuePair.getValueAsFloat();
                byteBuffer.putFloat(value);
            } else if (this.valueType.isDouble()) {
                double value = indexValuePair.isNoValueAvailable() ? NoValueAvailable.doubleNoValueAvailable() : indexValuePair.getValueAsDouble();
                byteBuffer.putDouble(value);
            }
        }
        byteBuffer.rewind();
        return byteBuffer;
    }

    /**
     * Record size for indicesValuesByteBuffer: Long.BYTES plus the value width the type reports.
     */
    public int pairSizeBytes() {
        return Long.BYTES + this.valueType.dataSizeBytes();
    }

    /**
     * Minimum and maximum over the stored pair values, skipping each value that the type-specific
     * isNAV recognises. The seeds are the largest double and its negative, so with no pairs, or
     * only no-value ones, those seeds come back unchanged.
     */
    public DoubleMinMax minMax() {
        DoubleMinMax minMax = new DoubleMinMax(Double.MAX_VALUE, - Double.MAX_VALUE);

        for (IndexValuePair indexValuePair : this.indexValuePairs) {
            // Each value is read at the declared type and tested with the matching isNAV overload
            // before it updates the min/max.
            if (this.valueType.isByte()) {
                if (! NoValueAvailable.isNAV(indexValuePair.getValueAsByte())) {
                    minMax.updateMinMax(indexValuePair.getValueAsByte());
                }
            } else if (this.valueType.isShort()) {
                if (! NoValueAvailable.isNAV(indexValuePair.getValueAsShort())) {
                    minMax.updateMinMax(indexValuePair.getValueAsShort());
                }
            } else if (this.valueType.isInt()) {
                if (! NoValueAvailable.isNAV(indexValuePair.getValueAsInt())) {
                    minMax.updateMinMax(indexValuePair.getValueAsInt());
                }
            } else if (this.valueType.isLong()) {
                if (! NoValueAvailable.isNAV(indexValuePair.getValueAsLong())) {
                    minMax.updateMinMax(indexValuePair.getValueAsLong());
                }
            } else if (this.valueType.isFloat()) {
                if (! NoValueAvailable.isNAV(indexValuePair.getValueAsFloat())) {
                    minMax.updateMinMax(indexValuePair.getValueAsFloat());
                }
            } else if (this.valueType.isDouble()) {
                if (! NoValueAvailable.isNAV(indexValuePair.getValueAsDouble())) {
                    minMax.updateMinMax(indexValuePair.getValueAsDouble());
                }
            }
        }

        return minMax;
    }
}
