/*
 * Reads a headerless binary file of one primitive type as an iterator of DenseArray blocks of up
 * to 2048 bytes, each tagged with the value index of its first element. It covers either
 * everything from an initial byte offset to the end of the file, or an inclusive record range.
 * Call open first, which creates a missing file, opens it read-write and runs initialise to set
 * the channel position, value index, end bound and buffer. Then loop on hasNext and next, and
 * finish with close. reset and the two setInitial methods rerun initialise on the open channel.
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.Range;
import com.elsano.qc.utils.arrays.DenseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DenseFileReader implements Iterator<DenseArray> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DenseFileReader.class);

    private final File dataFile;
    private final DataType valueType;
    protected boolean allRecords;
    /**
     * Read only when allRecords is false, and it must then be non-null.
     */
    protected Range recordRange;
    private FileChannel dataFileChannel;
    protected RandomAccessFile randomAccessFile;

    /**
     * Value index of the next unread value; it advances by each block's count.
     */
    private long valuesIndex;
    private long filePos;
    /**
     * Exclusive byte bound of the region; bytes read past it are dropped.
     */
    private long endFilePos;
    private ByteBuffer byteBuffer;
    private boolean continueRead;
    private long initialFilePos;
    private long initialValuesIndex;

    public DenseFileReader(File dataFile, DataType valueType) {
        this.dataFile = dataFile;
        this.valueType = valueType;
        this.allRecords = true;
        this.recordRange = null;
        initialFilePos = 0;
        initialValuesIndex = 0;
    }

    public DenseFileReader(File dataFile, DataType valueType, boolean allRecords, Range recordRange) {
        this.dataFile = dataFile;
        this.valueType = valueType;
        this.allRecords = allRecords;
        this.recordRange = recordRange;

        if (allRecords) {
            this.initialFilePos = 0;
            this.initialValuesIndex = 0;
        }
        else {
            long startRecNumber = recordRange.getStart();
            // Record 5 of 4-byte values starts at byte 20.
            this.initialFilePos = startRecNumber * valueType.dataSizeBytes();
            this.initialValuesIndex = startRecNumber;
        }
    }

    public long numberValues() {
        long numberValues;
        if (allRecords) {
            long fileSizeBytes = this.fileSizeBytes();
            // A 100-byte file read from byte 20 with 8-byte values gives 80 / 8 = 10 values; a
            // trailing partial value is dropped.
            long sampleSizeBytes = fileSizeBytes - this.initialFilePos;
            numberValues = sampleSizeBytes/ valueType.dataSizeBytes();
        }
        else {
            numberValues = recordRange.numberElements();
        }
        return numberValues;
    }

    public long fileSizeBytes() {
        // File.length returns 0 for a missing file, so isFileEmpty is then true.
        return this.dataFile.length();
    }

    public boolean isFileEmpty() {
        long fileSizeBytes = this.fileSizeBytes();
        return (fileSizeBytes == 0L);
    }

    public boolean open() {
        // An already open channel is left at its current position, without reinitialising.
        if (dataFileChannel != null && dataFileChannel.isOpen()) {
            return true;
        }
        if (dataFile == null) {
            return false;
        }
        try {
            if (!dataFile.exists()) {
                Path filePath = dataFile.toPath();
                Files.createFile(filePath);
            }
        }
        catch (IOException exception) {
            return false;
        }
        try {
            randomAccessFile = new RandomAccessFile(dataFile, "rw");
            dataFileChannel = randomAccessFile.getChannel();
        } catch (FileNotFoundException exception) {
            LOGGER.error("File not found", exception);
            return false;
        }
        return initialise();
    }

    private boolean initialise() {
        try {
            filePos = initialFilePos;
            dataFileChannel.position(filePos);
        } catch (IOException exception) {
            return false;
        }
        valuesIndex = initialValuesIndex;
        long numberValues = this.numberValues();
        if (allRecords) {
            endFilePos = initialFilePos + numberValues * valueType.dataSizeBytes();
        }
        else {
            long endRecNumber = recordRange.getEnd();
            // The range end is inclusive: end record 9 of 4-byte values gives endFilePos 40.
            endFilePos = (endRecNumber + 1) * valueType.dataSizeBytes();
        }
        // 2048 is a multiple of every width 1, 2, 4 and 8, so a full buffer holds whole values:
        // 512 ints or 256 doubles.
        int bufferSizeBytes = 2048;
        byteBuffer = ByteBuffer.allocate(bufferSizeBytes);
        // Only an empty file starts with no blocks; otherwise next must reach the end before
        // hasNext turns false.
        continueRead = !this.isFileEmpty();
        return true;
    }

    public boolean close() {
        if (dataFileChannel == null) {
            return true;
        }
        if (!dataFileChannel.isOpen()) {
            return true;
        }
        try {
            dataFileChannel.close();
            randomAccessFile.close();
            return true;
        } catch (IOException exception) {
            LOGGER.error("Error while closing file", exception);
            return false;
        }
    }

    public boolean isOpen() {
        if (dataFileChannel == null) {
            return false;
        }
        return dataFileChannel.isOpen();
    }

    public boolean reset() {
        return initialise();
    }

    /**
     * Requires an open channel, since initialise positions it. Offsets outside [0, file size) are
     * rejected, and the index is floored: byte 10 with 4-byte values gives index 2.
     */
    public boolean setInitialFilePos(long initialFilePos) {
        long fileSizeBytes = this.fileSizeBytes();
        if (initialFilePos < 0 || initialFilePos >= fileSizeBytes) {
            return false;
        }
        this.initialFilePos = initialFilePos;
        this.initialValuesIndex = initialFilePos/ valueType.dataSizeBytes();
        return this.initialise();
    }

    public boolean setInitialValuesIndex(long initialValuesIndex) {
        // Index 25 with 8-byte values maps to byte 200 before the same bounds check.
        long filePosition = initialValuesIndex * valueType.dataSizeBytes();
        return this.setInitialFilePos(filePosition);
    }

    @Override
    public boolean hasNext() {
        // For a file of exactly 2048 bytes read whole, the first read ends at endFilePos, which is
        // not past it. A second next therefore returns an empty block at end of file, so callers
        // must accept an empty last block.
        return continueRead;
    }

    @Override
    public DenseArray next() {
        DenseArray denseArray = DenseArray.makeDenseArray(valueType);
        denseArray.setStartIndex(valuesIndex);
        try {
            // Position 0 with the limit still at capacity lets the read fill up to 2048 bytes.
            byteBuffer.rewind();
            int numBytesRead = dataFileChannel.read(byteBuffer);
            // Back to 0 so the typed gets start at the first byte read.
            byteBuffer.rewind();
            if (numBytesRead == -1) {
                denseArray.setMaxNumberValues(0);
                denseArray.setNumberValues(0);
                continueRead = false;
            }
            else {
                long indexFilePosAfterRead = dataFileChannel.position();
                int numBytes = numBytesRead;
                // drop the bytes read past the end of the requested range
                if (dataFileChannel.position() > endFilePos) {
                    // For example, endFilePos 40 and position 2048 after the read give an overlap
                    // of 2008, which keeps 40 bytes, or 10 ints.
                    long overlap = indexFilePosAfterRead - endFilePos;
                    numBytes = (int) (numBytesRead - overlap);
                    continueRead = false;
                }
                // Integer division drops a partial value, so 2047 bytes give 511 ints, while
                // filePos still advances by all kept bytes.
                int numberValuesRead = numBytes/ valueType.dataSizeBytes();
                filePos += numBytes;
                valuesIndex += numberValuesRead;
                denseArray.setMaxNumberValues(numberValuesRead);
                denseArray.setNumberValues(numberValuesRead);
                // Each typed view reads from the buffer's start as many values as the block's
                // array holds, in big-endian order, matching DenseFileGenerator's layout.
                if (valueType.isByte()) {
                    byteBuffer.get(denseArray.getByteArray());
                }
                else if (valueType.isShort()) {
                    byteBuffer.asShortBuffer().get(denseArray.getShortArray());
                }
                else if (valueType.isInt()) {
                    byteBuffer.asIntBuffer().get(denseArray.getIntArray());
                }
                else if (valueType.isLong()) {
                    byteBuffer.asLongBuffer().get(denseArray.getLongArray());
                }
                else if (valueType.isFloat()) {
                    byteBuffer.asFloatBuffer().get(denseArray.getFloatArray());
                }
                else if (valueType.isDouble()) {
                    byteBuffer.asDoubleBuffer().get(denseArray.getDoubleArray());
                }
            }
        }
        catch (IOException exception) {
            // The block is returned as built so far, and continueRead stays as it was.
            LOGGER.error("DenseFileReader.next() exception", exception);
        }
        return denseArray;
    }

}
