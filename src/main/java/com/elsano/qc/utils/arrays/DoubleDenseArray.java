/*
 * Stores double values in a plain double array for the DenseArray family. It reports itself as the
 * double kind, returns its array from getDoubleArray and getValues, and returns null from every
 * other typed getter. Capacity is the array length, set by the sized constructor or
 * setMaxNumberValues, and the inherited count starts at -1 until a setValues call assigns it.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;

import java.nio.ByteBuffer;

public class DoubleDenseArray extends DenseArray
{
    private double[] values;

    public DoubleDenseArray()
    {
        super(DataType.DOUBLE);
        // No array yet, so setMaxNumberValues has to run before getMaxNumberValues or any
        // base-class setValues call.
        values = null;
        numberValues = -1;
    }

    public DoubleDenseArray(final int maxNumberValues)
    {
        super(DataType.DOUBLE);
        values = new double[maxNumberValues];
        numberValues = -1;
    }

    public double getValue(final int valueIndex)
    {
        return values[valueIndex];
    }

    public double[] getValues()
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
        // Replaces the array rather than resizing it, dropping earlier values and putting the
        // count back to -1.
        values = new double[maxNumberValues];
        numberValues = -1;
    }

    @Override
    public boolean isByteArray()
    {
        return false;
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
        return true;
    }

    @Override
    public byte[] getByteArray()
    {
        return null;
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
        return values;
    }

    @Override
    public ByteBuffer toByteBuffer()
    {
        // Allocates eight bytes per stored value, e.g. 3 values need 24 bytes; the values go in
        // through a double view, which leaves the byte buffer's own position at 0, and rewind
        // keeps it ready for reading.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues * Double.BYTES);
        byteBuffer.asDoubleBuffer().put(values, 0, numberValues);
        byteBuffer.rewind();
        return byteBuffer;
    }
}
