/*
 * Wraps a fixed-size double array with a separately tracked count of values in use, where -1 means
 * no count has been set yet. Values come in by copying through setValues, which also sets the
 * count. Resizing discards the contents and resets the count to -1.
 */
package com.elsano.qc.utils.arrays;

public class DArray {
    private double[] values;
    private int numberValues;

    public DArray () {
        this.values = null;
        // With no backing array, getValue, getMaxNumberValues and setValues throw
        // NullPointerException until setMaxNumberValues supplies one.
        this.numberValues = -1;
    }

    public DArray (int  maxNumberValues) {
        this.values = new double[maxNumberValues];
        this.numberValues = -1;
    }

    public double getValue (int valueIndex) {
        return this.values[valueIndex];
    }

    /**
     * Returns the backing array itself, including the slots past the count.
     */
    public double[] getValues () {
        return this.values;
    }

    public void setValues (double[] values, int numValues) {
        setValues(values, 0, numValues);
    }

    public void setValues (double[] values, int offset, int numValues) {
        int i, j;

        // Copies numValues source entries starting at offset into the start of this array, and
        // stores numValues as the count.
        for (i = offset, j = 0; j < numValues; i++, j++) {
            this.values[j] = values[i];
        }

        this.numberValues = numValues;
    }

    public int getNumberValues () {
        return this.numberValues;
    }

    public void setNumberValues (int numberValues) {
        this.numberValues = numberValues;
    }

    public int getMaxNumberValues () {
        return this.values.length;
    }

    public void setMaxNumberValues (int maxNumberValues) {
        this.values = new double[maxNumberValues];
        this.numberValues = -1;
    }

    /**
     * Only a count of 0 is empty; the unset count -1 is not.
     */
    public boolean isEmpty() {
        return (this.numberValues == 0);
    }
}
