/*
 * Holds a change-point encoding of a series: a list of index/value pairs where each pair marks an
 * index whose value differs from the one before it. The ByteBuffer constructors decode one
 * primitive type and record only those changes, seeded with a value carried over from earlier
 * data. Lookups scan the list in order, so they rely on ascending indices. getDenseValuesAsDoubles
 * rebuilds a contiguous range, using optional left-most and right-most pairs set beforehand as
 * anchors outside the stored span and EquivalentDenseArray inside it; the typed getters convert
 * that result, and the remaining methods export indices, values or interleaved pairs as buffers.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Range;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.arrays.ArrayUtilities;
import com.elsano.qc.utils.pairs.DoubleMinMax;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every lookup and export reads the pairs in list order, so indices must stay ascending for
 * getLeft, getRight, indexRange and numberDenseValues to give meaningful answers.
 */
public class SparseArray {

    /**
     * Element type of the stored values; it picks the branch in every typed export and in minMax
     * and cannot change after construction.
     */
    private final DataType valueType;
    /**
     * Either built here or the caller's own list held by reference, so changes made through add,
     * getIndexValuePairs or the caller's reference are all seen by the same list.
     */
    private final List<IndexValuePair> indexValuePairs;

    /**
     * Optional anchor lying before the first stored pair; null until set, in which case dense
     * reads pin the left end at the requested start index with the no-value marker.
     */
    private IndexValuePair leftMostIndexValuePair;
    /**
     * Optional anchor lying after the last stored pair; null until set, in which case dense reads
     * pin the right end at the requested end index with the no-value marker.
     */
    private IndexValuePair rightMostIndexValuePair;

    public SparseArray(DataType valueType) {
        // Starts empty; the capacity of 1000 only avoids early regrowth of the list.
        this.indexValuePairs = new ArrayList<>(1000);
        this.valueType = valueType;
    }

    /**
     * Adopts the given list as is; neither its order nor its contents are checked here.
     */
    public SparseArray(List<IndexValuePair> indexValuePairs, DataType valueType) {
        this.indexValuePairs = indexValuePairs;
        this.valueType = valueType;
    }

