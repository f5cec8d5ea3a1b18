/*
 * Holds the properties gathered for one data file: its location, value and storage type, size,
 * value count and sparseness, which callers set through plain setters. It also keeps a MovingStats
 * accumulator that the addValue overloads feed. Each overload drops values that NoValueAvailable
 * flags as no-value markers for that width, so the statistics cover only real samples. Numeric
 * fields start at -1 and the type fields at UNKNOWN until a caller sets them.
 */
package com.elsano.qc.files;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.MovingStats;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.StorageType;

import java.io.File;

public class DataFileProperties {

    private File file = null;
    private DataType valueType = DataType.UNKNOWN;
    /**
     * -1 means the size has not been set; nothing in this class computes it.
     */
    private long fileSizeBytes = -1;

    private StorageType storageType = StorageType.UNKNOWN;

    private boolean isDigital =  false;
    /**
     * Changes only through setNumberValues; addValue leaves it alone, so it can differ from the
     * number of samples fed to stats, which excludes no-value markers.
     */
    private long numberValues = -1;

    private MovingStats stats = new MovingStats();
    private boolean containsNonIntegerValues = false;
    /**
     * -1 until a caller sets it; this class never derives it from the values added.
     */
    private double sparsenessPercentage = -1;

    public void addValue(byte value) {
        // Each width is checked against its own no-value marker before the value reaches the
        // shared accumulator, so markers never skew the statistics.
        if (!NoValueAvailable.isNAV(value)) {
            stats.addValue(value);
        }
    }

    public void addValue(short value) {
        if (!NoValueAvailable.isNAV(value)) {
            stats.addValue(value);
        }
    }

    public void addValue(int value) {
        if (!NoValueAvailable.isNAV(value)) {
            stats.addValue(value);
        }
    }

    public void addValue(long value) {
        if (!NoValueAvailable.isNAV(value)) {
            stats.addValue(value);
        }
    }

    public void addValue(float value) {
        if (!NoValueAvailable.isNAV(value)) {
            stats.addValue(value);
        }
    }

    public void addValue(double value) {
        if (!NoValueAvailable.isNAV(value)) {
            stats.addValue(value);
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public DataType getValueType() {
        return valueType;
    }

    public void setValueType(DataType valueType) {
        this.valueType = valueType;
    }

    public long getFileSizeBytes() {
        return fileSizeBytes;
    }

    public void setFileSizeBytes(long fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public boolean isDigital() {
        return isDigital;
    }

    public void setDigital(boolean digital) {
        isDigital = digital;
    }

    public long getNumberValues() {
        return numberValues;
    }

    public void setNumberValues(long numberValues) {
        this.numberValues = numberValues;
    }

    public MovingStats getStats() {
        return stats;
    }

    /**
     * Replaces the accumulator, so values added earlier through addValue stay with the old
     * instance.
     */
    public void setStats(MovingStats stats) {
        this.stats = stats;
    }

    public boolean isContainsNonIntegerValues() {
        return containsNonIntegerValues;
    }

    public void setContainsNonIntegerValues(boolean containsNonIntegerValues) {
        this.containsNonIntegerValues = containsNonIntegerValues;
    }

    public double getSparsenessPercentage() {
        return sparsenessPercentage;
    }

    public void setSparsenessPercentage(double sparsenessPercentage) {
        this.sparsenessPercentage = sparsenessPercentage;
    }
}
