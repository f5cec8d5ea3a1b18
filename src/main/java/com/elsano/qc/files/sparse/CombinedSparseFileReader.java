/*
 * Reads a file of fixed-width index-value pairs from its start, about one buffer of pairs at a
 * time, and hands each batch out as a SparseArray through the Iterator interface. The constructor
 * calls initialise, which rewinds the channel, records where the whole pairs end and uses the file
 * size to decide whether there is anything to read. hasNext reports the continueRead flag, which
 * next clears at the end of the file or on an I/O error. Each call to next decodes an 8-byte index
 * and a value of valueType per pair, turning a negative index into its absolute value paired with
 * the type's no-value marker.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CombinedSparseFileReader implements Iterator<SparseArray> {

    private static final Logger LOGGER = LoggerFactory.getLogger(CombinedSparseFileReader.class);

    private final SparseFile sparseFile;
    private final DataType valueType;
    /**
     * Set in initialise before numberValues runs, because numberValues divides by this field.
     */
    private int pairSizeBytes;
    /**
     * Byte offset just past the last whole pair; bytes beyond it are never decoded.
     */
    private long endIndexFilePos;

    private FileChannel indexValueFileChannel;

    private ByteBuffer indexValueBuffer;
    /**
     * Starts false for an empty file and turns false at end of file, when a read crosses
     * endIndexFilePos, or on an I/O error.
     */
    private boolean continueRead;
    private final NoValueAvailable noValueAvailable;

    public CombinedSparseFileReader(SparseFile sparseFile, DataType valueType) {
        this.sparseFile = sparseFile;
        this.valueType = valueType;
        this.noValueAvailable = new NoValueAvailable();
        initialise();
    }

    /**
     * Calling it again restarts reading from offset 0 with a fresh buffer. If positioning fails,
     * the error is only logged and setup continues.
     */
    public void initialise() {
        indexValueFileChannel = sparseFile.getFileChannel();
        long startFilePos = 0L;
        try {
            indexValueFileChannel.position(startFilePos);
        } catch (IOException exception) {
            LOGGER.error("CombinedSparseFileReader.initialise() exception", exception);
        }
        // Must come before numberValues(), which divides by this field; with the field still 0 the
        // division would throw.
        this.pairSizeBytes = pairSizeBytes();
        long numberValues = numberValues();
        endIndexFilePos = numberValues * pairSizeBytes;

        int bufferSizeBytes = bufferSizeBytes();
        indexValueBuffer = ByteBuffer.allocate(bufferSizeBytes);
        continueRead = !isFileEmpty();
    }

    /**
     * Returns n pairs' worth of bytes: byte values give 228 × 9 = 2052, int and float give 170 ×
     * 12 = 2040, long and double give 128 × 16 = 2048, and any other type gives 256 pairs.
     */
    private int bufferSizeBytes() {
        // Number of pairs per read, giving a buffer of about 2 KB
        // 8byte = double, Long
        // 4byte = int, float
        // 2byte = short
        // 1byte = boolean, byte
        int n;
        if (valueType.isByte()) {
            n = 228;
        } else if (valueType.isShort()) {
            n = 204;
        } else if (valueType.isInt()){
            n = 170;
        } else if (valueType.isLong()) {
            n = 128;
        } else if (valueType.isFloat()) {
            n = 170;
        } else if (valueType.isDouble()) {
            n = 128;
        } else {
            n = 256;
        }
        int pairSizeBytes = 8 + valueType.dataSizeBytes();
        return n * pairSizeBytes;
    }

    /**
     * Returns -1 if the size can't be read. numberValues then gives 0 and isFileEmpty gives false.
     */
    public long fileSizeBytes() {
        try {
            return sparseFile.getFileChannel().size();
        } catch (IOException e) {
            return -1L;
        }
    }

    public long numberValues() {
        long fileSizeBytes = fileSizeBytes();
        return fileSizeBytes / pairSizeBytes;
    }

    public int pairSizeBytes() {
        return 8 + valueType.dataSizeBytes();
    }

    public boolean isFileEmpty() {
        long fileSizeBytes = fileSizeBytes();
        return fileSizeBytes == 0L;
    }

    @Override
    public boolean hasNext() {
        return continueRead;
    }

    /**
     * Return the next chunk from file.
     */
    @Override
    public SparseArray next() {
        // Each call builds a new SparseArray, which is empty when the read finds end of file.
        // After a read ends exactly at endIndexFilePos, continueRead is still true, so one more
        // call returns an empty chunk. A 48-byte file of 12-byte pairs with a 2040-byte buffer
        // yields 4 pairs, then an empty chunk.
        SparseArray sparseArray = new SparseArray(valueType);

        try {
            indexValueBuffer.rewind();
            int numBytesRead = indexValueFileChannel.read(indexValueBuffer);
            indexValueBuffer.rewind();

            if (numBytesRead == -1) {
                continueRead = false;
            } else {
                long indexFilePosAfterRead = indexValueFileChannel.position();
                int numBytes = numBytesRead;
                // Only the bytes of a trailing partial pair can carry the position past
                // endIndexFilePos; they are cut off and reading stops. A 50-byte file of 12-byte
                // pairs ends at 48, so a 50-byte read drops 2 bytes and keeps 4 pairs.
                if (indexValueFileChannel.position() > endIndexFilePos) {
                    long overlap = indexFilePosAfterRead - endIndexFilePos;
                    numBytes = (int)(numBytesRead - overlap);
                    continueRead = false;
                }
                int numberPairsRead = numBytes / pairSizeBytes;
                for (int i=0; i < numberPairsRead; i++) {
                    long index = indexValueBuffer.getLong();
                    if (valueType.isByte()) {
                        byte value = indexValueBuffer.get();
                        // A negative index marks a pair without a value. The index is stored as
                        // its absolute value and the value is replaced by the type's marker, and
                        // every branch below does the same.
                        if (index < 0L) {
                            index = Math.abs(index);
                            value = noValueAvailable.getByteNoValueAvailable();
                        }
                        IndexValuePair indexValuePair = new IndexValuePair(index, value);
                        sparseArray.add(indexValuePair);
                    } else if (valueType.isShort()) {
                        short value = indexValueBuffer.getShort();
                        if (index < 0L) {
                            index = Math.abs(index);
                            value = noValueAvailable.getShortNoValueAvailable();
                        }
                        IndexValuePair indexValuePair = new IndexValuePair(index, value);
                        sparseArray.add(indexValuePair);
                    } else if (valueType.isInt()) {
                        int value = indexValueBuffer.getInt();
                        if (index < 0L) {
                            index = Math.abs(index);
                            value = noValueAvailable.getIntNoValueAvailable();
                        }
                        IndexValuePair indexValuePair = new IndexValuePair(index, value);
                        sparseArray.add(indexValuePair);
                    } else if (valueType.isLong()) {
                        long value = indexValueBuffer.getLong();
                        if (index < 0L) {
                            index = Math.abs(index);
                            value = noValueAvailable.getLongNoValueAvailable();
                        }
                        IndexValuePair indexValuePair = new IndexValuePair(index, value);
                        sparseArray.add(indexValuePair);
                    } else if (valueType.isFloat()) {
                        float value = indexValueBuffer.getFloat();
                        if (index < 0L) {
                            index = Math.abs(index);
                            value = noValueAvailable.getFloatNoValueAvailable();
                        }
                        IndexValuePair indexValuePair = new IndexValuePair(index, value);
                        sparseArray.add(indexValuePair);
                    } else if (valueType.isDouble()) {
                        double value = indexValueBuffer.getDouble();
                        if (index < 0L) {
                            index = Math.abs(index);
                            value = noValueAvailable.getDoubleNoValueAvailable();
                        }
                        IndexValuePair indexValuePair = new IndexValuePair(index, value);
                        sparseArray.add(indexValuePair);
                    }
                }
            }
        } catch (IOException exception) {
            // The error is logged and the pairs read so far are returned. continueRead turns false,
            // so a loop on hasNext() ends.
            LOGGER.error("CombinedSparseFileReader.next() exception", exception);
            continueRead = false;
        }
        return sparseArray;
    }

}