    /**
     * Reads every remaining byte and keeps a pair only where a byte differs from its predecessor.
     * lastByteValue seeds the comparison, so a chunk that continues an earlier one does not repeat
     * the carried-over value. Example with exact equality: bytes 5, 5, 7, 7, 2 at
     * startPositionIndex 100 with lastByteValue 5 give pairs (102, 7) and (104, 2).
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, byte lastByteValue) {

        int numBytes = byteBuffer.remaining();
        int valueSize = Byte.BYTES;
        int numValues = numBytes / valueSize;

        byte[] values = new byte[numValues];
        // The bulk get advances the buffer's own position past the bytes read.
        byteBuffer.get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.BYTE;

        byte lastValue = lastByteValue;
        IndexValuePair indexValuePair;

        for (int i = 0; i < values.length; i++) {

            byte value = values[i];
            if (!SparseCompare.eq(value, lastValue)) {
                // The absolute index is the chunk's start plus the offset within it.
                long sIndex = startPositionIndex + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Same change detection as the byte form, on two-byte values; trailing bytes that do not fill
     * a whole short are dropped by the integer division.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, short lastShortValue) {

        int numBytes = byteBuffer.remaining();
        int valueSize = Short.BYTES;
        int numValues = numBytes / valueSize;

        short[] values = new short[numValues];
        // The view starts at the buffer's current position and uses its byte order; reading
        // through it leaves the buffer's own position unchanged.
        byteBuffer.asShortBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.SHORT;

        short lastValue = lastShortValue;
        IndexValuePair indexValuePair;

        for (int i = 0; i < values.length; i++) {

            short value = values[i];
            if (!SparseCompare.eq(value, lastValue, valueType)) {
                long sIndex = startPositionIndex + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Four-byte int form of the same change detection; the view and leftover bytes behave as in
     * the short form.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, int lastIntValue) {

        int numBytes = byteBuffer.remaining();
        int valueSize = Integer.BYTES;
        int numValues = numBytes / valueSize;

        int[] values = new int[numValues];
        byteBuffer.asIntBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.INT;

        int lastValue = lastIntValue;
        IndexValuePair indexValuePair;

        for (int i = 0; i < values.length; i++) {

            int value = values[i];
            if (!SparseCompare.eq(value, lastValue, valueType)) {
                long sIndex = startPositionIndex + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Eight-byte long form of the same change detection; the view and leftover bytes behave as in
     * the short form.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, long lastLongValue) {

        int numBytes = byteBuffer.remaining();
        int valueSize = Long.BYTES;
        int numValues = numBytes / valueSize;

        long[] values = new long[numValues];
        byteBuffer.asLongBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.LONG;

        long lastValue = lastLongValue;
        IndexValuePair indexValuePair;

        for (int i = 0; i < values.length; i++) {

            long value = values[i];
            if (!SparseCompare.eq(value, lastValue, valueType)) {
                long sIndex = startPositionIndex + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Four-byte float form of the same change detection, with equality decided by SparseCompare.eq
     * for the FLOAT type.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, float lastFloatValue) {

        int numBytes = byteBuffer.remaining();
        int valueSize = Float.BYTES;
        int numValues = numBytes / valueSize;

        float[] values = new float[numValues];
        byteBuffer.asFloatBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.FLOAT;

        float lastValue = lastFloatValue;
        IndexValuePair indexValuePair;

        for (int i = 0; i < values.length; i++) {

            float value = values[i];
            if (!SparseCompare.eq(value, lastValue, valueType)) {
                long sIndex = startPositionIndex + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    /**
     * Eight-byte double form of the same change detection, with equality decided by
     * SparseCompare.eq for the DOUBLE type.
     */
    public SparseArray(ByteBuffer byteBuffer, long startPositionIndex, double lastDoubleValue) {

        int numBytes = byteBuffer.remaining();
        int valueSize = Double.BYTES;
        int numValues = numBytes / valueSize;

        double[] values = new double[numValues];
        byteBuffer.asDoubleBuffer().get(values);

        this.indexValuePairs = new ArrayList<>(numValues);
        this.valueType = DataType.DOUBLE;

        double lastValue = lastDoubleValue;
        IndexValuePair indexValuePair;

        for (int i = 0; i < values.length; i++) {

            double value = values[i];
            if (!SparseCompare.eq(value, lastValue, valueType)) {
                long sIndex = startPositionIndex + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                indexValuePairs.add(indexValuePair);
                lastValue = value;
            }
        }
    }

    public IndexValuePair getLeftMostIndexValuePair() {
        return leftMostIndexValuePair;
    }

    /**
     * Setting an anchor changes what getDenseValuesAsDoubles returns for indices outside the
     * stored span.
     */
    public void setLeftMostIndexValuePair(IndexValuePair leftMostIndexValuePair) {
        this.leftMostIndexValuePair = leftMostIndexValuePair;
    }

    public IndexValuePair getRightMostIndexValuePair() {
        return rightMostIndexValuePair;
    }

    public void setRightMostIndexValuePair(IndexValuePair rightMostIndexValuePair) {
        this.rightMostIndexValuePair = rightMostIndexValuePair;
    }

    /**
     * List.getFirst throws NoSuchElementException on an empty list, so callers check isEmpty
     * first, as getLeft and getRight do.
     */
    public IndexValuePair getFirst() {
        return indexValuePairs.getFirst();
    }

    public IndexValuePair getLast() {
        return indexValuePairs.getLast();
    }

