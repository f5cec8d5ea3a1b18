package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.pairs.DoubleMinMax;

import java.nio.ByteBuffer;

public abstract class DenseArray
{
    /**
     * Drives dispatch in minMax, getDoubleValue and setValues(ByteBuffer), so it has to stay the
     * subclass's own type; those methods fetch the array of whatever type this names.
     */
    protected DataType valueType;
    /**
     * Count of used slots counted from index 0, at most the backing array length; ByteDenseArray
     * and DoubleDenseArray start it at -1, and every setValues overload overwrites it.
     */
    protected int numberValues;
    /**
     * Position of slot 0 within a larger index space; within this class only endIndex reads it.
     */
    protected long startIndex;

    public DenseArray()
    {
        this(DataType.UNKNOWN);
    }

    public DenseArray(final DataType valueType)
    {
        this.valueType = valueType;
        numberValues = 0;
        startIndex = 0;
    }

    public DataType getValueType()
    {
        return valueType;
    }

    public void setValueType(final DataType valueType)
    {
        this.valueType = valueType;
    }

    public int getNumberValues()
    {
        return numberValues;
    }

    public void setNumberValues(final int numberValues)
    {
        this.numberValues = numberValues;
    }

    public long getStartIndex()
    {
        return startIndex;
    }

    public void setStartIndex(final long startIndex)
    {
        this.startIndex = startIndex;
    }

    /**
     * Remember, indexes start at 0, so if we have one value, then the endIndex should be startIndex + 1 - 1.
     */
    public long endIndex()
    {
        // With no values this gives startIndex - 1, e.g. start 100 and 0 values give 99, while
        // start 100 and 3 values give 102.
        return startIndex + numberValues - 1;
    }

    public boolean isEmpty()
    {
        return numberValues == 0;
    }

    public DoubleMinMax minMax()
    {
        // If no value qualifies, the result keeps these two starting values instead of real data.
        final DoubleMinMax minMax = new DoubleMinMax(Double.MAX_VALUE, -Double.MAX_VALUE);
        // Used only in the double branch, to snap near-zero values to exactly 0.0.
        final double zeroTolerance = 1.0e-10;

        // Dispatch goes by valueType, not by the subclass; a type that matches none of the six
        // branches returns the starting bounds untouched.
        if (valueType.isByte())
        {
            byte[] array = getByteArray();
            // Scans the stored values only, not the slots past numberValues.
            for (int i = 0; i < numberValues; i++)
            {
                final byte value = array[i];
                if (!NoValueAvailable.isNAV(value))
                    minMax.updateMinMax(value);
            }
        }
        else if (valueType.isShort())
        {
            short[] array = getShortArray();
            for (int i = 0; i < numberValues; i++)
            {
                final short value = array[i];
                if (!NoValueAvailable.isNAV(value))
                    minMax.updateMinMax(value);
            }
        }
        else if (valueType.isInt())
        {
            int[] array = getIntArray();
            for (int i = 0; i < numberValues; i++)
            {
                final int value = array[i];
                if (!NoValueAvailable.isNAV(value))
                    minMax.updateMinMax(value);
            }
        }
        else if (valueType.isLong())
        {
            long[] array = getLongArray();
            for (int i = 0; i < numberValues; i++)
            {
                final long value = array[i];
                if (!NoValueAvailable.isNAV(value))
                    minMax.updateMinMax(value);
            }
        }
        else if (valueType.isFloat())
        {
            float[] array = getFloatArray();
            for (int i = 0; i < numberValues; i++)
            {
                final float value = array[i];
                // Float and double values are also skipped when NaN; the integer branches drop
                // only their type's no-value marker.
                if (NoValueAvailable.isNAV(value) || Double.isNaN(value))
                    continue;
                minMax.updateMinMax(value);
            }
        }
        else if (valueType.isDouble())
        {
            double[] array = getDoubleArray();
            for (int i = 0; i < numberValues; i++)
            {
                double value = array[i];
                // Snapping happens before the no-value test, so a value that Utilities.isZero
                // accepts within 1e-10 enters the result as 0.0.
                if (Utilities.isZero(value, zeroTolerance)) value = 0.0;
                if (NoValueAvailable.isNAV(value) || Double.isNaN(value))
                    continue;
                minMax.updateMinMax(value);
            }
        }

        return minMax;
    }

    public void setValues(final byte[] values)
    {
        // Copies the whole source array, so the backing array must hold at least values.length
        // slots.
        setValues(values, values.length);
    }

    public void setValues(final byte[] values, final int numValues)
    {
        setValues(values, 0, numValues);
    }

