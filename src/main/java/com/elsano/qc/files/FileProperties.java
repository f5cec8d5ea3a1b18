package com.elsano.qc.files;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.pairs.DoubleMinMax;

import java.io.File;

/**
 * This class holds values which represent properties of the file after it was last analysed
 */
public class FileProperties
{
    /**
     * Plain holder with public fields. The values reflect the last analysis and nothing in this
     * class refreshes them.
     */
    public File         file;
    public DataType     valueType;
    public long         fileSizeBytes;
    public boolean      isDense;
    public long         numberValues;
    public DoubleMinMax minMax;
    public boolean      containsNonIntegerValues;
    public double       sparsenessPercentage;
}
