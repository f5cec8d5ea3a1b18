/*
 * Expresses a byte count as a value in one unit with a formatted string. It picks the largest unit
 * whose multiplier is strictly below the count and falls back to KB. getRawValue converts a value
 * and unit code back to bytes.
 */
package com.elsano.qc.utils;

import java.text.DecimalFormat;

public class DataSize {

    public String units;
    public double value;
    public String valueStr;

    public DataSize(long byteSize) {
        this(byteSize, new DecimalFormat("0.000"));
    }

    public DataSize(long byteSize, DecimalFormat df) {
        // The comparisons are strict. 1048576 bytes is not above the MB multiplier, so it becomes
        // 1024.000 KB. 512 bytes becomes 0.500 KB.
        if (byteSize > DataSizeUnits.TB.getMultiplier()) {
            value = byteSize / (double)DataSizeUnits.TB.getMultiplier();
            units = DataSizeUnits.TB.name();
        } else if (byteSize > DataSizeUnits.GB.getMultiplier()) {
            value = byteSize / (double)DataSizeUnits.GB.getMultiplier();
            units = DataSizeUnits.GB.name();
        } else if (byteSize > DataSizeUnits.MB.getMultiplier()) {
            value = byteSize / (double)DataSizeUnits.MB.getMultiplier();
            units = DataSizeUnits.MB.name();
        } else {
            value = byteSize / (double)DataSizeUnits.KB.getMultiplier();
            units = DataSizeUnits.KB.name();
        }
        valueStr = df.format(value);
    }

    public static double getRawValue(double value, String units) {
        // An unknown or wrongly cased code makes getByCode return null, and the next line then
        // throws NullPointerException.
        DataSizeUnits dsu = DataSizeUnits.getByCode(units);
        return value * dsu.getMultiplier();
    }

}