    public void setValues(final byte[] values, final int offset, final int numValues)
    {
        // Copies source slots offset to offset+numValues-1 into destination slots 0 to
        // numValues-1, e.g. offset 2 with 3 values copies source 2, 3, 4 into 0, 1, 2. The target
        // is whatever getByteArray returns, so this overload only suits a byte-backed subclass,
        // and the count is set only after the copy completes.
        for (int i = offset, j = 0; j < numValues; ++i, ++j) getByteArray()[j] = values[i];
        numberValues = numValues;
    }

    public void setValues(final short[] values)
    {
        setValues(values, values.length);
    }

    public void setValues(final short[] values, final int numValues)
    {
        setValues(values, 0, numValues);
    }

    public void setValues(final short[] values, final int offset, final int numValues)
    {
        for (int i = offset, j = 0; j < numValues; ++i, ++j) getShortArray()[j] = values[i];
        numberValues = numValues;
    }

    public void setValues(final int[] values)
    {
        setValues(values, values.length);
    }

    public void setValues(final int[] values, final int numValues)
    {
        setValues(values, 0, numValues);
    }

    public void setValues(final int[] values, final int offset, final int numValues)
    {
        for (int i = offset, j = 0; j < numValues; ++i, ++j) getIntArray()[j] = values[i];
        numberValues = numValues;
    }

    public void setValues(final long[] values)
    {
        setValues(values, values.length);
    }

    public void setValues(final long[] values, final int numValues)
    {
        setValues(values, 0, numValues);
    }

    public void setValues(final long[] values, final int offset, final int numValues)
    {
        for (int i = offset, j = 0; j < numValues; ++i, ++j) getLongArray()[j] = values[i];
        numberValues = numValues;
    }

    public void setValues(final float[] values)
    {
        setValues(values, values.length);
    }

    public void setValues(final float[] values, final int numValues)
    {
        setValues(values, 0, numValues);
    }

    public void setValues(final float[] values, final int offset, final int numValues)
    {
        for (int i = offset, j = 0; j < numValues; ++i, ++j) getFloatArray()[j] = values[i];
        numberValues = numValues;
    }

    public void setValues(final double[] values)
    {
        setValues(values, values.length);
    }

    public void setValues(final double[] values, final int numValues)
    {
        setValues(values, 0, numValues);
    }

    public void setValues(final double[] values, final int offset, final int numValues)
    {
        for (int i = offset, j = 0; j < numValues; ++i, ++j) getDoubleArray()[j] = values[i];
        numberValues = numValues;
    }

    public double getDoubleValue(final int index)
    {
        final double dValue;
        if (valueType.isByte())
        {
            final byte bValue = getByteArray()[index];
            dValue = NoValueAvailable.toDouble(bValue);
        }
        else if (valueType.isShort())
        {
            final short sValue = getShortArray()[index];
            dValue = NoValueAvailable.toDouble(sValue);
        }
        else if (valueType.isInt())
        {
            final int iValue = getIntArray()[index];
            dValue = NoValueAvailable.toDouble(iValue);
        }
        else if (valueType.isLong())
        {
            final long lValue = getLongArray()[index];
            dValue = NoValueAvailable.toDouble(lValue);
        }
        else if (valueType.isFloat())
        {
            final float fValue = getFloatArray()[index];
            dValue = NoValueAvailable.toDouble(fValue);
        }
        else
        {
            // Double values are returned as stored, with no conversion call.
            dValue = getDoubleArray()[index];
        }

        return dValue;
    }

