/*
 * Mutable holder that pairs a File with its DataType, its StorageType and a digital flag.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.StorageType;

import java.io.File;

public class FileProperties {

    private File file;
    private DataType dataType;
    private StorageType storageType;
    private boolean isDigital;

    /**
     * Defaults to no file, UNKNOWN data and storage types, and not digital.
     */
    public FileProperties() {
        this(null, DataType.UNKNOWN, StorageType.UNKNOWN, false);
    }

    /**
     * Stores the arguments as given, with no checks, so a null file is accepted.
     */
    public FileProperties(File file, DataType dataType, StorageType storageType, boolean isDigital) {
        this.file = file;
        this.dataType = dataType;
        this.storageType = storageType;
        this.isDigital = isDigital;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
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
}
