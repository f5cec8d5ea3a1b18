/*
 * Stores byte values in a fixed-capacity buffer within the dense array family. Capacity comes from
 * the sized constructor or setMaxNumberValues, and setValues copies a run into the front of the
 * buffer and records how many are valid. The type queries and typed getters report bytes only and
 * return null for the five other widths.
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.utils.DataType;

public class ByteDenseArray extends DenseArray {

    private byte[] values;

    public ByteDenseArray() {
        super(DataType.BYTE);
        this.values = null;
        // -1 marks that no values are set yet, replacing the base class's 0.
        this.numberValues = -1;
    }

    public ByteDenseArray(int maxNumberValues) {
        super(DataType.BYTE);
        this.values = new byte[maxNumberValues];
        this.numberValues = -1;
    }

    public byte getValue(int valueIndex) {
        return values[valueIndex];
    }

    public byte[] getValues() {
        return values;
    }

    public void setValues(byte[] values, int numValues) {
        setValues(values,0, numValues);
    }

    /**
     * Copies source[offset..offset+numValues-1] into slots 0..numValues-1. For example, offset 2
     * and numValues 3 copy source 2, 3, 4 into slots 0, 1, 2. Going past either array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setValues(byte[] values, int offset, int numValues) {
        int i=offset;
        int j=0;
        while(j<numValues) {
            this.values[j] = values[i];
            ++i;
            ++j;
        }
        this.numberValues = numValues;
    }

    @Override
    public int getMaxNumberValues() {
        // Needs a capacity from the sized constructor or setMaxNumberValues first, because values
        // is null after the no-arg constructor.
        return values.length;
    }

    @Override
    public void setMaxNumberValues(int maxNumberValues) {
        this.values = new byte[maxNumberValues];
        this.numberValues = -1;
    }

    public boolean isByteArray() { return true; }
    public boolean isShortArray() { return false; }
    public boolean isIntArray() { return false; }
    public boolean isLongArray() { return false; }
    public boolean isFloatArray() { return false; }
    public boolean isDoubleArray() { return false; }

    /**
     * Returns the live buffer, so writes through it change this array.
     */
    public byte[] getByteArray() { return values; }
    public short[] getShortArray() { return null; }
    public int[] getIntArray() { return null; }
    public long[] getLongArray() { return null; }
    public float[] getFloatArray() { return null; }
    public double[] getDoubleArray() { return null; }

}