    public double[] toDoubleArray()
    {
        final double[] dArray;
        // Unlike the other methods this dispatches on the subclass's isXArray answers rather than
        // on valueType; each source type passes its own no-value marker together with the double
        // marker to ArrayUtilities.
        if (isByteArray())
            dArray = ArrayUtilities.toDoubleArray(getByteArray(), NoValueAvailable.byteNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        else if (isShortArray())
            dArray = ArrayUtilities.toDoubleArray(getShortArray(), NoValueAvailable.shortNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        else if (isIntArray())
            dArray = ArrayUtilities.toDoubleArray(getIntArray(), NoValueAvailable.intNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        else if (isLongArray())
            dArray = ArrayUtilities.toDoubleArray(getLongArray(), NoValueAvailable.longNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        else if (isFloatArray())
            dArray = ArrayUtilities.toDoubleArray(getFloatArray(), NoValueAvailable.floatNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        else if (isDoubleArray())
            dArray = getDoubleArray();
        else dArray = null;
        // For a double-backed array the result is the backing array itself, so writing to it
        // changes this object; a subclass that answers false to all six checks gives null.
        return dArray;
    }

    public void setValues(final ByteBuffer byteBuffer)
    {
        // Reads from the buffer's current position up to its limit and counts the whole elements
        // that fit, e.g. 22 remaining bytes as INT give 22 / 4 = 5 values, and the last 2 bytes
        // are ignored.
        final int numBytes = byteBuffer.remaining();
        // The backing array must already hold at least the computed count of slots, as set by the
        // sized constructor or setMaxNumberValues.
        if (valueType.isByte())
        {
            numberValues = numBytes / Byte.BYTES;
            // The byte branch advances the buffer's position, while the asXBuffer views used below
            // read through a new view in the buffer's byte order and leave the original position
            // unchanged.
            byteBuffer.get(getByteArray(), 0, numberValues);
        }
        else if (valueType.isShort())
        {
            numberValues = numBytes / Short.BYTES;
            byteBuffer.asShortBuffer().get(getShortArray(), 0, numberValues);
        }
        else if (valueType.isInt())
        {
            numberValues = numBytes / Integer.BYTES;
            byteBuffer.asIntBuffer().get(getIntArray(), 0, numberValues);
        }
        else if (valueType.isLong())
        {
            numberValues = numBytes / Long.BYTES;
            byteBuffer.asLongBuffer().get(getLongArray(), 0, numberValues);
        }
        else if (valueType.isFloat())
        {
            numberValues = numBytes / Float.BYTES;
            byteBuffer.asFloatBuffer().get(getFloatArray(), 0, numberValues);
        }
        else if (valueType.isDouble())
        {
            numberValues = numBytes / Double.BYTES;
            byteBuffer.asDoubleBuffer().get(getDoubleArray(), 0, numberValues);
        }
    }

    /**
     * Returns an instance with no backing array, whose count is -1 for ByteDenseArray and
     * DoubleDenseArray, so setMaxNumberValues must follow before values are stored; a type that
     * matches none of the six checks gives null.
     */
    public static DenseArray makeDenseArray(final DataType valueType)
    {
        final DenseArray denseArray;
        if (valueType.isByte())
        {
            denseArray = new ByteDenseArray();
        }
        else if (valueType.isShort())
        {
            denseArray = new ShortDenseArray();
        }
        else if (valueType.isInt())
        {
            denseArray = new IntDenseArray();
        }
        else if (valueType.isLong())
        {
            denseArray = new LongDenseArray();
        }
        else if (valueType.isFloat())
        {
            denseArray = new FloatDenseArray();
        }
        else if (valueType.isDouble())
        {
            denseArray = new DoubleDenseArray();
        }
        else
        {
            denseArray = null;
        }

        return denseArray;
    }

    /**
     * Chooses the type the same way, but creates each instance with a backing array of
     * maxNumberValues slots, ready for setValues.
     */
    public static DenseArray makeDenseArray(final DataType valueType,
                                            final int maxNumberValues)
    {
        final DenseArray denseArray;
        if (valueType.isByte())
        {
            denseArray = new ByteDenseArray(maxNumberValues);
        }
        else if (valueType.isShort())
        {
            denseArray = new ShortDenseArray(maxNumberValues);
        }
        else if (valueType.isInt())
        {
            denseArray = new IntDenseArray(maxNumberValues);
        }
        else if (valueType.isLong())
        {
            denseArray = new LongDenseArray(maxNumberValues);
        }
        else if (valueType.isFloat())
        {
            denseArray = new FloatDenseArray(maxNumberValues);
        }
        else if (valueType.isDouble())
        {
            denseArray = new DoubleDenseArray(maxNumberValues);
        }
        else
        {
            denseArray = null;
        }

        return denseArray;
    }

    /**
     * Capacity of the backing array, as distinct from numberValues, the count in use.
     */
    public abstract int getMaxNumberValues();

    /**
     * ByteDenseArray and DoubleDenseArray allocate a fresh array here, discarding stored values.
     */
    public abstract void setMaxNumberValues(final int maxNumberValues);

    /**
     * In ByteDenseArray and DoubleDenseArray exactly one of these checks answers true, matching
     * the one getter that returns a non-null array.
     */
    public abstract boolean isByteArray();

    public abstract boolean isShortArray();

    public abstract boolean isIntArray();

    public abstract boolean isLongArray();

    public abstract boolean isFloatArray();

    public abstract boolean isDoubleArray();

    public abstract byte[] getByteArray();

    public abstract short[] getShortArray();

    public abstract int[] getIntArray();

    public abstract long[] getLongArray();

    public abstract float[] getFloatArray();

    public abstract double[] getDoubleArray();

    /**
     * Serialises the first numberValues values into a new buffer, rewound for reading.
     */
    public abstract ByteBuffer toByteBuffer();
}
