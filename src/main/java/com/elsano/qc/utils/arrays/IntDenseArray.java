/*
 * Holds int samples in a fixed-capacity array, reporting itself only as an int array and returning
 * null from the other typed getters. setValues copies data in and records the count that
 * toByteBuffer later writes out. Resizing with setMaxNumberValues discards the contents and resets
 * the count to -1.
 */
package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class IntDenseArray extends DenseArray {

    private int[] values;

    public IntDenseArray() {
        super( DataType.INT );
        values = null;
        numberValues = -1;
    }

    public IntDenseArray(int maxNumberValues) {
        super( DataType.INT );
        values = new int[ maxNumberValues ];
        numberValues = -1;
    }

    public int getValue( int valueIndex ) {
        return values[ valueIndex ];
    }

    public int[] getValues() {
        return values;
    }

    @Override
    public void setValues( int[] values, int numValues ) {
        setValues( values, 0, numValues );
    }

    /**
     * Copies numValues source entries, starting at offset, into positions from 0. For example,
     * offset 2 and numValues 3 copy values[2..4] into this.values[0..2] and set numberValues to 3.
     * A count above capacity, or a source too short, throws ArrayIndexOutOfBoundsException after
     * the earlier copies, leaving numberValues unchanged.
     */
    @Override
    public void setValues( int[] values, int offset, int numValues ) {
        for( int i=offset, j=0; j<numValues; i++, j++ ) {
            this.values[ j ] = values[ i ];
        }

        this.numberValues = numValues;
    }

    @Override
    public int getMaxNumberValues() {
        return values.length;
    }

    @Override
    public void setMaxNumberValues( int maxNumberValues ) {
        values = new int[ maxNumberValues ];
        numberValues = -1;
    }

    @Override
    public boolean isByteArray() { return false; }

    @Override
    public boolean isShortArray() { return false; }

    @Override
    public boolean isIntArray() { return true; }

    @Override
    public boolean isLongArray() { return false; }

    @Override
    public boolean isFloatArray() { return false; }

    @Override
    public boolean isDoubleArray() { return false; }

    @Override
    public byte[] getByteArray() { return null; }

    @Override
    public short[] getShortArray() { return null; }

    @Override
    public int[] getIntArray() {
        return values;
    }

    @Override
    public long[] getLongArray() { return null; }

    @Override
    public float[] getFloatArray() { return null; }

    @Override
    public double[] getDoubleArray() { return null; }

    @Override
    public ByteBuffer toByteBuffer() {
        // Writes only the numberValues entries set last, four bytes each, in big-endian order by
        // default.
        ByteBuffer byteBuffer = ByteBuffer.allocate( numberValues * Integer.BYTES );
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        intBuffer.put( values, 0, numberValues );
        byteBuffer.rewind();
        return byteBuffer;
    }

}
