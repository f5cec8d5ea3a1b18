/*
 * Stores long samples in a fixed-capacity array for the DenseArray family. Only isLongArray
 * answers true and only getLongArray returns data, while the other typed getters give null. The
 * sized constructor and setMaxNumberValues allocate storage, and both constructors and
 * setMaxNumberValues reset numberValues to -1. toByteBuffer serialises the first numberValues
 * longs.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class LongDenseArray extends DenseArray {

    private long[] values;

    /**
     * No storage is allocated here, so setMaxNumberValues must run before anything reads values.
     */
    public LongDenseArray() {
        super( DataType.LONG );
        values = null;
        numberValues = -1;
    }

    public LongDenseArray(int maxNumberValues) {
        super( DataType.LONG );
        values = new long[ maxNumberValues ];
        numberValues = -1;
    }

    public long getValue( int valueIndex ) {
        return values[ valueIndex ];
    }

    public long[] getValues() {
        return values;
    }

    @Override
    public int getMaxNumberValues() {
        return values.length;
    }

    @Override
    public void setMaxNumberValues( int maxNumberValues ) {
        values = new long[ maxNumberValues ];
        numberValues = -1;
    }

    @Override
    public boolean isByteArray() { return false; }
    public boolean isShortArray() { return false; }
    public boolean isIntArray() { return false; }
    public boolean isLongArray() { return true; }
    public boolean isFloatArray() { return false; }
    public boolean isDoubleArray() { return false; }

    @Override
    public byte[] getByteArray() { return null; }

    @Override
    public short[] getShortArray() { return null; }

    @Override
    public int[] getIntArray() { return null; }

    @Override
    public long[] getLongArray() {
        return values;
    }

    @Override
    public float[] getFloatArray() { return null; }

    @Override
    public double[] getDoubleArray() { return null; }

    @Override
    public ByteBuffer toByteBuffer() {
        // Each long takes eight bytes, so five values need 40. A numberValues still at -1 makes
        // allocate throw IllegalArgumentException.
        ByteBuffer byteBuffer = ByteBuffer.allocate( numberValues * Long.BYTES );
        LongBuffer longBuffer = byteBuffer.asLongBuffer();
        longBuffer.put( values, 0, numberValues );
        // The view's puts do not move byteBuffer's position, so rewind just guarantees that
        // readers start at byte 0.
        byteBuffer.rewind();
        return byteBuffer;
    }

}
