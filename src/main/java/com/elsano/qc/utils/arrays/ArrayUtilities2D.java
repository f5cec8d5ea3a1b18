package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.pairs.DoubleMinMax;

/**
 * Static helpers for two-dimensional primitive arrays.
 */
public class ArrayUtilities2D {

    /**
     * Min and max over every cell of a 2D array. Rows may differ in length. An empty array gives
     * the seeds (Double.MAX_VALUE, -Double.MAX_VALUE), and NaN cells are skipped.
     */
    public static DoubleMinMax minMax(double[][] array) {
        DoubleMinMax minMax = new DoubleMinMax(Double.MAX_VALUE, -Double.MAX_VALUE);
        for (double[] row : array) {
            for (double v : row) {
                minMax.updateMinMax(v);
            }
        }
        return minMax;
    }
}
