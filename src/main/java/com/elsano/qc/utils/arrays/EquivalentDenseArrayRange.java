/*
 * Builds a double array for a caller-chosen inclusive range of sparse indices from a SparseArray,
 * filling each position by holding a pair's value or by interpolating between two pairs. The
 * constructor allocates the output and takes the pairs' indices once; convert then maps each dense
 * position d to sparse index start + d and finds the neighbouring pairs by binary search over
 * those indices. It shares EquivalentDenseArray.valueAsDouble, so no-value markers come through as
 * the double marker.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.BinarySearchUtilities;

import java.util.Arrays;

/**
 * Returns the intermediate values for any missing sparse array indices in a specified range.
 */
public class EquivalentDenseArrayRange
{
    private final SparseArray sparseArray;
    private final IntermediateValueType intermediateValueType;
    private final long sparseArrayStartIndex;
    private final long sparseArrayEndIndex;
    private final int numberDenseValues;
    private final double[] denseArray;
    private final long[] sparseArrayIndices;

    public EquivalentDenseArrayRange(final SparseArray sparseArray,
                                     final IntermediateValueType intermediateValueType,
                                     final long sparseArrayStartIndex,
                                     final long sparseArrayEndIndex)
    {
        this.sparseArray = sparseArray;
        this.intermediateValueType = intermediateValueType;
        this.sparseArrayStartIndex = sparseArrayStartIndex;
        this.sparseArrayEndIndex = sparseArrayEndIndex;
        // The range is inclusive, e.g. start 5 and end 9 give 9 - 5 + 1 = 5 slots; the int cast
        // expects the range to fit in an int.
        this.numberDenseValues = (int) (sparseArrayEndIndex - sparseArrayStartIndex + 1);
        // Allocated once here, so every convert writes into this same array.
        this.denseArray = new double[numberDenseValues];
        // Taken once here and searched for every position in convert.
        this.sparseArrayIndices = sparseArray.indices();
    }

    public SparseArray getSparseArray()
    {
        return sparseArray;
    }

    public double[] getDenseArray()
    {
        return denseArray;
    }

    public void convert()
    {
        final long numberSparseValues = sparseArray.numberSparseValues();

        // With no pairs the array is left as it is, all 0.0 on first use.
        if (numberSparseValues == 0)
            return;

        if (numberSparseValues == 1)
        {
            // With a single pair, every position takes its value.
            Arrays.fill(denseArray, EquivalentDenseArray.valueAsDouble(sparseArray.getFirst()));
        }
        else if (intermediateValueType == IntermediateValueType.VALUE)
            convert_value();
        else convert_interpolated();
    }

    private void convert_value()
    {
        int sparseArrayIndex;
        long sparseIndex;

        for (int denseIndex = 0; denseIndex < numberDenseValues; ++denseIndex)
        {
            sparseIndex = sparseArrayStartIndex + denseIndex;
            // Each position takes the pair at the list position that binarySearch_leftmost returns
            // for its sparse index.
            sparseArrayIndex = BinarySearchUtilities.binarySearch_leftmost(sparseArrayIndices, sparseIndex);
            denseArray[denseIndex] = EquivalentDenseArray.valueAsDouble(sparseArray.getIndexValuePairs().get(sparseArrayIndex));
        }
    }

    private void convert_interpolated()
    {
        double t;
        double value;
        int sparseArrayLeftIndex;
        int sparseArrayRightIndex;
        double sparseArrayLeftValue;
        double sparseArrayRightValue;
        long sparseIndex;

        for (int denseIndex = 0; denseIndex < numberDenseValues; ++denseIndex)
        {
            sparseIndex = sparseArrayStartIndex + denseIndex;
            sparseArrayLeftIndex = BinarySearchUtilities.binarySearch_leftmost(sparseArrayIndices, sparseIndex);
            sparseArrayRightIndex = BinarySearchUtilities.binarySearch_rightmost(sparseArrayIndices, sparseIndex);
            sparseArrayLeftValue = EquivalentDenseArray.valueAsDouble(sparseArray.getIndexValuePairs().get(sparseArrayLeftIndex));
            sparseArrayRightValue = EquivalentDenseArray.valueAsDouble(sparseArray.getIndexValuePairs().get(sparseArrayRightIndex));

            // The first slot takes the left search result and the last slot the right one, without
            // interpolating.
            if (denseIndex == 0)
            {
                denseArray[denseIndex] = sparseArrayLeftValue;
            }
            else if (denseIndex == numberDenseValues - 1)
            {
                denseArray[denseIndex] = sparseArrayRightValue;
            }
            else
            {
                if (sparseArrayLeftIndex == sparseArrayRightIndex)
                {
                    // This should not happen!
                    denseArray[denseIndex] = sparseArrayLeftValue;
                }
                else
                {
                    // t is how far the sparse index lies between the two pairs' indices, e.g.
                    // pairs at 10 and 14 with index 11 give t = (11 - 10) / (14 - 10) = 0.25.
                    t = (double) (sparseIndex - sparseArrayIndices[sparseArrayLeftIndex]) / (sparseArrayIndices[sparseArrayRightIndex] - sparseArrayIndices[sparseArrayLeftIndex]);
                    value = sparseArray.lerp(sparseArrayLeftValue, sparseArrayRightValue, t);
                    denseArray[denseIndex] = value;
                }
            }
        }
    }
}
