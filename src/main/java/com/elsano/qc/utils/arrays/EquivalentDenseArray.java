/*
 * Expands a SparseArray, whose pairs sit at scattered long indices, into a double array with one
 * slot per index from the first pair's index onward, filling gaps either by holding a neighbour's
 * value or by interpolating between neighbours. The constructor builds a table from dense position
 * to sparse index, with -1 for gaps, and an array of the pairs' indices; convert then walks the
 * dense positions and fills denseArray, which getDenseArray exposes. Dense position i stands for
 * sparse index sparseMinIndex() + i, and valueAsDouble carries no-value markers through as the
 * double marker.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.util.Arrays;
import java.util.List;

/**
 * Returns the intermediate values for any missing sparse array indices.
 */
public class EquivalentDenseArray
{
    private final SparseArray sparseArray;
    private final IntermediateValueType intermediateValueType;
    /**
     * Indexed by dense position: the sparse index of the pair that lands there, or -1 where none
     * does; pairs at 10, 12 and 15 with six dense values give [10, -1, 12, -1, -1, 15].
     */
    private final long[] sparseArrayIndices;
    /**
     * Indices of all pairs in list order, filled as a side effect of sparseArrayIndices() and
     * passed to the SparseArray lookups.
     */
    private long[] indices;
    /**
     * Null until convert runs; each convert allocates a new array.
     */
    private double[] denseArray;

    public EquivalentDenseArray(final SparseArray sparseArray,
                                final IntermediateValueType intermediateValueType)
    {
        this.sparseArray = sparseArray;
        this.intermediateValueType = intermediateValueType;
        // Has to run in the constructor because it also fills indices, which convert passes to
        // every lookup.
        this.sparseArrayIndices = sparseArrayIndices();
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
        final long numberDenseValues = sparseArray.numberDenseValues();
        denseArray = new double[(int) numberDenseValues];

        // With no pairs every slot stays 0.0.
        if (numberSparseValues == 0)
            return;

        // A single pair sets slot 0 only, and the remaining slots stay 0.0.
        if (numberSparseValues == 1)
        {
            denseArray[0] = valueAsDouble(sparseArray.getFirst());
        }
        else if (intermediateValueType == IntermediateValueType.VALUE)
            convert_value();
        else convert_interpolated();
    }

    private void convert_value()
    {
        final int numberDenseValues = (int) sparseArray.numberDenseValues();
        long sparseArrayIndex;

        // -1 below since we are starting at 0 and the last value of a java array having N values is N-1.
        for (int i = 0; i < numberDenseValues - 1; ++i)
        {
            // A dense position that has a pair takes that pair's value; a gap takes the pair
            // getLeft returns for its sparse index, or the first pair when getLeft finds none.
            if (sparseArrayIndices[i] != -1)
                denseArray[i] = valueAsDouble(sparseArray.get(indices, sparseArrayIndices[i]));
            else
            {
                sparseArrayIndex = sparseArrayIndex(i);
                final IndexValuePair left = sparseArray.getLeft(indices, sparseArrayIndex);
                if (left == null)
                {
                    // Below the sparse array's first index, so go with the first sparse array value.
                    denseArray[i] = valueAsDouble(sparseArray.getFirst());
                }
                else
                {
                    denseArray[i] = valueAsDouble(left);
                }
            }
        }

        // The last slot is set outside the loop, always from the last pair.
        denseArray[numberDenseValues - 1] = valueAsDouble(sparseArray.getLast());
    }

