/*
 * Holds float samples in a fixed-capacity primitive array for the DenseArray family. Only
 * isFloatArray answers true, and every other typed getter returns null. The sized constructor and
 * setMaxNumberValues allocate storage, and both constructors and setMaxNumberValues reset
 * numberValues to -1. toByteBuffer then serialises the first numberValues entries.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class FloatDenseArray extends DenseArray {

    private float[] values;

    /**
     * Leaves the array null, so getMaxNumberValues, getValue and toByteBuffer need
     * setMaxNumberValues called first.
     */
    public FloatDenseArray() {
        super( DataType.FLOAT );
        values = null;
        numberValues = -1;
    }

    public FloatDenseArray(int maxNumberValues) {
        super( DataType.FLOAT );
        values = new float[ maxNumberValues ];
        numberValues = -1;
    }

    public float getValue( int valueIndex ) {
        return values[ valueIndex ];
    }

    public float[] getValues() {
        return values;
    }

    @Override
    public int getMaxNumberValues() {
        return values.length;
    }

    @Override
    public void setMaxNumberValues( int maxNumberValues ) {
        values = new float[ maxNumberValues ];
        numberValues = -1;
    }

    @Override
    public boolean isByteArray() { return false; }
    public boolean isShortArray() { return false; }
    public boolean isIntArray() { return false; }
    public boolean isLongArray() { return false; }
    public boolean isFloatArray() { return true; }
    public boolean isDoubleArray() { return false; }

    @Override
    public byte[] getByteArray() { return null; }

    @Override
    public short[] getShortArray() { return null; }

    @Override
    public int[] getIntArray() { return null; }

    @Override
    public long[] getLongArray() { return null; }

    @Override
    public float[] getFloatArray() {
        return values;
    }

    @Override
    public double[] getDoubleArray() { return null; }

    @Override
    public ByteBuffer toByteBuffer() {
        // Needs numberValues between 0 and capacity, because the -1 left by the constructors makes
        // allocate throw IllegalArgumentException. Three values give a 12-byte buffer in the
        // default big-endian order.
        ByteBuffer byteBuffer = ByteBuffer.allocate( numberValues * Float.BYTES );
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put( values, 0, numberValues );
        byteBuffer.rewind();
        return byteBuffer;
    }

}
