/*
 * Reads a dense file once through DenseFileReader and fills a FileProperties record. The record
 * holds the file size, value count, min and max, whether any finite value is non-integer, and a
 * sparseness percentage based on how often adjacent values differ. Call analyse before
 * getFileProperties, which stays null until analyse has opened the file.
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.files.FileProperties;
import com.elsano.qc.files.sparse.SparseCompare;
import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.arrays.DenseArray;
import com.elsano.qc.utils.pairs.DoubleMinMax;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DenseFileProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger(DenseFileProperties.class);

    private final File dataFile;
    private final DataType valueType;
    private FileProperties fileProperties;

    public DenseFileProperties(File dataFile, DataType valueType) {
        this.dataFile = dataFile;
        this.valueType = valueType;
    }

    public FileProperties getFileProperties() {
        return fileProperties;
    }

    public boolean analyse() {

        boolean openOK;

        // open creates a missing file, so an absent path is analysed as an empty file rather than
        // failing.
        DenseFileReader reader = new DenseFileReader(dataFile, valueType);
        openOK = reader.open();
        if (!openOK) {
            return false;
        }

        fileProperties = new FileProperties();
        fileProperties.file = dataFile;
        fileProperties.valueType = valueType;
        fileProperties.fileSizeBytes = reader.fileSizeBytes();
        fileProperties.isDense = true;

        // Integer division drops a trailing partial value: 42 bytes of 4-byte values count as 10.
        fileProperties.numberValues = fileProperties.fileSizeBytes/valueType.dataSizeBytes();

        fileProperties.minMax = new DoubleMinMax(Double.MAX_VALUE, -Double.MAX_VALUE);
        fileProperties.containsNonIntegerValues = false;
        double lastValue = NoValueAvailable.doubleNoValueAvailable();
        long numberAdjacentValueChanges = 0;

        while (reader.hasNext()) {

            DenseArray denseArray = reader.next();

            DoubleMinMax minMax = denseArray.minMax();
            // A block min or max still equal to its seed is not folded into the file range.
            if (minMax.getMin() != Double.MAX_VALUE) {
                fileProperties.minMax.updateMinMax(minMax.getMin());
            }
            if (minMax.getMax() != -Double.MAX_VALUE) {
                fileProperties.minMax.updateMinMax(minMax.getMax());
            }

            double[] dArray = denseArray.toDoubleArray();

            for(double value: dArray) {
                // A change is counted whenever SparseCompare.eq says the value differs from the
                // last differing one. With plain equality, the sample 0, 3, 6, N, N, 8, 8, 9, 10,
                // 10 counts 7 changes, since the first 0 differs from the no-value start.
                boolean isEq = SparseCompare.eq(value, lastValue, valueType);
                if (!isEq) {
                    ++numberAdjacentValueChanges;
                    lastValue = value;
                }
                if (Double.isFinite(value) && !Utilities.isInteger(value)) {
                    fileProperties.containsNonIntegerValues = true;
                }
            }
        }

        // With 7 changes over 10 values, sparseness is 1 - 0.7, or 30%. An empty file gives 0 / 0,
        // which makes the percentage NaN.
        double sparseness = 1.0 - ((double) numberAdjacentValueChanges / (double) fileProperties.numberValues);
        fileProperties.sparsenessPercentage = sparseness * 100.;

        // The result reflects only the close; fileProperties is already filled even when this
        // returns false.
        return reader.close();
    }

}
