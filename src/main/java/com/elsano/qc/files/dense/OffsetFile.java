/*
 * Base for shifting a dense data file by a time offset. It stores the files, record type and
 * timing, turns the offset into a whole record count, and leaves the shift itself to offset().
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.utils.DataType;

import java.io.File;
import java.io.IOException;

import javafx.beans.property.DoubleProperty;

public abstract class OffsetFile {

    protected final File srcDataFile;  
    protected final File dstDataFile;  
    protected final DataType dataType;
    protected final int dt_uS;
    protected final int offset_uS;
    protected final int offsetRecords;

    /**
     * Stays null unless setProgressState is called, so subclasses check it before each update.
     */
    protected DoubleProperty progressState;

    public OffsetFile(File srcDataFile, File dstDataFile, DataType dataType, int dt_uS, int offset_uS) {
        this.srcDataFile = srcDataFile;
        this.dstDataFile = dstDataFile;
        this.dataType = dataType;
        this.dt_uS = dt_uS;
        this.offset_uS = offset_uS;

        // The division truncates toward zero before abs, so offset -2500 with dt 1000 gives 2
        // records; dt_uS of 0 throws ArithmeticException.
        this.offsetRecords = Math.abs(offset_uS / dt_uS);
    }

    public File getSrcDataFile() {
        return srcDataFile;
    }

    public File getDstDataFile() {
        return dstDataFile;
    }

    public void setProgressState(DoubleProperty progressState) {
        this.progressState = progressState;
    }

    public abstract boolean offset() throws IOException;

}