    private void convert_interpolated()
    {
        double t;
        double value;
        final long numberDenseValues = sparseArray.numberDenseValues();
        long sparseArrayIndex;

        for (int i = 0; i < numberDenseValues; ++i)
        {
            // Positions that have a pair copy it, and a missing first or last slot takes the first
            // or last pair's value.
            if (sparseArrayIndices[i] != -1)
            {
                denseArray[i] = valueAsDouble(sparseArray.get(indices, sparseArrayIndices[i]));
            }
            else if (i == 0)
            {
                denseArray[i] = valueAsDouble(sparseArray.getFirst());
            }
            else if (i == numberDenseValues - 1)
            {
                denseArray[i] = valueAsDouble(sparseArray.getLast());
            }
            else
            {
                sparseArrayIndex = sparseArrayIndex(i);
                final IndexValuePair left = sparseArray.getLeft(indices, sparseArrayIndex);
                final IndexValuePair right = sparseArray.getRight(indices, sparseArrayIndex);
                if (left.getIndex() == right.getIndex())
                {
                    // This should not happen!
                    denseArray[i] = valueAsDouble(left);
                }
                else
                {
                    // t is the gap's fraction of the way from the left index to the right one,
                    // e.g. left at 10, right at 14 and index 12 give t = (12 - 10) / (14 - 10) =
                    // 0.5, which goes to lerp with both neighbours' values.
                    t = (double) (sparseArrayIndex - left.getIndex()) / (right.getIndex() - left.getIndex());
                    value = sparseArray.lerp(valueAsDouble(left), valueAsDouble(right), t);
                    denseArray[i] = value;
                }
            }
        }
    }

    private int denseArrayIndex(final long sparseArrayIndex)
    {
        if (sparseArray.isEmpty())
            return -1;
        // Offset from the first pair, e.g. index 15 with the first pair at 10 gives dense position
        // 5; the int cast expects the span to fit in an int.
        return (int) (sparseArrayIndex - sparseMinIndex());
    }

    private long sparseArrayIndex(final int denseArrayIndex)
    {
        if (sparseArray.isEmpty())
            return -1;
        // Inverse of denseArrayIndex.
        return sparseMinIndex() + denseArrayIndex;
    }

    public long numberSparseValues()
    {
        return sparseArray.numberSparseValues();
    }

    public long numberDenseValues()
    {
        return sparseArray.numberDenseValues();
    }

    /**
     * Returns -1 when empty, otherwise the first pair's index, which anchors dense position 0.
     */
    public long sparseMinIndex()
    {
        if (sparseArray.isEmpty())
            return -1;
        return sparseArray.getFirst().getIndex();
    }

    public long sparseMaxIndex()
    {
        if (sparseArray.isEmpty())
            return -1;
        return sparseArray.getLast().getIndex();
    }

    public int denseMinIndex()
    {
        if (sparseArray.isEmpty())
            return -1;
        return 0;
    }

    public int denseMaxIndex()
    {
        if (sparseArray.isEmpty())
            return -1;
        return (int) sparseArray.numberDenseValues() - 1;
    }

    private long[] sparseArrayIndices()
    {
        final List<IndexValuePair> indexValuePairs = sparseArray.getIndexValuePairs();
        final int numberIndexValuePairs = indexValuePairs.size();
        indices = new long[numberIndexValuePairs];
        final int numberDenseValues = (int) sparseArray.numberDenseValues();
        final long[] denseArrayIndices = new long[numberDenseValues];
        Arrays.fill(denseArrayIndices, -1);
        IndexValuePair pair;
        long sparseArrayIndex;
        int denseArrayIndex;
        for (int i = 0; i < numberIndexValuePairs; ++i)
        {
            pair = indexValuePairs.get(i);
            sparseArrayIndex = pair.getIndex();
            indices[i] = sparseArrayIndex;
            denseArrayIndex = denseArrayIndex(sparseArrayIndex);
            // Each pair marks its own dense slot, and positions no pair reaches keep the -1 fill.
            denseArrayIndices[denseArrayIndex] = sparseArrayIndex;
        }

        return denseArrayIndices;
    }

    /**
     * A pair holding its type's no-value marker gives the double no-value marker, so the
     * expansion shows no value there and lerp does not interpolate through it.
     */
    static double valueAsDouble(final IndexValuePair pair)
    {
        return pair.isNoValueAvailable() ? NoValueAvailable.doubleNoValueAvailable() : pair.getValueAsDouble();
    }
}
