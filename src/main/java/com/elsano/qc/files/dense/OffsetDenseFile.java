/*
 * Produces a time-shifted copy of a dense file of fixed-size records, where OffsetFile has already
 * turned the shift in microseconds into a whole record count. offset() empties or creates the
 * destination, opens both files as channels and picks a path by the sign of offset_uS. A zero
 * shift makes a plain copy. A negative shift drops leading records and pads the tail, and a
 * positive one pads the head and drops trailing records. Padding is the type's no-value marker
 * from dstOffsetNAVBuffer, and copySrcValues streams records in 4 KB blocks, updating
 * progressState when one is set.
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class OffsetDenseFile extends OffsetFile {

    public OffsetDenseFile(File srcDataFile, File dstDataFile, DataType dataType, int dt_uS, int offset_uS) {
        super(srcDataFile, dstDataFile, dataType, dt_uS, offset_uS);
    }

    @SuppressWarnings("RedundantCast") //IDE warning if performing longVar += intVar
    @Override
    public boolean offset() throws IOException {
        //step 1:  open dstDataFile for write and truncate any existing data
        if (dstDataFile.exists()) {
            // Truncating to zero length keeps bytes from an earlier, longer output from surviving
            // past the end of the new data, since the writes below only overwrite from the start.
            FileChannel.open(dstDataFile.toPath(), StandardOpenOption.WRITE).truncate(0).close();
        } else {
            // createNewFile returns false when it did not create the file, so the method reports
            // failure before opening anything.
            boolean createOK = dstDataFile.createNewFile();
            if (!createOK) {
                return false; //failed to create dstDataFile
            }
        }

        //step 2:  setup and open dataFileSrc and dataFileDst transfers
        RandomAccessFile srcRaf = new RandomAccessFile(srcDataFile, "r");
        // All reads go through this channel, so the position set in copySrcValues decides where
        // copying starts.
        FileChannel fcSrc = srcRaf.getChannel();

        RandomAccessFile dstRaf = new RandomAccessFile(dstDataFile, "rw");
        FileChannel fcDst = dstRaf.getChannel();

        boolean result;
        try {
            if (offset_uS == 0) {
                // A zero shift needs no padding, so the source is copied whole without the
                // channels.
                result = offset_zero();
            } else if (offset_uS < 0) { //shift left
                result = offset_left(fcSrc, fcDst);
            } else { //shift right
                result = offset_right(fcSrc, fcDst);
            }
        } finally {
            // Both channels are closed even when a shift path throws, and the result is returned
            // only after that.
            fcSrc.close(); fcDst.close();
        }

        return result;
    }

    private boolean offset_zero() throws IOException {
        FileUtils.copyFile(srcDataFile, dstDataFile);
        return true;
    }

    @SuppressWarnings("RedundantCast") //IDE warning if performing longVar += intVar
    private boolean offset_left(FileChannel fcSrc, FileChannel fcDst) throws IOException {
        // Starting the read at this byte offset skips the first offsetRecords source records.
        // Example: int data (4 bytes) with dt_uS 1000 and offset_uS -3000 gives offsetRecords 3
        // and srcFP 12, so a 10-record source yields records 3 to 9 followed by 3 no-value
        // records, keeping the length at 10.
        long srcFP = (long) offsetRecords * dataType.dataSizeBytes();
        copySrcValues(fcSrc, fcDst, srcFP);

        // Written after the copy, so the padding lands at the tail where the destination position
        // was left.
        ByteBuffer dstByteBuffer = dstOffsetNAVBuffer();
        // Needed because in the byte case filling the buffer moves its position to the end;
        // without the rewind the write would send nothing.
        dstByteBuffer.rewind();
        fcDst.write(dstByteBuffer);

        return true;
    }

    private boolean offset_right(FileChannel fcSrc, FileChannel fcDst) throws IOException {
        // For a right shift the padding goes first, moving every source record later by
        // offsetRecords positions.
        ByteBuffer dstByteBuffer = dstOffsetNAVBuffer();
        dstByteBuffer.rewind();
        fcDst.write(dstByteBuffer);

        long srcFP = 0;
        // Copying starts at record 0 but stops after size minus offsetRecords records, so the last
        // offsetRecords source records are dropped. Example: 10 records with offsetRecords 3 give
        // 3 no-value records, then source records 0 to 6.
        copySrcValues(fcSrc, fcDst, srcFP);

        return true;
    }

    @SuppressWarnings("RedundantCast") //IDE warning if performing longVar += intVar
    private void copySrcValues(FileChannel fcSrc, FileChannel fcDst, long srcFP) throws IOException {
        // Reads from srcFP onward and writes srcNumberRecords - offsetRecords records at the
        // destination channel's current position, which each shift path sets up by what it wrote
        // before calling.
        int dataTypeBytes = dataType.dataSizeBytes();

        fcSrc.position(srcFP);
        // Each pass reads at most 4096 bytes, that is 4096 / dataTypeBytes records, for example
        // 512 doubles or 2048 shorts.
        ByteBuffer srcByteBuffer = ByteBuffer.allocate(4 * 1024);
        long srcNumberRecords = fcSrc.size() / dataTypeBytes;
        // Counts records still to write, not records left in the file: the offsetRecords records
        // skipped by a left shift or dropped by a right shift are removed up front.
        long srcNumberRecordsRemaining = srcNumberRecords - offsetRecords;

        if (progressState != null) {
            progressState.set(0.0);
        }

        boolean keepCopying = true;
        while (keepCopying) {
            // rewind resets the position to 0 while the limit stays at capacity, so each read
            // refills the buffer from the start.
            srcByteBuffer.rewind();
            int numberBytesRead = fcSrc.read(srcByteBuffer);
            // Integer division keeps only whole records.
            int numberRecordsRead = numberBytesRead / dataTypeBytes;

            // Rewinding again lets the array copy and the view buffers below start at the first
            // byte just read.
            srcByteBuffer.rewind();

            if (dataType.isByte()) {
                byte[] srcArray = new byte[numberRecordsRead];
                srcByteBuffer.get(srcArray, 0, numberRecordsRead);

                // If more records remain than this block holds, the whole block is written.
                // Otherwise only the first srcNumberRecordsRemaining records are kept and the
                // count drops to 0. Values are decoded and re-encoded in the same ByteBuffer byte
                // order, so the bytes written equal the bytes read.
                if (srcNumberRecordsRemaining > numberRecordsRead) { //copy all values to dst, byte data type
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(numberRecordsRead * dataTypeBytes);
                    dstByteBuffer.put(srcArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining -= numberRecordsRead;
                } else { //copy remaining records and update loop termination control variables
                    // The int casts fit because in this branch srcNumberRecordsRemaining is no
                    // larger than numberRecordsRead.
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(((int) srcNumberRecordsRemaining) * dataTypeBytes);
                    byte[] dstArray = new byte[(int) srcNumberRecordsRemaining];
                    System.arraycopy(srcArray, 0, dstArray, 0, (int) srcNumberRecordsRemaining);
                    dstByteBuffer.put(dstArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining = 0;
                }
            } else if (dataType.isShort()) {
                short[] srcArray = new short[numberRecordsRead];
                // The view buffer begins at the byte buffer's current position, which the rewind
                // above set to 0.
                srcByteBuffer.asShortBuffer().get(srcArray, 0, numberRecordsRead);

                if (srcNumberRecordsRemaining > numberRecordsRead) { //copy all values to dst, short data type
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(numberRecordsRead * dataTypeBytes);
                    dstByteBuffer.asShortBuffer().put(srcArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining -= numberRecordsRead;
                } else { //copy remaining records and update loop termination control variables
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(((int) srcNumberRecordsRemaining) * dataTypeBytes);
                    short[] dstArray = new short[(int) srcNumberRecordsRemaining];
                    System.arraycopy(srcArray, 0, dstArray, 0, (int) srcNumberRecordsRemaining);
                    dstByteBuffer.asShortBuffer().put(dstArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining = 0;
                }
            } else if (dataType.isInt()) {
                int[] srcArray = new int[numberRecordsRead];
                srcByteBuffer.asIntBuffer().get(srcArray, 0, numberRecordsRead);

                if (srcNumberRecordsRemaining > numberRecordsRead) { //copy all values to dst, int data type
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(numberRecordsRead * dataTypeBytes);
                    dstByteBuffer.asIntBuffer().put(srcArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining -= numberRecordsRead;
                } else { //copy remaining records and update loop termination control variables
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(((int) srcNumberRecordsRemaining) * dataTypeBytes);
                    int[] dstArray = new int[(int) srcNumberRecordsRemaining];
                    System.arraycopy(srcArray, 0, dstArray, 0, (int) srcNumberRecordsRemaining);
                    dstByteBuffer.asIntBuffer().put(dstArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining = 0;
                }
            } else if (dataType.isLong()) {
                long[] srcArray = new long[numberRecordsRead];
                srcByteBuffer.asLongBuffer().get(srcArray, 0, numberRecordsRead);

                if (srcNumberRecordsRemaining > numberRecordsRead) { //copy all values to dst, long data type
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(numberRecordsRead * dataTypeBytes);
                    dstByteBuffer.asLongBuffer().put(srcArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining -= numberRecordsRead;
                } else { //copy remaining records and update loop termination control variables
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(((int) srcNumberRecordsRemaining) * dataTypeBytes);
                    long[] dstArray = new long[(int) srcNumberRecordsRemaining];
                    System.arraycopy(srcArray, 0, dstArray, 0, (int) srcNumberRecordsRemaining);
                    dstByteBuffer.asLongBuffer().put(dstArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining = 0;
                }
            } else if (dataType.isFloat()) {
                float[] srcArray = new float[numberRecordsRead];
                srcByteBuffer.asFloatBuffer().get(srcArray, 0, numberRecordsRead);

                if (srcNumberRecordsRemaining > numberRecordsRead) { //copy all values to dst, float data type
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(numberRecordsRead * dataTypeBytes);
                    dstByteBuffer.asFloatBuffer().put(srcArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining -= numberRecordsRead;
                } else { //copy remaining records and update loop termination control variables
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(((int) srcNumberRecordsRemaining) * dataTypeBytes);
                    float[] dstArray = new float[(int) srcNumberRecordsRemaining];
                    System.arraycopy(srcArray, 0, dstArray, 0, (int) srcNumberRecordsRemaining);
                    dstByteBuffer.asFloatBuffer().put(dstArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining = 0;
                }
            } else if (dataType.isDouble()) {
                double[] srcArray = new double[numberRecordsRead];
                srcByteBuffer.asDoubleBuffer().get(srcArray, 0, numberRecordsRead);

                if (srcNumberRecordsRemaining > numberRecordsRead) { //copy all values to dst, double data type
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(numberRecordsRead * dataTypeBytes);
                    dstByteBuffer.asDoubleBuffer().put(srcArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining -= numberRecordsRead;
                } else { //copy remaining records and update loop termination control variables
                    ByteBuffer dstByteBuffer = ByteBuffer.allocate(((int) srcNumberRecordsRemaining) * dataTypeBytes);
                    double[] dstArray = new double[(int) srcNumberRecordsRemaining];
                    System.arraycopy(srcArray, 0, dstArray, 0, (int) srcNumberRecordsRemaining);
                    dstByteBuffer.asDoubleBuffer().put(dstArray);
                    dstByteBuffer.rewind();
                    fcDst.write(dstByteBuffer);
                    srcNumberRecordsRemaining = 0;
                }
            }

            if (progressState != null) {
                // Progress is the share of all source records no longer waiting to be written.
                // Example: 2048 doubles with offsetRecords 48 start with 2000 remaining; after one
                // 512-record block 1488 remain, giving (2048 - 1488) / 2048, about 0.27.
                double progressValue = ((double) (srcNumberRecords - srcNumberRecordsRemaining)) / ((double) srcNumberRecords);
                progressState.set(progressValue);
            }

            // Only the last-block branch sets the count to exactly 0, because the other branch
            // subtracts only when more remains than was read; this is the sole exit from the loop.
            if (srcNumberRecordsRemaining == 0) {
                keepCopying = false;
            }
        }  //end of while (keepCopying)

        if (progressState != null) {
            progressState.set(1.0);
        }

    }

    private ByteBuffer dstOffsetNAVBuffer() {
        int dataTypeBytes = dataType.dataSizeBytes();

        // Sized to offsetRecords whole records; for short data with offsetRecords 3 this is 6
        // bytes holding three short no-value markers.
        ByteBuffer dstByteBuffer = ByteBuffer.allocate(offsetRecords * dataTypeBytes);

        if (dataType.isByte()) {
            byte[] navArray = new byte[offsetRecords];
            Arrays.fill(navArray, NoValueAvailable.byteNoValueAvailable());
            // The byte put writes straight into dstByteBuffer and advances its position, while the
            // typed branches write through views and leave it at 0; callers therefore rewind
            // before writing.
            dstByteBuffer.put(navArray);
        } else if (dataType.isShort()) {
            short[] navArray = new short[offsetRecords];
            Arrays.fill(navArray, NoValueAvailable.shortNoValueAvailable());
            dstByteBuffer.asShortBuffer().put(navArray);
        } else if (dataType.isInt()) {
            int[] navArray = new int[offsetRecords];
            Arrays.fill(navArray, NoValueAvailable.intNoValueAvailable());
            dstByteBuffer.asIntBuffer().put(navArray);
        } else if (dataType.isLong()) {
            long[] navArray = new long[offsetRecords];
            Arrays.fill(navArray, NoValueAvailable.longNoValueAvailable());
            dstByteBuffer.asLongBuffer().put(navArray);
        } else if (dataType.isFloat()) {
            float[] navArray = new float[offsetRecords];
            Arrays.fill(navArray, NoValueAvailable.floatNoValueAvailable());
            dstByteBuffer.asFloatBuffer().put(navArray);
        } else if (dataType.isDouble()) {
            double[] navArray = new double[offsetRecords];
            Arrays.fill(navArray, NoValueAvailable.doubleNoValueAvailable());
            dstByteBuffer.asDoubleBuffer().put(navArray);
        }

        return dstByteBuffer;
    }
}