    /**
     * Returns the last stored pair strictly before index, or null if there is none. With pairs at
     * 10, 20 and 30: index 10 gives null, 20 gives the pair at 10, 25 gives the pair at 20, and 40
     * gives the pair at 30.
     */
    public IndexValuePair getLeft(long index) {

        if (isEmpty()) {
            return null;
        }

        IndexValuePair first = getFirst();
        IndexValuePair last = getLast();

        if (index <= first.getIndex()) {
            return null;
        } else if (index > last.getIndex()) {
            return last;
        } else {
            // Here index lies above the first pair's index and at or below the last, so the first
            // pair at or beyond it is never at position 0 and i - 1 stays valid.
            for (int i = 0; i < indexValuePairs.size(); i++) {
                IndexValuePair indexValuePair = indexValuePairs.get(i);
                long pairIndex = indexValuePair.getIndex();
                if (pairIndex >= index) {
                    return indexValuePairs.get(i - 1);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first stored pair strictly after index, or null if there is none. With pairs at
     * 10, 20 and 30: 5 gives the pair at 10, 20 gives the pair at 30, and 30 gives null.
     */
    public IndexValuePair getRight(long index) {

        if (isEmpty()) {
            return null;
        }

        IndexValuePair first = getFirst();
        IndexValuePair last = getLast();

        if (index < first.getIndex()) {
            return first;
        } else if (index >= last.getIndex()) {
            return null;
        } else {
            for (IndexValuePair indexValuePair : indexValuePairs) {
                if (indexValuePair.getIndex() > index) {
                    return indexValuePair;
                }
            }
        }

        return null;
    }

    /**
     * Linear scan for an exact match; null when index is not a change point, even if it lies
     * inside the stored span.
     */
    public IndexValuePair get(long index) {

        for (IndexValuePair indexValuePair : indexValuePairs) {
            if (indexValuePair.getIndex() == index) {
                return indexValuePair;
            }
        }

        return null;
    }

    public void add(IndexValuePair indexValuePair) {
        indexValuePairs.add(indexValuePair);
    }

    public List<IndexValuePair> getIndexValuePairs() {
        return indexValuePairs;
    }

    /**
     * Same scan as get, reporting only whether a change point sits exactly at index.
     */
    public boolean isIndex(long index) {
        for (IndexValuePair indexValuePair : indexValuePairs) {
            if (indexValuePair.getIndex() == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses -1 for each missing end: (-1, -1) when empty and (first, -1) with a single pair, so the
     * second bound must be checked before it is used as an index.
     */
    public Range indexRange() {

        Range range;

        if (indexValuePairs.isEmpty()) {
            range = new Range(-1L, -1L);
        } else if (indexValuePairs.size() == 1) {
            range = new Range(indexValuePairs.getFirst().getIndex(), -1L);
        } else {
            range = new Range(indexValuePairs.getFirst().getIndex(), indexValuePairs.getLast().getIndex());
        }

        return range;
    }

    public DataType valueDataType() {
        return valueType;
    }


    public boolean isEmpty() {
        return indexValuePairs.isEmpty();
    }

    public long numberSparseValues() {
        return indexValuePairs.size();
    }

    /**
     * Counts the indices in the inclusive span from the first to the last pair; with pairs at 10
     * and 30 this is 30 - 10 + 1 = 21.
     */
    public long numberDenseValues() {

        long numberValues;

        if (indexValuePairs.isEmpty()) {
            numberValues = 0;
        } else if (indexValuePairs.size() == 1) {
            numberValues = 1;
        } else {
            numberValues = indexValuePairs.getLast().getIndex() - indexValuePairs.getFirst().getIndex() + 1;
        }

        return numberValues;
    }

    /**
     * Falls back to the no-value marker when no left anchor has been set.
     */
    public double getLeftMostValue() {
        if (leftMostIndexValuePair == null) {
            return NoValueAvailable.doubleNoValueAvailable();
        } else {
            return leftMostIndexValuePair.getValueAsDouble();
        }
    }

    public double getRightMostValue() {
        if (rightMostIndexValuePair == null) {
            return NoValueAvailable.doubleNoValueAvailable();
        } else {
            return rightMostIndexValuePair.getValueAsDouble();
        }
    }

    /**
     * Each typed variant builds the doubles first and hands ArrayUtilities both the target type's
     * no-value marker and the double one for the narrowing.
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
     * Returns one value for each index from startIndex to endIndex inclusive, so 5..9 gives five
     * values. Inside the stored span values come from EquivalentDenseArray; outside it they are an
     * anchor or edge value in VALUE mode and otherwise linear interpolation toward the left-most
     * or right-most anchor. The length is cast to int, so endIndex must not precede startIndex and
     * the span must fit in an array.
     */
    public double[] getDenseValuesAsDoubles(long startIndex, long endIndex, IntermediateValueType intermediateValueType) {

        int numberValues = (int) (endIndex - startIndex + 1);
        double[] values = new double[numberValues];
        long leftMostIndex;
        double leftMostValue;

        // Without a left anchor, interpolation on the left starts from the no-value marker at
        // startIndex.
        if (leftMostIndexValuePair == null) {
            leftMostIndex = startIndex;
            leftMostValue = getLeftMostValue();
        } else {
            leftMostIndex = leftMostIndexValuePair.getIndex();
            leftMostValue = leftMostIndexValuePair.getValueAsDouble();
        }

        long rightMostIndex;
        double rightMostValue;

        if (rightMostIndexValuePair == null) {
            rightMostIndex = endIndex;
            rightMostValue = getRightMostValue();
        } else {
            rightMostIndex = rightMostIndexValuePair.getIndex();
            rightMostValue = rightMostIndexValuePair.getValueAsDouble();
        }

        long numberSparseValues = numberSparseValues();

        // With no stored pairs, only the anchors define the range.
        if (numberSparseValues == 0) {
            if (intermediateValueType == IntermediateValueType.VALUE) {
                Arrays.fill(values, leftMostValue);
            } else {

                // Both anchor segments are evaluated at the range ends and the array is filled
                // linearly between them. Example with anchors (0, 0) and (100, 100) and range
                // 10..20: t is 0.1 and 0.2, giving 10 and 20, then 10, 11, ..., 20.
                double indexInterval = rightMostIndex - leftMostIndex;

                double tStartIndex = (startIndex - leftMostIndex) / indexInterval;
                double tEndIndex = (endIndex - leftMostIndex) / indexInterval;

                double startIndexValue = lerp(leftMostValue, rightMostValue, tStartIndex);
                double endIndexValue = lerp(leftMostValue, rightMostValue, tEndIndex);
                ArrayUtilities.fillInterpolated(values, startIndexValue, endIndexValue);
            }

            return values;
        }

        IndexValuePair first = getFirst();
        long firstIndex = first.getIndex();
        double firstValue = first.getValueAsDouble();

        IndexValuePair last = getLast();
        long lastIndex = last.getIndex();
        double lastValue = last.getValueAsDouble();

        /*
         * Check if only one value is known.
         */
        if (numberSparseValues == 1) {

            // first and last are the same pair here; startIndexValue is the left segment (left
            // anchor to the pair) at startIndex, and endIndexValue is the right segment (pair to
            // right anchor) at endIndex.
            double indexInterval;
            double t;

            indexInterval = firstIndex - leftMostIndex;
            t = (startIndex - leftMostIndex) / indexInterval;
            double startIndexValue = lerp(leftMostValue, firstValue, t);

            indexInterval = rightMostIndex - firstIndex;
            t = (endIndex - lastIndex) / indexInterval;
            double endIndexValue = lerp(lastValue, rightMostValue, t);

            // Range begins on the pair: VALUE repeats its value, otherwise values run linearly
            // from startIndexValue to endIndexValue across the whole range.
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
                // Range ends on the pair: VALUE keeps the left anchor value up to it and puts the
                // pair's value in the last slot.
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
                // Range straddles the pair or lies wholly on one side: indices before it take the
                // left anchor value or a lerp from startIndexValue to the pair, the pair's index
                // takes its value, and later ones hold it or lerp toward endIndexValue. VALUE
                // example with left anchor value 1, pair (12, 5), range 10..14: 1, 1, 5, 5, 5.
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
                            value = first.getValueAsDouble();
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

        // With two or more pairs, a range wholly before the first pair takes the left anchor value
        // and one wholly after the last pair repeats the last value, in either mode.
        if (startIndex < firstIndex && endIndex < firstIndex) {
            Arrays.fill(values, leftMostValue);
            return values;
        } else if (startIndex > lastIndex && endIndex > lastIndex) {
            Arrays.fill(values, last.getValueAsDouble());
            return values;
        } else {

            // The equivalent dense array is read by offset from firstIndex and is returned whole
            // when the range matches the stored span exactly; it is rebuilt on every call that
            // reaches here.
            EquivalentDenseArray equivalentDenseArray = new EquivalentDenseArray(this, intermediateValueType);
            equivalentDenseArray.convert();

            double[] valuesEquivalent = equivalentDenseArray.getDenseArray();

            if (startIndex == firstIndex && endIndex == lastIndex) {
                return valuesEquivalent;
            } else if (startIndex >= firstIndex && endIndex <= lastIndex) {

                for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {
                    long sparseArrayIndex = startIndex + valuesIndex;
                    int valuesEquivalentIndex = (int) (sparseArrayIndex - firstIndex);
                    double value = valuesEquivalent[valuesEquivalentIndex];
                    values[valuesIndex] = value;
                }
                return values;
            } else if (startIndex < firstIndex && endIndex > lastIndex) {

                // Range reaches past both ends of the span: outside VALUE mode, indices before
                // firstIndex run from the left segment's value at startIndex up to the first
                // value, and those after lastIndex run from the last value to the right segment's
                // value at endIndex.
                for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {

                    long sparseArrayIndex = startIndex + valuesIndex;

                    double value;

                    if (sparseArrayIndex < firstIndex) {
                        if (intermediateValueType == IntermediateValueType.VALUE) {
                            value = leftMostValue;
                        } else {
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
            } else if (startIndex < firstIndex && endIndex >= firstIndex) {

                // Range starts before the span and ends inside it: the left part is extended as in
                // the covering case and the rest is sliced.
                for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {

                    long sparseArrayIndex = startIndex + valuesIndex;

                    double value;

                    if (sparseArrayIndex < firstIndex) {
                        if (intermediateValueType == IntermediateValueType.VALUE) {
                            value = leftMostValue;
                        } else {
                            double indexInterval = firstIndex - leftMostIndex;
                            double t = (startIndex - leftMostIndex) / indexInterval;
                            double startIndexValue = lerp(leftMostValue, firstValue, t);
                            double interval = firstIndex - startIndex;
                            t = (sparseArrayIndex - startIndex) / interval;
                            value = lerp(startIndexValue, firstValue, t);
                        }
                    } else {
                        int valuesEquivalentIndex = (int) (sparseArrayIndex - firstIndex);
                        value = valuesEquivalent[valuesEquivalentIndex];
                    }

                    values[valuesIndex] = value;
                }
                return values;
            } else if (startIndex >= firstIndex && startIndex <= lastIndex) {

                // Range starts inside the span and runs past lastIndex: slice, then hold the last
                // value or extend toward the right anchor.
                for (int valuesIndex = 0; valuesIndex < numberValues; valuesIndex++) {

                    long sparseArrayIndex = startIndex + valuesIndex;

                    double value;
                    if (sparseArrayIndex > lastIndex) {
                        if (intermediateValueType == IntermediateValueType.VALUE) {
                            value = last.getValueAsDouble();
                        } else {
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
            } else {
                // Reached only when no earlier case matches; the array is returned as allocated,
                // all zeros.
                return values;
            }
        }
    }

    /**
     * Clamps first: t judged at or below 0 by Utilities.lteq with tolerance 0.001 gives v0, and t
     * at or above 1 by gteq gives v1, whatever their finiteness. Between them, a non-finite v0
     * gives the no-value marker, a non-finite v1 alone gives v0, and only two finite ends are
     * blended by Utilities.lerp. Example: v0 2, v1 infinite, t 0.5 gives 2.
     */
    public double lerp(double v0, double v1, double t) {

        if (Utilities.lteq(t, 0.0d, .001d)) {
            return v0;
        } else if (Utilities.gteq(t, 1.0d, .001d)) {
            return v1;
        } else {

            double nav = NoValueAvailable.doubleNoValueAvailable();

            boolean v0Finite = Double.isFinite(v0);
            boolean v1Finite = Double.isFinite(v1);

            double interpolatedValue;

            if (!v0Finite && !v1Finite) {
                interpolatedValue = nav;
            } else if (v0Finite && !v1Finite) {
                interpolatedValue = v0;
            } else if (!v0Finite && v1Finite) {
                interpolatedValue = nav;
            } else {
                interpolatedValue = Utilities.lerp(v0, v1, t);
            }

            return interpolatedValue;
        }
    }

    private int sparseIndexToArrayIndex(long index, long startIndex) {
        return (int) (index - startIndex);
    }

    /**
     * Writes the dense range into byteBuffer from its position, in the stored value type and that
     * buffer's byte order, then rewinds to position 0. Returns the bytes written, or -1 for a type
     * outside the six branches. The buffer needs room for the whole range, otherwise put throws
     * BufferOverflowException.
     */
    public int getDenseValuesAsBuffer(long startIndex, long endIndex, IntermediateValueType intermediateValueType, ByteBuffer byteBuffer) {

        int numBytesRead;

        if (valueType.isByte()) {
            byte[] bytes = getDenseValuesAsBytes(startIndex, endIndex, intermediateValueType);
            byteBuffer.put(bytes);
            // The byte path advances the buffer's position while the view paths do not; rewind
            // leaves both at 0.
            byteBuffer.rewind();
            numBytesRead = bytes.length * Byte.BYTES;
        } else if (valueType.isShort()) {
            short[] shorts = getDenseValuesAsShorts(startIndex, endIndex, intermediateValueType);
            byteBuffer.asShortBuffer().put(shorts);
            byteBuffer.rewind();
            numBytesRead = shorts.length * Short.BYTES;
        } else if (valueType.isInt()) {
            int[] ints = getDenseValuesAsInts(startIndex, endIndex, intermediateValueType);
            byteBuffer.asIntBuffer().put(ints);
            byteBuffer.rewind();
            numBytesRead = ints.length * Integer.BYTES;
        } else if (valueType.isLong()) {
            long[] longs = getDenseValuesAsLongs(startIndex, endIndex, intermediateValueType);
            byteBuffer.asLongBuffer().put(longs);
            byteBuffer.rewind();
            numBytesRead = longs.length * Long.BYTES;
        } else if (valueType.isFloat()) {
            float[] floats = getDenseValuesAsFloats(startIndex, endIndex, intermediateValueType);
            byteBuffer.asFloatBuffer().put(floats);
            byteBuffer.rewind();
            numBytesRead = floats.length * Float.BYTES;
        } else if (valueType.isDouble()) {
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
     * Indices in list order, one for each pair.
     */
    public long[] indices() {

        long[] indices = new long[indexValuePairs.size()];

        for (int i = 0; i < indexValuePairs.size(); i++) {
            indices[i] = indexValuePairs.get(i).getIndex();
        }

        return indices;
    }

    public byte[] valuesByte() {

        byte[] values = new byte[indexValuePairs.size()];

        for (int i = 0; i < indexValuePairs.size(); i++) {
            values[i] = indexValuePairs.get(i).getValueAsByte();
        }

        return values;
    }

    public short[] valuesShort() {

        short[] values = new short[indexValuePairs.size()];

        for (int i = 0; i < indexValuePairs.size(); i++) {
            values[i] = indexValuePairs.get(i).getValueAsShort();
        }

        return values;
    }

    public int[] valuesInt() {

        int[] values = new int[indexValuePairs.size()];

        for (int i = 0; i < indexValuePairs.size(); i++) {
            values[i] = indexValuePairs.get(i).getValueAsInt();
        }

        return values;
    }

    public long[] valuesLong() {

        long[] values = new long[indexValuePairs.size()];

        for (int i = 0; i < indexValuePairs.size(); i++) {
            values[i] = indexValuePairs.get(i).getValueAsLong();
        }

        return values;
    }

    public float[] valuesFloat() {

        float[] values = new float[indexValuePairs.size()];

        for (int i = 0; i < indexValuePairs.size(); i++) {
            values[i] = indexValuePairs.get(i).getValueAsFloat();
        }

        return values;
    }

    public double[] valuesDouble() {

        double[] values = new double[indexValuePairs.size()];

        for (int i = 0; i < indexValuePairs.size(); i++) {
            values[i] = indexValuePairs.get(i).getValueAsDouble();
        }

        return values;
    }

    /**
     * Eight bytes per index in a new buffer's default big-endian order, rewound so reading starts
     * at 0.
     */
    public ByteBuffer indicesByteBuffer() {

        long[] indices = indices();
        ByteBuffer bBuffer = ByteBuffer.allocate(indices.length * Long.BYTES);
        bBuffer.asLongBuffer().put(indices);
        bBuffer.rewind();

        return bBuffer;
    }

    /**
     * Packs the values alone at the stored type's width, or returns null for a type outside the
     * six branches. It is not rewound: the byte branch leaves the position at the end, the view
     * branches leave it at 0.
     */
    public ByteBuffer valuesByteBuffer() {

        ByteBuffer byteBuffer;

        if (valueType.isByte()) {
            byte[] values = valuesByte();
            byteBuffer = ByteBuffer.allocate(values.length * Byte.BYTES);
            byteBuffer.put(values);
        } else if (valueType.isShort()) {
            short[] values = valuesShort();
            byteBuffer = ByteBuffer.allocate(values.length * Short.BYTES);
            byteBuffer.asShortBuffer().put(values);
        } else if (valueType.isInt()) {
            int[] values = valuesInt();
            byteBuffer = ByteBuffer.allocate(values.length * Integer.BYTES);
            byteBuffer.asIntBuffer().put(values);
        } else if (valueType.isLong()) {
            long[] values = valuesLong();
            byteBuffer = ByteBuffer.allocate(values.length * Long.BYTES);
            byteBuffer.asLongBuffer().put(values);
        } else if (valueType.isFloat()) {
            float[] values = valuesFloat();
            byteBuffer = ByteBuffer.allocate(values.length * Float.BYTES);
            byteBuffer.asFloatBuffer().put(values);
        } else if (valueType.isDouble()) {
            double[] values = valuesDouble();
            byteBuffer = ByteBuffer.allocate(values.length * Double.BYTES);
            byteBuffer.asDoubleBuffer().put(values);
        } else {
            byteBuffer = null;
        }

        return byteBuffer;
    }

    /**
     * Bytes per serialised pair: an eight-byte index plus the value's width, so a four-byte value
     * type gives 12.
     */
    public int pairSizeBytes() {
        return Long.BYTES + valueType.dataSizeBytes();
    }

    /**
     * Writes index then value for each pair into a big-endian buffer sized from pairSizeBytes,
     * then rewinds it. Example with one SHORT pair (3, 7): eight bytes holding 3 followed by two
     * bytes holding 7.
     */
    public ByteBuffer indicesValuesByteBuffer() {

        int numberPairs = indexValuePairs.size();
        ByteBuffer byteBuffer = ByteBuffer.allocate(numberPairs * pairSizeBytes());

        for (int i = 0; i < numberPairs; i++) {

            IndexValuePair indexValuePair = indexValuePairs.get(i);

            long index = indexValuePair.getIndex();
            byteBuffer.putLong(index);

            if (valueType.isByte()) {
                byte value = indexValuePair.getValueAsByte();
                byteBuffer.put(value);
            } else if (valueType.isShort()) {
                short value = indexValuePair.getValueAsShort();
                byteBuffer.putShort(value);
            } else if (valueType.isInt()) {
                int value = indexValuePair.getValueAsInt();
                byteBuffer.putInt(value);
            } else if (valueType.isLong()) {
                long value = indexValuePair.getValueAsLong();
                byteBuffer.putLong(value);
            } else if (valueType.isFloat()) {
                float value = indexValuePair.getValueAsFloat();
                byteBuffer.putFloat(value);
            } else if (valueType.isDouble()) {
                double value = indexValuePair.getValueAsDouble();
                byteBuffer.putDouble(value);
            }
        }

        byteBuffer.rewind();
        return byteBuffer;
    }

    /**
     * Seeds min with Double.MAX_VALUE and max with -Double.MAX_VALUE, so an empty array or one
     * holding only no-value markers returns min above max. Values equal to their type's no-value
     * marker are skipped.
     */
    public DoubleMinMax minMax() {

        DoubleMinMax minMax = new DoubleMinMax(Double.MAX_VALUE, -Double.MAX_VALUE);

        for (IndexValuePair indexValuePair : indexValuePairs) {

            if (valueType.isByte()) {
                if (!NoValueAvailable.isNAV(indexValuePair.getValueAsByte())) {
                    minMax.updateMinMax(indexValuePair.getValueAsByte());
                }
            } else if (valueType.isShort()) {
                if (!NoValueAvailable.isNAV(indexValuePair.getValueAsShort())) {
                    minMax.updateMinMax(indexValuePair.getValueAsShort());
                }
            } else if (valueType.isInt()) {
                if (!NoValueAvailable.isNAV(indexValuePair.getValueAsInt())) {
                    minMax.updateMinMax(indexValuePair.getValueAsInt());
                }
            } else if (valueType.isLong()) {
                if (!NoValueAvailable.isNAV(indexValuePair.getValueAsLong())) {
                    minMax.updateMinMax(indexValuePair.getValueAsLong());
                }
            } else if (valueType.isFloat()) {
                if (!NoValueAvailable.isNAV(indexValuePair.getValueAsFloat())) {
                    minMax.updateMinMax(indexValuePair.getValueAsFloat());
                }
            } else if (valueType.isDouble()) {
                if (!NoValueAvailable.isNAV(indexValuePair.getValueAsDouble())) {
                    minMax.updateMinMax(indexValuePair.getValueAsDouble());
                }
            }
        }

        return minMax;
    }
}
