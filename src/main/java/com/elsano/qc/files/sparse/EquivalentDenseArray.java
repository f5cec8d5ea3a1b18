/*
 * Expands a sparse array of index-value pairs into a double array in which dense slot i stands for
 * sparse index first + i, where first is the first pair's index. convert fills denseArray and uses
 * intermediateValueType to choose between holding the left neighbour's value across gaps and
 * interpolating between the two neighbours. getDenseArray returns null until convert has run.
 * sparseArrayIndices marks which dense slots have an exact pair, and the two index-mapping helpers
 * translate between the numberings.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.pairs.IndexValuePair;

import java.util.Arrays;

/**
 * Given an ordered set of IndexValuePairs which represent a sparse array, generate the equivalent DenseArray
 * (Interpolate to generate gaps)
 *
 */
public class EquivalentDenseArray {

    private final SparseArray sparseArray;
    /**
     * Built by convert, with length sparseArray.numberDenseValues().
     */
    private double[] denseArray;
    private final IntermediateValueType intermediateValueType;

    public EquivalentDenseArray(SparseArray sparseArray, IntermediateValueType intermediateValueType) {
        this.sparseArray = sparseArray;
        this.intermediateValueType = intermediateValueType;
    }

    public SparseArray getSparseArray() {
        return sparseArray;
    }

    public double[] getDenseArray() {
        return denseArray;
    }

    public void convert() {
        long numberSparseValues = sparseArray.numberSparseValues();
        long numberDenseValues = sparseArray.numberDenseValues();
        denseArray = new double[(int) numberDenseValues];
        // An empty sparse array leaves every slot at 0.0, and a single pair sets only slot 0.
        if (numberSparseValues == 0L) {
            // Nothing to fill
        } else if (numberSparseValues == 1L) {
            denseArray[0] = sparseArray.getFirst().getValueAsDouble();
        } else if (intermediateValueType == IntermediateValueType.VALUE) {
            convert_value();
        } else {
            convert_interpolated();
        }
    }

    /**
     * Each slot with a pair takes that pair's value. Each gap takes the value of the pair getLeft
     * returns for its sparse index, or the first pair's value when getLeft returns null. The loop
     * stops one slot early because the last slot is set from the last pair after it.
     */
    private void convert_value() {
        long[] sparseArrayIndices = sparseArrayIndices();
        int numberDenseValues = (int) sparseArray.numberDenseValues();
        // 3. For the gaps in the dense array, fill with value of sparse array
        for (int i = 0; i < numberDenseValues - 1; i++) {
            if (sparseArrayIndices[i] != -1L) {
                denseArray[i] = sparseArray.get(sparseArrayIndices[i]).getValueAsDouble();
            } else {
                long sparseArrayIndex = sparseArrayIndex(i);
                // Find the closest index pair
                IndexValuePair left = sparseArray.getLeft(sparseArrayIndex);
                if (left == null) {
                    denseArray[i] = sparseArray.getFirst().getValueAsDouble();
                } else {
                    denseArray[i] = left.getValueAsDouble();
                }
            }
        }
        denseArray[numberDenseValues - 1] = sparseArray.getLast().getValueAsDouble();
    }

    /**
     * Gaps get lerp of the two neighbours' values with fraction t. Gaps in the first or last slot
     * take the first or last pair's value, and neighbours sharing an index give the left value
     * without dividing. Neighbours (10, 2.0) and (14, 6.0) with the slot for index 12 give t = 2 /
     * 4 = 0.5.
     */
    private void convert_interpolated() {
        long[] sparseArrayIndices = sparseArrayIndices();
        long numberDenseValues = sparseArray.numberDenseValues();
        // 3. For the gaps in the dense array, fill with interpolated value
        for (int i = 0; i < numberDenseValues; i++) {
            if (sparseArrayIndices[i] != -1L) {
                denseArray[i] = sparseArray.get(sparseArrayIndices[i]).getValueAsDouble();
            } else {
                // Find the closest sparse array values and lerp
                long sparseArrayIndex = sparseArrayIndex(i);
                IndexValuePair left = sparseArray.getLeft(sparseArrayIndex);
                IndexValuePair right = sparseArray.getRight(sparseArrayIndex);
                if (i == 0) {
                    denseArray[i] = sparseArray.getFirst().getValueAsDouble();
                } else if (i == numberDenseValues-1) {
                    denseArray[i] = sparseArray.getLast().getValueAsDouble();
                } else if (left.getIndex() == right.getIndex()) {
                    denseArray[i] = left.getValueAsDouble();
                } else {
                    double t;
                    t = (sparseArrayIndex - left.getIndex()) / (double)(right.getIndex() - left.getIndex());
                    double value = sparseArray.lerp(left.getValueAsDouble(), right.getValueAsDouble(), t);
                    denseArray[i] = value;
                }
            }
        }
    }

    /** Returns the index in the dense array that a sparse array index maps to */
    private int denseArrayIndex(long sparseArrayIndex) {
        // With a first index of 10, sparse index 12 maps to slot 2; an empty array gives -1.
        if (sparseArray.isEmpty())
            return -1;
        return (int) (sparseArrayIndex - sparseMinIndex());
    }

    /** Returns the index in the sparse array that a dense array index maps to */
    private long sparseArrayIndex(int denseArrayIndex) {
        // Inverse of denseArrayIndex: slot 2 with a first index of 10 gives 12.
        if (sparseArray.isEmpty())
            return -1;
        return sparseMinIndex() + denseArrayIndex;
    }

    public long numberSparseValues() {
        return sparseArray.numberSparseValues();
    }

    public long numberDenseValues() {
        return sparseArray.numberDenseValues();
    }

    public long sparseMinIndex() {
        return sparseArray.isEmpty() ? -1L : sparseArray.getFirst().getIndex();
    }

    public long sparseMaxIndex() {
        return sparseArray.isEmpty() ? -1L : sparseArray.getLast().getIndex();
    }

    public int denseMinIndex() {
        return sparseArray.isEmpty() ? -1 : 0;
    }

    public int denseMaxIndex() {
        return sparseArray.isEmpty() ? -1 : (int) sparseArray.numberDenseValues() - 1;
    }

    /**
     * Returns, for each dense slot, the sparse index of the pair there, or -1 for a gap. Indices
     * 10, 12, 13 give [10, -1, 12, 13]. Each pair's slot must be below numberDenseValues, or the
     * store throws.
     */
    public long[] sparseArrayIndices() {
        int numberDenseValues = (int)sparseArray.numberDenseValues();
        long[] denseArrayIndices = new long[numberDenseValues];
        Arrays.fill(denseArrayIndices, -1L);
        // 1. Obtain an index array for the dense array
        for (IndexValuePair pair : sparseArray.getIndexValuePairs()) {
            long sparseArrayIndex = pair.getIndex();
            int denseArrayIndex = denseArrayIndex(sparseArrayIndex);
            denseArrayIndices[denseArrayIndex] = sparseArrayIndex;
        }
        return denseArrayIndices;
    }

}
