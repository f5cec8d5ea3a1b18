/*
 * Converts a dense binary file of fixed-width values into a sparse file of index/value pairs,
 * either for the whole file or for an inclusive range of record numbers. convert creates the
 * destination, opens a SparseFile wrapped by a CombinedSparseIndexValueFile, then reads the source
 * in 2048-byte chunks. Each chunk is decoded as the source type and appended with the record
 * number of its first value. Success is the boolean result; the reason for a failure is left in
 * errorMsg for getErrorMsg.
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.files.sparse.CombinedSparseIndexValueFile;
import com.elsano.qc.files.sparse.SparseFile;
import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.Range;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DenseFileToSparseFileConverter
{

    protected File srcFile;
    protected File dstFile;
    protected DataType srcDataType;
    protected DataType dstDataType;
    /**
     * When true, recordRange is ignored and the whole source file is converted.
     */
    protected boolean allRecords;
    protected Range recordRange;
    /**
     * Reset to "OK" at the start of each convert call, so it only describes the latest call.
     */
    protected String errorMsg;

    public DenseFileToSparseFileConverter(File srcFile, File dstFile, DataType srcDataType, DataType dstDataType, boolean allRecords, Range recordRange)
    {
        this.srcFile = srcFile;
        this.dstFile = dstFile;
        this.srcDataType = srcDataType;
        this.dstDataType = dstDataType;
        this.allRecords = allRecords;
        this.recordRange = recordRange;
    }


    public String getErrorMsg()
    {
        return errorMsg;
    }

    public boolean convert()
    {

        errorMsg = "OK";

        // create the file
        try
        {
            // createNewFile returns false when the file already exists, so convert refuses to
            // write into an existing destination.
            boolean createOK = dstFile.createNewFile();
            if (!createOK)
            {
                errorMsg = "Error creating destination recording directory data file: " + dstFile.getAbsolutePath();
                return false;
            }
        }
        catch (IOException exception)
        {
            errorMsg = "Error creating destination recording directory data file: " + dstFile.getAbsolutePath();
            return false;
        }

        // src data sizes
        int srcDataSizeBytes = srcDataType.dataSizeBytes();

        // open the dst file
        SparseFile sparseFile = new SparseFile(dstFile);
        sparseFile.open();

        // the combined file
        DataType sparseValueType = dstDataType;
        // The sparse values are typed by dstDataType, while decoding below is driven only by
        // srcDataType.
        CombinedSparseIndexValueFile combinedSparseIndexValueFile = new CombinedSparseIndexValueFile(sparseFile, sparseValueType, false);

        // open the dense file
        try (RandomAccessFile reader = new RandomAccessFile(this.srcFile, "r"); FileChannel srcChannel = reader.getChannel())
        {
            // set up to read from the non sparse file

            long fileSizeBytes = srcChannel.size();
            long startRecNumber;
            long startFilePos;
            long endFilePos;

            if (this.allRecords)
            {
                startRecNumber = 0;
                startFilePos = 0;
                endFilePos = fileSizeBytes;
            }
            else
            {
                startRecNumber = recordRange.getStart();
                long endRecNumber = recordRange.getEnd();
                // Record numbers are turned into byte offsets, and the end record is inclusive;
                // for 4-byte ints and range 10..19, startFilePos is 40 and endFilePos is 80.
                startFilePos = startRecNumber * srcDataSizeBytes;
                endFilePos = (endRecNumber + 1) * srcDataSizeBytes;
            }

            // Reading starts at the first requested record, so startRecNumber and the channel
            // position stay in step.
            srcChannel.position(startFilePos);

            // read in the data
            int bufferSizeBytes = 2048;
            // 2048 is a multiple of every value width used below, so a full chunk always splits
            // into whole values.
            ByteBuffer srcBuffer = ByteBuffer.allocate(bufferSizeBytes);


            boolean continueRead = true;

            while (continueRead)
            {
                // The rewind before read makes the channel fill the buffer from index 0. The
                // rewind after it makes the get calls below decode from that same start.
                srcBuffer.rewind();
                int numBytesRead = srcChannel.read(srcBuffer);
                srcBuffer.rewind();

                // End of file ends the loop, including in range mode when the range runs past the
                // file's end.
                if (numBytesRead == -1)
                {
                    continueRead = false;
                    continue;
                }

                long filePos = srcChannel.position();
                int numBytes = numBytesRead;
                // Trims a chunk that overruns the range. From 40 with endFilePos 80 and a
                // 2048-byte read, the position is 2088, the overlap is 2008, and numBytes is 40,
                // which is ten ints; this is also the last pass.
                if (!this.allRecords && (srcChannel.position() > endFilePos))
                {
                    // truncate the read if necessary
                    long overlap = filePos - endFilePos;
                    numBytes = (int)(numBytesRead - overlap);
                    continueRead = false;
                }

                // numberValues : numBytes / bytes per value
                int numberValues;

                // flag for adding the original index/value data to the dst file ok
                boolean addOK;


                // read in the data depending on the src/dst data types
                if (this.srcDataType.isByte())
                {
                    // Integer division drops any trailing bytes too few to form a whole value.
                    numberValues = numBytes / Byte.BYTES;
                    byte[] tmpByteArray = new byte[numberValues];
                    srcBuffer.get(tmpByteArray);
                    // startRecNumber is the index of this chunk's first value and grows by
                    // numberValues after each pass, so the indices stay continuous across chunks.
                    addOK = combinedSparseIndexValueFile.addValues(startRecNumber, tmpByteArray);
                }
                else if (this.srcDataType.isShort())
                {
                    numberValues = numBytes / Short.BYTES;
                    short[] tmpShortArray = new short[numberValues];
                    // ByteBuffer.allocate gives a big-endian buffer, so multi-byte values are
                    // decoded as big-endian.
                    srcBuffer.asShortBuffer().get(tmpShortArray);
                    addOK = combinedSparseIndexValueFile.addValues(startRecNumber, tmpShortArray);
                }
                else if (this.srcDataType.isInt())
                {
                    numberValues = numBytes / Integer.BYTES;
                    int[] tmpIntArray = new int[numberValues];
                    srcBuffer.asIntBuffer().get(tmpIntArray);
                    addOK = combinedSparseIndexValueFile.addValues(startRecNumber, tmpIntArray);
                }
                else if (this.srcDataType.isLong())
                {
                    numberValues = numBytes / Long.BYTES;
                    long[] tmpLongArray = new long[numberValues];
                    srcBuffer.asLongBuffer().get(tmpLongArray);
                    addOK = combinedSparseIndexValueFile.addValues(startRecNumber, tmpLongArray);
                }
                else if (this.srcDataType.isFloat())
                {
                    numberValues = numBytes / Float.BYTES;
                    float[] tmpFloatArray = new float[numberValues];
                    srcBuffer.asFloatBuffer().get(tmpFloatArray);
                    addOK = combinedSparseIndexValueFile.addValues(startRecNumber, tmpFloatArray);
                }
                else if (this.srcDataType.isDouble())
                {
                    numberValues = numBytes / Double.BYTES;
                    double[] tmpDoubleValues = new double[numberValues];
                    srcBuffer.asDoubleBuffer().get(tmpDoubleValues);
                    addOK = combinedSparseIndexValueFile.addValues(startRecNumber, tmpDoubleValues);
                }
                else
                {
                    // invalid data type
                    errorMsg = "Invalid src data type for data file : " + this.dstFile.getAbsolutePath();
                    return false;
                }

                // check the index/value data was added to the sparse file
                if (!addOK)
                {
                    // The sparse file is closed before returning when a write fails.
                    sparseFile.close();
                    errorMsg = "Error adding the index/value pairs to the dst sparse file: " + this.dstFile.getAbsolutePath();
                    return false;
                }

                // update the startrec number for the next batch of bytes
                startRecNumber += numberValues;
            }
        }
        catch (IOException exception)
        {
            // Covers failures when opening, positioning or reading the source, and also when
            // closing it through try-with-resources.
            errorMsg = "Error reading the src data file: " + this.srcFile.getAbsolutePath();
            return false;
        }

        // On success the sparse file is closed only after every chunk has been added.
        sparseFile.close();

        return true;
    }
}
