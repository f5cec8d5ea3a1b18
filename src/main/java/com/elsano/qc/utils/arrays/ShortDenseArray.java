/*
 * Keeps short samples in a fixed-capacity primitive array, reporting the short type through the is
 * and get queries and null from every other typed getter. Storage comes from the sized constructor
 * or setMaxNumberValues, and both constructors and setMaxNumberValues reset numberValues to -1.
 * toByteBuffer packs the first numberValues shorts into bytes.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class ShortDenseArray extends DenseArray {

    private short[] values;

    public ShortDenseArray() {
        super( DataType.SHORT );
        values = null;
        numberValues = -1;
    }

    public ShortDenseArray(int maxNumberValues) {
        super( DataType.SHORT );
        values = new short[ maxNumberValues ];
        numberValues = -1;
    }

    public short getValue( int valueIndex ) {
        return values[ valueIndex ];
    }

    public short[] getValues() {
        return values;
    }

    @Override
    public int getMaxNumberValues() {
        // Reports the array's capacity, which can exceed numberValues, the count that is actually
        // serialised.
        return values.length;
    }

    @Override
    public void setMaxNumberValues( int maxNumberValues ) {
        values = new short[ maxNumberValues ];
        numberValues = -1;
    }

    @Override
    public boolean isByteArray() { return false; }
    public boolean isShortArray() { return true; }
    public boolean isIntArray() { return false; }
    public boolean isLongArray() { return false; }
    public boolean isFloatArray() { return false; }
    public boolean isDoubleArray() { return false; }

    @Override
    public byte[] getByteArray() { return null; }

    @Override
    public short[] getShortArray() {
        return values;
    }

    @Override
    public int[] getIntArray() { return null; }

    @Override
    public long[] getLongArray() { return null; }

    @Override
    public float[] getFloatArray() { return null; }

    @Override
    public double[] getDoubleArray() { return null; }

    @Override
    public ByteBuffer toByteBuffer() {
        // Each short takes two bytes, so 6 values give a 12-byte big-endian buffer. numberValues
        // must be between 0 and capacity, since -1 makes allocate throw.
        ByteBuffer byteBuffer = ByteBuffer.allocate( numberValues * Short.BYTES );
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        shortBuffer.put( values, 0, numberValues );
        byteBuffer.rewind();
        return byteBuffer;
    }

}
