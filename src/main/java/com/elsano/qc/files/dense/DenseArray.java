package com.elsano.qc.files.dense;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.arrays.ArrayUtilities;
import com.elsano.qc.utils.pairs.DoubleMinMax;

public abstract class DenseArray {

    protected DataType valueType;
    /**
     * Number of valid entries counted from slot 0; ByteDenseArray uses -1 for none set yet.
     */
    protected int numberValues;
    /**
     * Offset of slot 0 in the wider sequence, used as the base for endIndex.
     */
    protected long startIndex;

    public DenseArray() {
        this(DataType.UNKNOWN);
    }

    public DenseArray(DataType valueType) {
        this.valueType = valueType;
        this.numberValues = 0;
        startIndex=0;
    }

    public DataType getValueType() {
        return valueType;
    }

    public void setValueType(DataType valueType) {
        this.valueType = valueType;
    }

    public abstract int getMaxNumberValues();
    public abstract void setMaxNumberValues(int maxNumberValues);

    public int getNumberValues() { return numberValues; }

    public void setNumberValues(int numberValues) {
        this.numberValues = numberValues;
    }

    public long getStartIndex() { return startIndex; }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long endIndex() {
        // Inclusive last index: startIndex 100 with 5 values gives 104, and 0 values gives 99.
        return startIndex + numberValues - 1;
    }

    public boolean isEmpty() {
        return (numberValues == 0);
    }

    /**
     * Scans the stored values only, not the slots past numberValues, and skips no-value markers.
     * If no value qualifies, the result keeps its seed of MAX_VALUE and -MAX_VALUE, which callers
     * test for.
     */
    public DoubleMinMax minMax() {
        DoubleMinMax minMax = new DoubleMinMax(Double.MAX_VALUE, -Double.MAX_VALUE);
        double zeroTolerance = 1e-10;
        // valueType must match the subclass storage: a ByteDenseArray whose type was set to SHORT
        // would get null from getShortArray.
        if (valueType.isByte()) {
            byte[] array = getByteArray();
            for (int i = 0; i < numberValues; i++) {
                byte value = array[i];
                if (!NoValueAvailable.isNAV(value)) {
                    minMax.updateMinMax(value);
                }
            }
        }
        else if (valueType.isShort()) {
            short[] array = getShortArray();
            for (int i = 0; i < numberValues; i++) {
                short value = array[i];
                if (!NoValueAvailable.isNAV(value)) {
                    minMax.updateMinMax(value);
                }
            }
        }
        else if (valueType.isInt()) {
            int[] array = getIntArray();
            for (int i = 0; i < numberValues; i++) {
                int value = array[i];
                if (!NoValueAvailable.isNAV(value)) {
                    minMax.updateMinMax(value);
                }
            }
        }
        else if (valueType.isLong()) {
            long[] array = getLongArray();
            for (int i = 0; i < numberValues; i++) {
                long value = array[i];
                if (!NoValueAvailable.isNAV(value)) {
                    minMax.updateMinMax(value);
                }
            }
        }
        else if (valueType.isFloat()) {
            float[] array = getFloatArray();
            for (int i = 0; i < numberValues; i++) {
                float value = array[i];
                // NaN is skipped as well as the no-value marker, and each accepted value is
                // widened to double.
                if (!NoValueAvailable.isNAV(value) && !Double.isNaN(value)) {
                    minMax.updateMinMax(value);
                }
            }
        }
        else if (valueType.isDouble()) {
            double[] array = getDoubleArray();
            for (int i = 0; i < numberValues; i++) {
                double value = array[i];
                // In the double branch only, values that Utilities.isZero accepts at 1e-10 become
                // exactly 0 before the marker and NaN checks.
                if (Utilities.isZero(value, zeroTolerance)) {
                    value = 0;
                }
                if (!NoValueAvailable.isNAV(value) && !Double.isNaN(value)) {
                    minMax.updateMinMax(value);
                }
            }
        }
        return minMax;
    }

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

    public double[] toDoubleArray() {

        double[] dArray = null;

        if (this.isByteArray()) {
            dArray = ArrayUtilities.toDoubleArray(this.getByteArray(), NoValueAvailable.byteNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        }
        else if (this.isShortArray()) {
            dArray = ArrayUtilities.toDoubleArray(this.getShortArray(), NoValueAvailable.shortNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        }
        else if (this.isIntArray()) {
            dArray = ArrayUtilities.toDoubleArray(this.getIntArray(), NoValueAvailable.intNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        }
        else if (this.isLongArray()) {
            dArray = ArrayUtilities.toDoubleArray(this.getLongArray(), NoValueAvailable.longNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        }
        else if (this.isFloatArray()) {
            dArray = ArrayUtilities.toDoubleArray(this.getFloatArray(), NoValueAvailable.floatNoValueAvailable(), NoValueAvailable.doubleNoValueAvailable());
        }
        else {
            dArray = this.getDoubleArray();
        }

        return dArray;
    }

    /**
     * Returns null for a type matching none of the six checks. The arrays come from no-arg
     * constructors, so ByteDenseArray, for one, has no buffer until setMaxNumberValues is called.
     */
    public static DenseArray makeDenseArray(DataType valueType) {

        DenseArray denseArray = null;

        if (valueType.isByte()) {
            denseArray = new ByteDenseArray();
        }
        else if (valueType.isShort()) {
            denseArray = new ShortDenseArray();
        }
        else if (valueType.isInt()) {
            denseArray = new IntDenseArray();
        }
        else if (valueType.isLong()) {
            denseArray = new LongDenseArray();
        }
        else if (valueType.isFloat()) {
            denseArray = new FloatDenseArray();
        }
        else if (valueType.isDouble()) {
            denseArray = new DoubleDenseArray();
        }

        return denseArray;
    }

}
