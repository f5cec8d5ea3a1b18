/*
 * Stores byte values in a plain byte array for the DenseArray family: it reports itself as the
 * byte kind, hands out its array through getByteArray and getValues, and returns null from every
 * other typed getter. Capacity is the array length, set by the sized constructor or
 * setMaxNumberValues. The count of stored values lives in the inherited numberValues, which starts
 * at -1 here until a setValues call assigns it.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;

import java.nio.ByteBuffer;

public class ByteDenseArray extends DenseArray
{
    private byte[] values;

    public ByteDenseArray()
    {
        super(DataType.BYTE);
        // No array yet, so setMaxNumberValues has to run before getMaxNumberValues or any
        // base-class setValues call.
        values = null;
        numberValues = -1;
    }

    public ByteDenseArray(final int maxNumberValues)
    {
        super(DataType.BYTE);
        values = new byte[maxNumberValues];
        numberValues = -1;
    }

    public byte getValue(final int valueIndex)
    {
        return values[valueIndex];
    }

    public byte[] getValues()
    {
        return values;
    }

    @Override
    public int getMaxNumberValues()
    {
        return values.length;
    }

    @Override
    public void setMaxNumberValues(final int maxNumberValues)
    {
        // Replaces the array rather than resizing it, so earlier values are dropped and the count
        // goes back to -1.
        values = new byte[maxNumberValues];
        numberValues = -1;
    }

    @Override
    public boolean isByteArray()
    {
        return true;
    }

    @Override
    public boolean isShortArray()
    {
        return false;
    }

    @Override
    public boolean isIntArray()
    {
        return false;
    }

    @Override
    public boolean isLongArray()
    {
        return false;
    }

    @Override
    public boolean isFloatArray()
    {
        return false;
    }

    @Override
    public boolean isDoubleArray()
    {
        return false;
    }

    @Override
    public byte[] getByteArray()
    {
        return values;
    }

    @Override
    public short[] getShortArray()
    {
        return null;
    }

    @Override
    public int[] getIntArray()
    {
        return null;
    }

    @Override
    public long[] getLongArray()
    {
        return null;
    }

    @Override
    public float[] getFloatArray()
    {
        return null;
    }

    @Override
    public double[] getDoubleArray()
    {
        return null;
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // Copies only the first numberValues bytes, one per value; e.g. 4 stored values in a
        // 10-slot array give a 4-byte buffer, rewound to position 0 so the caller reads from the
        // start.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues);
        byteBuffer.put(values, 0, numberValues);
        byteBuffer.rewind();
        return byteBuffer;
    }
}
