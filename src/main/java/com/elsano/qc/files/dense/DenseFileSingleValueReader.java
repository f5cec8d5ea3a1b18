package com.elsano.qc.files.dense;

import com.elsano.qc.files.utils.OptimizedRandomAccessFile;
import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//non-thread-safe class for reading single values from a dense data file
public class DenseFileSingleValueReader {

    private static final Logger LOGGER = LoggerFactory.getLogger( DenseFileSingleValueReader.class );

    //fields passed to constructor
    private final File dataFile;
    private final DataType valueType;

    //class variables set by open()
    protected OptimizedRandomAccessFile randomAccessFile;

    /**
     * Only stores the arguments; no file is touched until open().
     */
    public DenseFileSingleValueReader(File dataFile, DataType valueType) {
        this.dataFile = dataFile;
        this.valueType = valueType;
    }

    //perform any subsequent creation or opening activities 
    public boolean open() {
        //the reader must always be open before calling valueAtRecordNumber()
        //create the data file as required
        if (this.randomAccessFile != null) { //no need to open if already open
            return true;
        }

        if (this.dataFile == null) {
            return false;
        }

        //attempt to create the data file (if it does not already exist)
        try {
            // A missing path is created as an empty file, so opening a new path succeeds.
            if (!dataFile.exists()) {
                Path filePath = dataFile.toPath();
                Files.createFile(filePath);
            }
        }
        catch(IOException exception) {
            // A creation failure returns false without logging, unlike the open failure below.
            return false;
        }

        //attempt to open/create a random access file for writing/reading 
        try {
            this.randomAccessFile = new OptimizedRandomAccessFile(this.dataFile, "rw");
        } catch (FileNotFoundException e) {
            LOGGER.error("File not found", e);
            return false;
        }

        return true;
    }

    public boolean close() {
        if (randomAccessFile == null) { //no need to close if already closed
            return true;
        }

        // If close throws, the handle is kept, so isOpen() still reports true.
        try {
            randomAccessFile.close();
        } catch (IOException e) {
            LOGGER.error("Error while closing file", e);
            return false;
        }

        randomAccessFile = null;
        return true;
    }

    public boolean isOpen() {
        return randomAccessFile != null;
    }

    public double valueAtRecordNumber(long recordNumber) {
        double value = NoValueAvailable.doubleNoValueAvailable();

        // Records are fixed width, so the byte offset is the record index times the type size. For
        // example, record 10 of a 4-byte int file starts at byte 40. The multiply is done in long,
        // so offsets past 2 GiB stay valid.
        long filePos = recordNumber * valueType.dataSizeBytes();
        try {
            randomAccessFile.seek(filePos);
            if (valueType.isByte()) {
                byte bValue = randomAccessFile.readByte();
                value = NoValueAvailable.toDouble(bValue);
            }  else if (valueType.isShort()) {
                short sValue = randomAccessFile.readShort();
                value = NoValueAvailable.toDouble(sValue);
            } else if (valueType.isInt()) {
                int iValue = randomAccessFile.readInt();
                value = NoValueAvailable.toDouble(iValue);
            } else if (valueType.isLong()) {
                long lValue = randomAccessFile.readLong();
                value = NoValueAvailable.toDouble(lValue);
            } else if (valueType.isFloat()) {
                float fValue = randomAccessFile.readFloat();
                value = NoValueAvailable.toDouble(fValue);
            } else { //double
                value = randomAccessFile.readDouble();
            }
        } catch (IOException exception) {
            LOGGER.error("valueAtRecordNumber() exception", exception);
        }
        return value;
    }
}
