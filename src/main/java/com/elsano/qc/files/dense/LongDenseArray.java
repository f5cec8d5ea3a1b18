package com.elsano.qc.files.dense;

import com.elsano.qc.utils.DataType;

/**
 * Holds long values in a fixed-size backing array. Only getLongArray and isLongArray give a
 * non-null or true result, so callers test the isXArray flags before taking an array.
 */
public class LongDenseArray extends DenseArray
{
    private long[] values;

    /**
     * ctor
     */
    public LongDenseArray()
    {
        super(DataType.LONG);
        this.values = null;
        // -1 in the inherited count marks that no values have been set. This constructor leaves
        // the backing array null, so getValue, getMaxNumberValues and setValues throw
        // NullPointerException until setMaxNumberValues allocates one.
        this.numberValues = -1;
    }

    /**
     * ctor with max number of values for this array
     *
     * @param maxNumberValues : max number of values for this array
     */
    public LongDenseArray(int maxNumberValues)
    {
        super(DataType.LONG);
        this.values = new long[maxNumberValues];
        this.numberValues = -1;
    }

    /**
     * give the indexed value
     *
     * @param valueIndex index for which to give the value
     * @return the value at the given index
     */
    public long getValue(int valueIndex)
    {
        return this.values[valueIndex];
    }

    /**
     * give the actual backing array for the values
     *
     * @return the backing array for the array's values
     */
    public long[] getValues()
    {
        // The backing array itself, so writes through it change this object. Its length is the
        // capacity, not the count of values set.
        return this.values;
    }

    /**
     * set the value from the given value and set the number of values in the array
     *
     * @param values    : new values for the array
     * @param numValues : number of values in the given array
     */
    public void setValues(long[] values, int numValues)
    {
        this.setValues(values, 0, numValues);
    }

    /**
     * set the values from the given value array, offset by the given offset in the new array
     *
     * @param values    : new values for the array
     * @param offset    : offset into the given array
     * @param numValues : number of values to add from the given values array
     */
    public void setValues(long[] values, int offset, int numValues)
    {
        // Copies numValues source elements from index offset into the backing array from index
        // 0, then records numValues as the count. A count larger than the backing array throws
        // ArrayIndexOutOfBoundsException.
        int j = 0;
        for (int i = offset; j < numValues; i++)
        {
            this.values[j] = values[i];
            j++;
        }
        this.numberValues = numValues;
    }


    /**
     * give the length of the internal array of values
     *
     * @return the length of the internal array of values
     */
    public int getMaxNumberValues()
    {
        return this.values.length;
    }

    /**
     * set the length of the internal array of values
     *
     * @param maxNumberValues : max number values in the backing dense array
     */
    public void setMaxNumberValues(int maxNumberValues)
    {
        // Discards any held values and resets the count to -1.
        this.values = new long[maxNumberValues];
        this.numberValues = -1;
    }


    // DenseArray methods
    public boolean isByteArray()
    {
        return false;
    }

    public boolean isShortArray()
    {
        return false;
    }

    public boolean isIntArray()
    {
        return false;
    }

    public boolean isLongArray()
    {
        return true;
    }

    public boolean isFloatArray()
    {
        return false;
    }

    public boolean isDoubleArray()
    {
        return false;
    }

    public byte[] getByteArray()
    {

        return null;
    }

    public short[] getShortArray()
    {
        return null;
    }

    public int[] getIntArray()
    {
        return null;
    }

    public long[] getLongArray()
    {
        return this.values;
    }

    public float[] getFloatArray()
    {
        return null;
    }

    public double[] getDoubleArray()
    {
        return null;
    }
}
