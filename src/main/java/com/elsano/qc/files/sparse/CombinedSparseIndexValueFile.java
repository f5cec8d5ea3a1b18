/*
 * Stores a sparse series of (index, value) records in one file, writing a record only when the
 * value differs from the last one written. Each record is an 8-byte long index followed by the
 * value in the width of the configured DataType. The add methods append at end of file and keep
 * the last written value for change detection. They also track the first and last appended
 * indices, and batch appends register index-to-file-position intervals in the shared
 * SparseDataStorage singleton. Reads find a start position from those intervals or from a binary
 * search in CombinedFileBinarySearchUtilities, then scan forward in fixed-size chunks and return a
 * SparseArray with left and right neighbour pairs. A negative stored index marks a record whose
 * value reads back as the no-value sentinel, and reads and writes share one channel position and
 * reusable buffers.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.arrays.IntermediateValueType;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.DoubleMinMax;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Record i starts at byte i * pairSizeBytes; with INT values, record 3 spans bytes 36 to 47, index
 * in 36-43 and value in 44-47, written through ByteBuffer's default big-endian order by the
 * single-record add methods.
 */
public class CombinedSparseIndexValueFile {

    protected SparseFile indexValueFile;
    protected DataType valueType;
    /**
     * When true, getIndexValues lets liveRightmostPairIndexValuePair replace the right neighbour,
     * and startIndexFilePos creates interval entries for this file when it finds none.
     */
    protected boolean isLive;

    /**
     * Derived once in the constructor from valueType; pairSizeBytes is 8 plus this width, so 9 for
     * BYTE and 16 for LONG or DOUBLE.
     */
    protected int valueTypeSizeBytes;
    protected int pairSizeBytes;

    private final NoValueAvailable noValueAvailable;
    private final CombinedFileBinarySearchUtilities combinedFileBinarySearchUtilities;
    /**
     * Scratch buffer of bufferSizeBytes used by getIndexValues to decode many records per channel
     * read.
     */
    private final ByteBuffer indexValueBuffer;
    /**
     * One-record buffers sized 8 plus the value width (9, 10, 12, 16, 12, 16). Both the add and
     * the read paths reuse them, so each call overwrites what the previous one left.
     */
    private final ByteBuffer indexByteValueBuffer = ByteBuffer.allocate(9);
    private final ByteBuffer indexShortValueBuffer = ByteBuffer.allocate(10);
    private final ByteBuffer indexIntValueBuffer = ByteBuffer.allocate(12);
    private final ByteBuffer indexLongValueBuffer = ByteBuffer.allocate(16);
    private final ByteBuffer indexFloatValueBuffer = ByteBuffer.allocate(12);
    private final ByteBuffer indexDoubleValueBuffer = ByteBuffer.allocate(16);

    /**
     * False until a write succeeds through this instance; while false, the next single or batch
     * add writes its first value even if it equals the stored last value.
     */
    private boolean isValueAdded;
    /**
     * Last successfully written value per type; only the one matching valueType is compared. They
     * start at the no-value sentinels, which is also what addValues(ByteBuffer) passes on before
     * any add.
     */
    private byte lastByteValue;
    private short lastShortValue;
    private int lastIntValue;
    private long lastLongValue;
    private float lastFloatValue;
    private double lastDoubleValue;

    /**
     * Fixed at construction; always a whole number of records, so chunked reads end on a record
     * boundary.
     */
    private final int bufferSizeBytes;
    /**
     * Base index handed to the SparseArray built by addValues(ByteBuffer); it changes only through
     * setPositionIndex and no append advances it.
     */
    private long positionIndex;

    private long firstPositionIndex;
    private long lastPositionIndex;

    /**
     * Set by the three-argument addValue whether or not a record was written; getIndexValues uses
     * it as the right neighbour when isLive.
     */
    private IndexValuePair liveRightmostPairIndexValuePair;

    public CombinedSparseIndexValueFile(final SparseFile indexValueFile,
                                        final DataType valueType,
                                        final boolean isLive) {

        // variables
        this.indexValueFile = indexValueFile;
        this.valueType = valueType;
        this.isLive = isLive;

        // Order matters: pairSizeBytes() and bufferSizeBytes() read this field rather than
        // recomputing the width, so it must be assigned before they run.
        valueTypeSizeBytes = valueTypeSizeBytes();
        pairSizeBytes = pairSizeBytes();

        noValueAvailable = new NoValueAvailable();
        combinedFileBinarySearchUtilities = new CombinedFileBinarySearchUtilities(this);
        bufferSizeBytes = bufferSizeBytes();
        indexValueBuffer = ByteBuffer.allocate(bufferSizeBytes);

        // Because this starts false, a new instance on a file that already ends with some value
        // writes that value again on its first add.
        isValueAdded = false;
        lastByteValue = noValueAvailable.getByteNoValueAvailable();
        lastShortValue = noValueAvailable.getShortNoValueAvailable();
        lastIntValue = noValueAvailable.getIntNoValueAvailable();
        lastLongValue = noValueAvailable.getLongNoValueAvailable();
        lastFloatValue = noValueAvailable.getFloatNoValueAvailable();
        lastDoubleValue = noValueAvailable.getDoubleNoValueAvailable();

        positionIndex = 0L;

        // -1 means no index has been appended through this instance, and the first stays -1 when
        // the file held pairs before the first append. getIndexValues skips its range checks while
        // they stay -1.
        firstPositionIndex = -1L;
        lastPositionIndex = -1L;

    }

    ///////////////
    // Accessors //
    ///////////////

    public int bufferSizeBytes() {

        // Picks a record count so the buffer is close to 2 KB and holds only whole records: BYTE
        // 228*9 = 2052, SHORT 204*10 = 2040, INT and FLOAT 170*12 = 2040, LONG and DOUBLE 128*16 =
        // 2048.
        int n;

        if (valueType.isByte()) {
            n = 57*4; // pairSizeBytes = 9
        }
        else if (valueType.isShort()) {
            n = 51*4; // pairSizeBytes = 10
        }
        else if (valueType.isInt()) {
            n = 170; // pairSizeBytes = 12
        }
        else if (valueType.isLong()) {
            n = 128; // pairSizeBytes = 16
        }
        else if (valueType.isFloat()) {
            n = 170; // pairSizeBytes = 12
        }
        else if (valueType.isDouble()) {
            n = 32*4; // pairSizeBytes = 16
        }
        else {
            // Any other type is given 256 records.
            n = 256;
        }

        // Uses the valueTypeSizeBytes field, so the result is right only once the constructor has
        // set it.
        final int pairSizeBytes = indexTypeSizeBytes() + valueTypeSizeBytes;
        return n * pairSizeBytes;
    }

    public SparseFile getIndexValueFile() {
        return indexValueFile;
    }

    public DataType getValueType() {
        return valueType;
    }

    public long getPositionIndex() {
        return positionIndex;
    }

    public void setPositionIndex(final long positionIndex) {
        this.positionIndex = positionIndex;
    }

    public long getFirstPositionIndex() {
        return firstPositionIndex;
    }

    public long getLastPositionIndex() {
        return lastPositionIndex;
    }

    /**
     * Indices are stored as 8-byte longs for every value type.
     */
    public int indexTypeSizeBytes() {
        return 8;
    }

    public int valueTypeSizeBytes() {
        // null and any unlisted type fall back to 8 bytes, the DOUBLE width.
        return switch (valueType) {
            case BYTE -> 1;
            case SHORT -> 2;
            case INT -> 4;
            case LONG -> 8;
            case FLOAT -> 4;
            case null, default -> 8;
        };
    }

    /**
     * Maps valueType to its one-record buffer, with the DOUBLE buffer for null or any other type.
     */
    private ByteBuffer valueTypeToByteBuffer() {
        return switch (valueType) {
            case BYTE -> indexByteValueBuffer;
            case SHORT -> indexShortValueBuffer;
            case INT -> indexIntValueBuffer;
            case LONG -> indexLongValueBuffer;
            case FLOAT -> indexFloatValueBuffer;
            case null, default -> indexDoubleValueBuffer;
        };
    }

    public int pairSizeBytes() {
        return indexTypeSizeBytes() + valueTypeSizeBytes;
    }

    public boolean isFileEmpty()
            throws IOException {

        // Tests raw byte length, unlike isEmpty, which counts whole records: with INT values a
        // 5-byte file is not file-empty, yet isEmpty is true.
        long fileSizeBytes = fileSizeBytes();
        return fileSizeBytes == 0;
    }

    public long fileSizeBytes()
            throws IOException {
        return indexValueFile.getFileChannel().size();
    }

    public long numberValues()
            throws IOException {

        long fileSizeBytes = fileSizeBytes();

        // Integer division drops a trailing partial record; 40 bytes of 12-byte INT records gives
        // 3.
        return fileSizeBytes / pairSizeBytes;
    }

    public boolean isEmpty()
            throws IOException {
        return numberValues() == 0;
    }

    public boolean open() {
        return indexValueFile.open();
    }

    public boolean close() {
        return indexValueFile.close();
    }

    ///////////////////////
    // Add/Append Values //
    ///////////////////////

    public boolean addValue(final long index,
                            final byte value)
            throws IOException {

        // Writes only on a change: once a value has been written, a value SparseCompare.eq finds
        // equal to lastByteValue is skipped and true is returned. Adding 4, 4, 4, 6 at indices 0
        // to 3 writes only (0, 4) and (3, 6).
        boolean addOK = true;

        if (isValueAdded) {
            if (! SparseCompare.eq(value, lastByteValue, valueType)) {
                // add new...
                addOK = addNewValue(index, value);
            }
        }
        else {
            addOK = addNewValue(index, value);
        }

        return addOK;
    }

    public boolean addValue(final long index,
                            final short value)
            throws IOException {

        boolean addOK = true;

        // Same change-only rule as the byte overload, compared with lastShortValue.
        if (isValueAdded) {
            if (! SparseCompare.eq(value, lastShortValue, valueType)) {
                // add new...
                addOK =  addNewValue(index, value);
            }
        }
        else {
            addOK =  addNewValue(index, value);
        }

        return addOK;
    }

    public boolean addValue(final long index,
                            final int value)
            throws IOException {

        boolean addOK = true;

        // Same change-only rule, compared with lastIntValue; a skipped value still returns true.
        if (isValueAdded) {
            if (! SparseCompare.eq(value, lastIntValue, valueType)) {
                // add new...
                addOK = addNewValue(index, value);
            }
        }
        else {
            addOK = addNewValue(index, value);
        }

        return addOK;
    }

    public boolean addValue(final long index,
                            final long value)
            throws IOException {

        boolean addOK = true;

        // Same change-only rule, compared with lastLongValue.
        if (isValueAdded) {
            if (! SparseCompare.eq(value, lastLongValue, valueType)) {
                // add new...
                addOK = addNewValue(index, value);
            }
        }
        else {
            addOK = addNewValue(index, value);
        }

        return addOK;
    }

    public boolean addValue(final long index,
                            final float value)
            throws IOException {

        boolean addOK = true;

        // Equality for floats is left to SparseCompare.eq with valueType, so how close values or
        // NaN compare is decided there.
        if (isValueAdded) {
            if (! SparseCompare.eq(value, lastFloatValue, valueType)) {
                // add new...
                addOK = addNewValue(index, value);
            }
        }
        else {
            addOK = addNewValue(index, value);
        }

        return addOK;
    }

    public boolean addValue(final long index,
                            final double value)
            throws IOException {

        boolean addOK = true;

        // Same as the float overload, compared with lastDoubleValue.
        if (isValueAdded) {
            if (! SparseCompare.eq(value, lastDoubleValue, valueType)) {
                // add new...
                addOK = addNewValue(index, value);
            }
        }
        else {
            addOK = addNewValue(index, value);
        }

        return addOK;
    }

    public boolean addValue(long index, double value, IndexValuePair rightmostPair) throws IOException {
        // The value is written or skipped as in addValue(long, double), but the rightmost pair is
        // stored in either case, including when the write fails.
        boolean addOK = addValue(index, value);
        liveRightmostPairIndexValuePair = rightmostPair;
        return addOK;
    }

    ////////////////////
    // Add New Values //
    ////////////////////

    public boolean addNewValue(final long index,
                               final byte value)
            throws IOException {

        boolean addOK;

        // The first rewind puts the position at 0 so putLong and put fill bytes 0 to 8; the second
        // rewind resets it so the write sends all 9 bytes.
        indexByteValueBuffer.rewind();
        indexByteValueBuffer.putLong(index);
        indexByteValueBuffer.put(value);
        indexByteValueBuffer.rewind();

        int bytesWritten = appendIndexValueByteBuffer(indexByteValueBuffer);

        // Success means the whole 9-byte record reached the file; lastByteValue and isValueAdded
        // change only then, so after a failed write change detection still compares with the
        // previous value.
        addOK = bytesWritten == 9;
        if (addOK) {
            lastByteValue = value;
            isValueAdded = true;
        }

        return addOK;
    }

    public boolean addNewValue(final long index,
                               final short value)
            throws IOException {

        boolean addOK;

        indexShortValueBuffer.rewind();
        indexShortValueBuffer.putLong(index);
        indexShortValueBuffer.putShort(value);
        indexShortValueBuffer.rewind();

        int bytesWritten = appendIndexValueByteBuffer(indexShortValueBuffer);

        // A SHORT record is 8 index bytes plus 2 value bytes; the last value is kept only when all
        // 10 were written.
        addOK = bytesWritten == 10;
        if (addOK) {
            lastShortValue = value;
            isValueAdded = true;
        }

        return addOK;
    }

    public boolean addNewValue(final long index,
                               final int value)
            throws IOException {

        boolean addOK;

        indexIntValueBuffer.rewind();
        indexIntValueBuffer.putLong(index);
        indexIntValueBuffer.putInt(value);
        indexIntValueBuffer.rewind();

        int bytesWritten = appendIndexValueByteBuffer(indexIntValueBuffer);

        // An INT record is 12 bytes; the last value is kept only when all 12 were written.
        addOK = bytesWritten == 12;
        if (addOK) {
            lastIntValue = value;
            isValueAdded = true;
        }

        return addOK;
    }

    public boolean addNewValue(final long index,
                               final long value)
            throws IOException {

        boolean addOK;

        indexLongValueBuffer.rewind();
        indexLongValueBuffer.putLong(index);
        indexLongValueBuffer.putLong(value);
        indexLongValueBuffer.rewind();

        int bytesWritten = appendIndexValueByteBuffer(indexLongValueBuffer);

        // A LONG record is two longs, 16 bytes; the last value is kept only when all 16 were
        // written.
        addOK = bytesWritten == 16;
        if (addOK) {
            lastLongValue = value;
            isValueAdded = true;
        }

        return addOK;
    }

    public boolean addNewValue(final long index,
                               final float value)
            throws IOException {

        boolean addOK;

        indexFloatValueBuffer.rewind();
        indexFloatValueBuffer.putLong(index);
        indexFloatValueBuffer.putFloat(value);
        indexFloatValueBuffer.rewind();

        // Reading the pair back leaves the position at 12; the rewind below returns it to 0 so the
        // write still sends the whole record.
        indexFloatValueBuffer.getLong();
        indexFloatValueBuffer.getFloat();
        indexFloatValueBuffer.rewind();

        int bytesWritten = appendIndexValueByteBuffer(indexFloatValueBuffer);

        // A FLOAT record is 12 bytes; the last value is kept only when all 12 were written.
        addOK = bytesWritten == 12;
        if (addOK) {
            lastFloatValue = value;
            isValueAdded = true;
        }

        return addOK;
    }

    public boolean addNewValue(final long index,
                               final double value)
            throws IOException {

        boolean addOK;

        indexDoubleValueBuffer.rewind();
        indexDoubleValueBuffer.putLong(index);
        indexDoubleValueBuffer.putDouble(value);
        indexDoubleValueBuffer.rewind();

        int bytesWritten = appendIndexValueByteBuffer(indexDoubleValueBuffer);

        // A DOUBLE record is 16 bytes; the last value is kept only when all 16 were written.
        addOK = bytesWritten == 16;
        if (addOK) {
            lastDoubleValue = value;
            isValueAdded = true;
        }

        return addOK;
    }

    private int appendIndexValueByteBuffer(final ByteBuffer indexValueBuffer)
            throws IOException {

        // Runs before the write so isFileEmpty still sees the file as it was; called after it, a
        // first append would find the file non-empty and firstPositionIndex would stay -1.
        updatePositionIndices(indexValueBuffer);

        // we should, in theory, be at the end of the buffer
        // but let's practice safe programming...
        indexValueFile.getFileChannel().position(indexValueFile.getFileChannel().size());
        // The write starts at the buffer's current position; the returned count is what callers
        // compare with the record or batch size.
        return indexValueFile.getFileChannel().write(indexValueBuffer);

    }

    public boolean addValues(final long index,
                             final byte[] values)
            throws IOException {

        final SparseArray sparseArray = new SparseArray(valueType);

        byte value;
        long sIndex;
        IndexValuePair indexValuePair;

        // Starts from the last written value, so a leading run equal to it is dropped. Before any
        // add, the first value is written whatever it holds. Only this local copy moves here. The
        // field changes in addNewValues after a successful write.
        byte lastValue = lastByteValue;

        // Each array slot i maps to index + i, and only slots whose value differs from the
        // previous kept value become pairs. With index 100, last written 5 and values {5, 5, 7, 7,
        // 5}, the pairs are (102, 7) and (104, 5).
        for (int i = 0; i < values.length; ++i) {

            value = values[i];
            if ((i == 0 && ! isValueAdded) || ! SparseCompare.eq(value, lastValue, valueType)) {
                // add...
                sIndex = index + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);

                lastValue = value; // change...
            }

        }

        // An empty array, or one whose values all equal the last written value after an earlier
        // add, gives an empty SparseArray, which addNewValues accepts without writing.
        return addNewValues(sparseArray);
    }

    public boolean addValues(final long index,
                             final short[] values)
            throws IOException {

        final SparseArray sparseArray = new SparseArray(valueType);

        short value;
        long sIndex;
        IndexValuePair indexValuePair;

        // Same change-only collection as the byte overload, starting from lastShortValue; the
        // field itself changes only after the batch write succeeds.
        short lastValue = lastShortValue;

        for (int i = 0; i < values.length; ++i) {

            value = values[i];
            if ((i == 0 && ! isValueAdded) || ! SparseCompare.eq(value, lastValue, valueType)) {
                // add...
                sIndex = index + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);

                lastValue = value; // change...
            }

        }

        return addNewValues(sparseArray);
    }

    public boolean addValues(final long index,
                             final int[] values)
            throws IOException {

        final SparseArray sparseArray = new SparseArray(valueType);

        int value;
        long sIndex;
        IndexValuePair indexValuePair;

        // Same change-only collection, starting from lastIntValue; slot i becomes index + i.
        int lastValue = lastIntValue;

        for (int i = 0; i < values.length; ++i) {

            value = values[i];
            if ((i == 0 && ! isValueAdded) || ! SparseCompare.eq(value, lastValue, valueType)) {
                // add...
                sIndex = index + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);

                lastValue = value; // change...
            }

        }

        return addNewValues(sparseArray);
    }

    public boolean addValues(final long index,
                             final long[] values)
            throws IOException {

        final SparseArray sparseArray = new SparseArray(valueType);

        long value;
        long sIndex;
        IndexValuePair indexValuePair;

        // Same change-only collection, starting from lastLongValue.
        long lastValue = lastLongValue;

        for (int i = 0; i < values.length; ++i) {

            value = values[i];
            if ((i == 0 && ! isValueAdded) || ! SparseCompare.eq(value, lastValue, valueType)) {
                // add...
                sIndex = index + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);

                lastValue = value; // change...
            }

        }

        return addNewValues(sparseArray);
    }

    public boolean addValues(final long index,
                             final float[] values)
            throws IOException {

        final SparseArray sparseArray = new SparseArray(valueType);

        float value;
        long sIndex;
        IndexValuePair indexValuePair;

        // Same change-only collection, starting from lastFloatValue, with equality decided by
        // SparseCompare.eq.
        float lastValue = lastFloatValue;

        for (int i = 0; i < values.length; ++i) {

            value = values[i];
            if ((i == 0 && ! isValueAdded) || ! SparseCompare.eq(value, lastValue, valueType)) {
                // add...
                sIndex = index + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);

                lastValue = value; // change...
            }

        }

        return addNewValues(sparseArray);
    }

    public boolean addValues(final long index,
                             final double[] values)
            throws IOException {

        final SparseArray sparseArray = new SparseArray(valueType);

        double value;
        long sIndex;
        IndexValuePair indexValuePair;

        // Same change-only collection, starting from lastDoubleValue, with equality decided by
        // SparseCompare.eq.
        double lastValue = lastDoubleValue;

        for (int i = 0; i < values.length; ++i) {

            value = values[i];
            if ((i == 0 && ! isValueAdded) || ! SparseCompare.eq(value, lastValue, valueType)) {
                // add...
                sIndex = index + i;
                indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);

                lastValue = value; // change...
            }

        }

        return addNewValues(sparseArray);
    }

    public boolean addValues(final ByteBuffer byteBuffer)
            throws IOException {

        // A null or zero-capacity buffer counts as success with nothing written.
        if (byteBuffer == null || byteBuffer.capacity() == 0) {
            return true;
        }

        // The constructor is picked by valueType; positionIndex is used as it stands and is not
        // advanced here.
        final SparseArray sparseArray;
        if (valueType.isByte()) {
            sparseArray = new SparseArray(byteBuffer, positionIndex, lastByteValue);
        }
        else if (valueType.isShort()) {
            sparseArray = new SparseArray(byteBuffer, positionIndex, lastShortValue);
        }
        else if (valueType.isInt()) {
            sparseArray = new SparseArray(byteBuffer, positionIndex, lastIntValue);
        }
        else if (valueType.isLong()) {
            sparseArray = new SparseArray(byteBuffer, positionIndex, lastLongValue);
        }
        else if (valueType.isFloat()) {
            sparseArray = new SparseArray(byteBuffer, positionIndex, lastFloatValue);
        }
        else if (valueType.isDouble()) {
            sparseArray = new SparseArray(byteBuffer, positionIndex, lastDoubleValue);
        }
        else {
            // A valueType outside the six handled returns false without writing.
            return false;
        }

        return addNewValues(sparseArray);
    }

    public boolean addNewValues(final SparseArray sparseArray)
            throws IOException {

        // An empty batch is success with no write and no change to the last values or intervals.
        if (sparseArray.isEmpty()) {
            return true;
        }

        // The append writes at the end of file, so startFP is the file size before it, wherever
        // an earlier read left the channel.
        final long fpBeforeAdd = indexValueFile.getFileChannel().size();

        final ByteBuffer indicesValuesByteBuffer = sparseArray.indicesValuesByteBuffer();

        final int bytesWritten = appendIndexValueByteBuffer(indicesValuesByteBuffer);
        // Success requires the whole batch buffer to be written, its capacity being the batch size
        // in bytes.
        final boolean addOK = (bytesWritten == indicesValuesByteBuffer.capacity());

        // The append left the channel at end of file, so this equals the new file size.
        final long fpAfterAdd = indexValueFile.getFileChannel().position();

        if (addOK) {

            IndexValuePair firstIndexValuePair = sparseArray.getFirst();
            IndexValuePair lastIndexValuePair = sparseArray.getLast();

            // The append already updated the position indices from the buffer before writing;
            // these calls run once the file is no longer empty, so they can only raise
            // lastPositionIndex.
            updatePositionIndices(firstIndexValuePair.getIndex());
            updatePositionIndices(lastIndexValuePair.getIndex());

            // The last value goes into the field for the last pair's own data type, while the add
            // methods compare with the field for valueType.
            DataType valueDataType = lastIndexValuePair.valueDataType();

            if (valueDataType.isByte()) {
                lastByteValue = lastIndexValuePair.getValueAsByte();
            }
            else if (valueDataType.isShort()) {
                lastShortValue = lastIndexValuePair.getValueAsShort();
            }
            else if (valueDataType.isInt()) {
                lastIntValue = lastIndexValuePair.getValueAsInt();
            }
            else if (valueDataType.isLong()) {
                lastLongValue = lastIndexValuePair.getValueAsLong();
            }
            else if (valueDataType.isFloat()) {
                lastFloatValue = lastIndexValuePair.getValueAsFloat();
            }
            else if (valueDataType.isDouble()) {
                lastDoubleValue = lastIndexValuePair.getValueAsDouble();
            }
            isValueAdded = true;

            // update interval start/end index - filepos pairs
            String filePath = indexValueFile.file.getAbsolutePath();

            // Each successful batch sets the shared SparseDataStorage to live before this file's
            // intervals are looked up.
            SparseDataStorage.getInstance().setIsLive(true); // in case...
            IndexFilePositionIntervals intervals = SparseDataStorage.getInstance().getIntervals(filePath);
            // The intervals for this file are keyed by absolute path and created on first use,
            // then fetched again.
            if (intervals == null) {
                SparseDataStorage.getInstance().addIntervals(filePath);
                intervals = SparseDataStorage.getInstance().getIntervals(filePath);
            }

            long startIndex = firstIndexValuePair.getIndex();
            long endIndex = lastIndexValuePair.getIndex();

            long startFP = fpBeforeAdd;
            // endFP is the position of the batch's last record: a 120-byte INT file given 3
            // records ends at 156, so startFP is 120 and endFP is 144.
            long endFP = fpAfterAdd - pairSizeBytes;

            // One interval per batch links its first and last index to the positions of its first
            // and last records; startIndexFilePos later asks these intervals for a start position.
            intervals.addIndexFPs(startIndex, endIndex, startFP, endFP);

        }

        return addOK;
    }

    ///////////////////
    // Retrieve data //
    ///////////////////

    public IndexValuePair getIndexValue(final long index)
            throws IOException {

        // binarySearch gives a file position only for an exact index match; any other outcome is
        // -1 and yields null.
        final long indexFilePos = combinedFileBinarySearchUtilities.binarySearch(index); // returns filepos of index or -1
        if (indexFilePos == -1) {
            return null;
        }

        // Reading leaves the shared channel just past this record.
        return indexValuePair(indexFilePos);
    }

    public long firstIndexFilePos() {
        return 0; // first value in file: 0
    }

    public long lastIndexFilePos()
            throws IOException {

        long numberValues = numberValues();
        // With 5 INT records this is 4 * 12 = 48; an empty file gives -pairSizeBytes, which is why
        // firstIndexValue and lastIndexValue check isEmpty first.
        return (numberValues - 1) * pairSizeBytes;
    }

    public IndexValuePair firstIndexValue()
            throws IOException {

        if (isEmpty()) {
            return null;
        }

        return indexValuePair(firstIndexFilePos());
    }

    public IndexValuePair lastIndexValue()
            throws IOException {

        if (isEmpty()) {
            return null;
        }

        return indexValuePair(lastIndexFilePos());
    }

    // assume no checks on indexFilePos means indexFilePos is legit...
    private IndexValuePair indexValuePair(final long indexFilePos)
            throws IOException {
        // Leaves the channel just past the record, so a following readIndexValue continues with
        // the next one.
        indexValueFile.fileChannel.position(indexFilePos);
        return readIndexValue();
    }

    public long readIndex()
            throws IOException {

        // Reads a whole record into the type's buffer, so the channel advances by pairSizeBytes,
        // but only the index is returned, with any end-marker sign removed. An unknown type reads
        // nothing and returns -1.
        DataType valueDataType = getValueType();

        long index;

        if (valueDataType.isByte()) {
            indexByteValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexByteValueBuffer);
            indexByteValueBuffer.rewind();
            index = indexByteValueBuffer.getLong();
            if (index < 0) {
                index = Math.abs(index);
                // we could get index value, but no need...
            }
        }
        else if (valueDataType.isShort()) {
            indexShortValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexShortValueBuffer);
            indexShortValueBuffer.rewind();
            index = indexShortValueBuffer.getLong();
            if (index < 0) {
                index = Math.abs(index);
                // we could get index value, but no need...
            }
        }
        else if (valueDataType.isInt()) {
            indexIntValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexIntValueBuffer);
            indexIntValueBuffer.rewind();
            index = indexIntValueBuffer.getLong();
            if (index < 0) {
                index = Math.abs(index);
                // we could get index value, but no need...
            }
        }
        else if (valueDataType.isLong()) {
            indexLongValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexLongValueBuffer);
            indexLongValueBuffer.rewind();
            index = indexLongValueBuffer.getLong();
            if (index < 0) {
                index = Math.abs(index);
            }
        }
        else if (valueDataType.isFloat()) {
            indexFloatValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexFloatValueBuffer);
            indexFloatValueBuffer.rewind();
            index = indexFloatValueBuffer.getLong();
            if (index < 0) {
                index = Math.abs(index);
                // we could get index value, but no need...
            }
        }
        else if (valueDataType.isDouble()) {
            indexDoubleValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexDoubleValueBuffer);
            indexDoubleValueBuffer.rewind();
            index = indexDoubleValueBuffer.getLong();
            if (index < 0) {
                index = Math.abs(index);
                // we could get index value, but no need...
            }
        }
        else {
            index = -1;
        }

        return index;
    }

    public IndexValuePair readIndexValue()
            throws IOException {

        // A negative stored index marks an end record: its absolute value is the index and its
        // stored value is replaced by the type's no-value sentinel. A stored -50 with INT value 7
        // reads back as 50 with the no-value sentinel.
        DataType valueDataType = getValueType();

        IndexValuePair indexValuePair;

        if (valueDataType.isByte()) {
            indexByteValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexByteValueBuffer);
            indexByteValueBuffer.rewind();
            long index = indexByteValueBuffer.getLong();
            byte value = indexByteValueBuffer.get();
            if (index < 0) {
                index = Math.abs(index);
                value = noValueAvailable.getByteNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueDataType.isShort()) {
            indexShortValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexShortValueBuffer);
            indexShortValueBuffer.rewind();
            long index = indexShortValueBuffer.getLong();
            short value = indexShortValueBuffer.getShort();
            if (index < 0) {
                index = Math.abs(index);
                value = noValueAvailable.getShortNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueDataType.isInt()) {
            indexIntValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexIntValueBuffer);
            indexIntValueBuffer.rewind();
            long index = indexIntValueBuffer.getLong();
            int value = indexIntValueBuffer.getInt();
            if (index < 0) {
                index = Math.abs(index);
                value = noValueAvailable.getIntNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueDataType.isLong()) {
            indexLongValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexLongValueBuffer);
            indexLongValueBuffer.rewind();
            long index = indexLongValueBuffer.getLong();
            long value = indexLongValueBuffer.getLong();
            if (index < 0) {
                index = Math.abs(index);
                value = noValueAvailable.getLongNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueDataType.isFloat()) {
            indexFloatValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexFloatValueBuffer);
            indexFloatValueBuffer.rewind();
            long index = indexFloatValueBuffer.getLong();
            float value = indexFloatValueBuffer.getFloat();
            if (index < 0) {
                index = Math.abs(index);
                value = noValueAvailable.getFloatNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueDataType.isDouble()) {
            indexDoubleValueBuffer.rewind();
            indexValueFile.fileChannel.read(indexDoubleValueBuffer);
            indexDoubleValueBuffer.rewind();
            long index = indexDoubleValueBuffer.getLong();
            double value = indexDoubleValueBuffer.getDouble();
            if (index < 0) {
                index = Math.abs(index);
                value = noValueAvailable.getDoubleNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else {
            // An unknown type reads nothing and returns null.
            indexValuePair = null;
        }

        return indexValuePair;
    }

    // file position of the index value pair before the one at keyFilePositon
    public long previousFilePosition(final long keyFilePositon)
            throws IOException {

        return combinedFileBinarySearchUtilities.previousFilePosition(keyFilePositon);
    }

    // file position of the index value pair after the one at keyFilePositon
    public long nextFilePosition(final long keyFilePositon)
            throws IOException {

        return combinedFileBinarySearchUtilities.nextFilePosition(keyFilePositon);
    }

    public IndexValuePair previousIndexValue(final long keyFilePositon)
            throws IOException {

        // The channel moves to whatever previousFilePosition returns and one record is read from
        // there.
        long fp = previousFilePosition(keyFilePositon);
        indexValueFile.fileChannel.position(fp);

        return readIndexValue();
    }

    public IndexValuePair nextIndexValue(final long keyFilePositon)
            throws IOException {

        // The channel moves to whatever nextFilePosition returns and one record is read from
        // there.
        long fp = nextFilePosition(keyFilePositon);
        indexValueFile.fileChannel.position(fp);

        return readIndexValue();
    }

    public SparseArray getIndexValues(final long startIndex,
                                      final long endIndex)
            throws IOException {

        // Holds only pairs whose index lies in startIndex..endIndex inclusive, in file order.
        List<IndexValuePair> indexValuePairs = new ArrayList<>();

        // Returns no pairs when the range lies wholly outside the indices appended through this
        // instance to a file that started empty. As for any window with no pair below, both
        // neighbours are then the end pair, and a live rightmost pair takes the right. While no
        // append has happened these fields are -1 and both checks are skipped; so is the first
        // check on a file that held pairs before.
        IndexValuePair endIndexValuePair = null;
        if (firstPositionIndex != -1L && endIndex < firstPositionIndex) {
            endIndexValuePair = firstIndexValue();
        }
        if (lastPositionIndex != -1L && startIndex > lastPositionIndex) {
            endIndexValuePair = lastIndexValue();
        }
        if (endIndexValuePair != null) {
            // This result holds no pairs, only the neighbours.
            SparseArray sparseArray = new SparseArray(valueType);
            sparseArray.setLeftMostIndexValuePair(endIndexValuePair);
            sparseArray.setRightMostIndexValuePair(isLive && liveRightmostPairIndexValuePair != null
                    ? liveRightmostPairIndexValuePair : endIndexValuePair);
            return sparseArray;
        }

        long startIndexFilePos;

        // The range starts before the first appended index, so scanning begins at the first
        // record. With firstPositionIndex -1, only a negative startIndex takes this branch.
        if (startIndex < firstPositionIndex) {
            startIndexFilePos = firstIndexFilePos();
        }
        else {
            // The start comes from the interval cache or a leftmost binary search; -1 means no
            // start position was found.
            startIndexFilePos = startIndexFilePos(startIndex);
            if (startIndexFilePos == -1) {
                // no data in range - return empty array
                return new SparseArray(valueType);
            }
        }

        // currentFilePos follows the record being decoded, so firstFilePos and lastFilePos end as
        // the positions of the first and last records taken; -1 means none was taken.
        long currentFilePos = startIndexFilePos;
        long firstFilePos = -1;
        long lastFilePos = -1;

        FileChannel indexValueFileChannel = indexValueFile.getFileChannel();
        // move to start index
        indexValueFileChannel.position(startIndexFilePos);

        long index;
        boolean isEndMarker;
        boolean add;
        IndexValuePair indexValuePair;

        int numBytesRead;
        int numberPairsRead;

        IndexValuePair leftIndexValuePair = null;
        IndexValuePair rightIndexValuePair = null;

        boolean continueRead = true;
        while (continueRead) {

            // Each pass reads up to bufferSizeBytes into the shared scratch buffer; a short read
            // means end of file was reached, so that pass is the last.
            indexValueBuffer.rewind();
            numBytesRead = indexValueFileChannel.read(indexValueBuffer);
            indexValueBuffer.rewind();

            if (numBytesRead == -1) {
                continueRead = false;
                continue;
            }

            if (numBytesRead < bufferSizeBytes) {
                continueRead = false;
            }

            // A trailing partial record in the chunk is not decoded.
            numberPairsRead = numBytesRead / pairSizeBytes;

            for (int i = 0; i < numberPairsRead; i++) {

                index = indexValueBuffer.getLong();
                isEndMarker = false;
                if (index < 0) {
                    index = Math.abs(index); // this is the +ve indx value
                    isEndMarker = true;
                }

                // Records before startIndex are still decoded, which keeps the buffer on the next
                // record's index, and the last of them becomes the left neighbour.
                add = true;
                if (index < startIndex) {
                    add = false;
                }

                // The first record past endIndex becomes the right neighbour and ends both loops,
                // leaving the rest of the chunk undecoded.
                if (index > endIndex) {
                    // finished with data
                    rightIndexValuePair = readPair(index, isEndMarker, indexValueBuffer);
                    continueRead = false; // break out of outer while loop
                    break; // break out of inner for loop
                }
                else {
                    // read pair and add
                    indexValuePair = readPair(index, isEndMarker, indexValueBuffer);
                    if (add) {
                        // The first record taken sets firstFilePos; each record taken moves
                        // lastFilePos.
                        if (indexValuePairs.isEmpty()) {
                            firstFilePos = currentFilePos;
                            lastFilePos = currentFilePos;
                        }
                        else {
                            lastFilePos = currentFilePos;
                        }
                        indexValuePairs.add(indexValuePair);
                    }

                    if (index < startIndex) {
                        leftIndexValuePair = indexValuePair; // always replace left most value...
                    }
                }

                // update current position..
                currentFilePos += pairSizeBytes;
            }
        }

        // When records were taken, both neighbours are read again around the first and last taken
        // positions, replacing those found while scanning, and these reads move the channel. With
        // records 0, 10, 20, 30 and range 12..25, the scan takes only 20 and sees 10 and 30 beside
        // it, then previousIndexValue and nextIndexValue read the records beside 20's position.
        if (firstFilePos != -1) {
            leftIndexValuePair = previousIndexValue(firstFilePos);
        }
        if (lastFilePos != -1) {
            rightIndexValuePair = nextIndexValue(lastFilePos);
        }
        // With no pair in range, a missing neighbour is taken as the end pair, as the re-reads
        // above do: before the first pair both are the first pair, after the last pair both are
        // the last pair.
        if (leftIndexValuePair == null) {
            leftIndexValuePair = rightIndexValuePair;
        }
        if (rightIndexValuePair == null) {
            rightIndexValuePair = leftIndexValuePair;
        }

        SparseArray sparseArray = new SparseArray(indexValuePairs, valueType);
        sparseArray.setLeftMostIndexValuePair(leftIndexValuePair);
        sparseArray.setRightMostIndexValuePair(rightIndexValuePair);

        // for live data the stored rightmost pair takes precedence over the one read from file
        if (isLive && liveRightmostPairIndexValuePair != null) {
            sparseArray.setRightMostIndexValuePair(liveRightmostPairIndexValuePair);
        }

        return sparseArray;
    }

    public int getDenseValuesAsBuffer(final long startIndex,
                                      final long endIndex,
                                      final IntermediateValueType intermediateValueType,
                                      final ByteBuffer byteBuffer)
            throws IOException {

        // Builds the sparse window with its neighbours, then SparseArray expands it over
        // startIndex..endIndex into the given buffer.
        final SparseArray sparseArray = getIndexValues(startIndex, endIndex);

        return sparseArray.getDenseValuesAsBuffer(startIndex, endIndex, intermediateValueType, byteBuffer);
    }

    public double[] getDenseValuesAsDoubles(final long startIndex,
                                            final long endIndex,
                                            final IntermediateValueType intermediateValueType)
            throws IOException {

        // Same window as getDenseValuesAsBuffer, expanded by SparseArray into a double array.
        final SparseArray sparseArray = getIndexValues(startIndex, endIndex);

        return sparseArray.getDenseValuesAsDoubles(startIndex, endIndex, intermediateValueType);
    }

    private IndexValuePair readPair(final long index,
                                    final boolean isEndMarker,
                                    final ByteBuffer indexValueBuffer) {

        // Consumes only the value bytes, since the caller has already read the index with getLong.
        // An end marker still consumes its stored value before the sentinel replaces it, so the
        // next getLong starts on a record boundary.
        IndexValuePair indexValuePair;

        if (valueType.isByte()) {
            byte value = indexValueBuffer.get();
            if (isEndMarker) {
                value = noValueAvailable.getByteNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueType.isShort()) {
            short value = indexValueBuffer.getShort();
            if (isEndMarker) {
                value = noValueAvailable.getShortNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueType.isInt()) {
            int value = indexValueBuffer.getInt();
            if (isEndMarker) {
                value = noValueAvailable.getIntNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueType.isLong()) {
            long value = indexValueBuffer.getLong();
            if (isEndMarker) {
                value = noValueAvailable.getLongNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueType.isFloat()) {
            float value = indexValueBuffer.getFloat();
            if (isEndMarker) {
                value = noValueAvailable.getFloatNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else if (valueType.isDouble()) {
            double value = indexValueBuffer.getDouble();
            if (isEndMarker) {
                value = noValueAvailable.getDoubleNoValueAvailable();
            }
            indexValuePair = new IndexValuePair(index, value);
        }
        else {
            // An unknown type consumes nothing and returns null.
            indexValuePair = null;
        }

        return indexValuePair;
    }

    private long startIndexFilePos (final long startIndex)
            throws IOException {

        // -1 means no start position was found; getIndexValues then returns an empty array.
        long startIndexFilePos = -1;

        SparseDataStorage sparseDataStorage = SparseDataStorage.getInstance();
        // Live files get an interval entry created when none exists and try it first, falling back
        // to binarySearch_leftmost when it gives -1.
        if (isLive) {
            String filePath = indexValueFile.file.getAbsolutePath();

            IndexFilePositionIntervals intervals = sparseDataStorage.getIntervals(filePath); // may return null
            if (intervals == null) {
                sparseDataStorage.addIntervals(filePath);
                intervals = sparseDataStorage.getIntervals(filePath);
            }
            if (intervals != null) {
                startIndexFilePos = intervals.getStartIndexFP(startIndex);
            }
            if (startIndexFilePos == -1) {
                startIndexFilePos = combinedFileBinarySearchUtilities.binarySearch_leftmost(startIndex);
            }
        }
        else {
            // Non-live files consult intervals only once the shared storage reports it is
            // initialised, and never create them; otherwise the binary search alone is used.
            if (sparseDataStorage.getIsInitialised()) {
                String filePath = indexValueFile.file.getAbsolutePath();

                IndexFilePositionIntervals intervals = sparseDataStorage.getIntervals(filePath); // may return null
                if (intervals != null) {
                    startIndexFilePos = intervals.getStartIndexFP(startIndex);
                }
                if (startIndexFilePos == -1) {
                    startIndexFilePos = combinedFileBinarySearchUtilities.binarySearch_leftmost(startIndex);
                }
            }
            else {
                startIndexFilePos = combinedFileBinarySearchUtilities.binarySearch_leftmost(startIndex);
            }
        }

        return startIndexFilePos;
    }

    /////////////////
    // Updates etc //
    /////////////////

    private void updatePositionIndices(final long index)
            throws IOException {

        // The first index is fixed by the first append to an empty file, so pairs that were in the
        // file before stay in range. The last only grows, so a later append of a smaller index
        // leaves it unchanged.
        if (firstPositionIndex == -1 && isFileEmpty()) { // no existing...
            firstPositionIndex = index;
        }
        // lastPositionIndex starts at -1, so the first non-negative index appended replaces it.
        if (index > lastPositionIndex) {
            lastPositionIndex = index;
        }
    }

    private void updatePositionIndices(final ByteBuffer indexValueBuffer)
            throws IOException {

        // Takes the first record's index at the current position and the last record's index at
        // capacity - pairSizeBytes, so the buffer must be exactly full of whole records and
        // positioned at the first. A 3-record INT buffer of capacity 36 gives its last index at
        // byte 24.
        int origPos = indexValueBuffer.position();
        int numberBytes = indexValueBuffer.capacity();

        long firstIndex = indexValueBuffer.getLong();

        int lastPos = numberBytes - pairSizeBytes;
        indexValueBuffer.position(lastPos);
        long lastIndex = indexValueBuffer.getLong();
        // Restoring the position lets the write that follows send the buffer from where it
        // started.
        indexValueBuffer.position(origPos);

        updatePositionIndices(firstIndex);
        updatePositionIndices(lastIndex);
    }

    ////////////
    // Checks //
    ////////////

    // check indices are in (non-strict) ascending order
    public boolean isOrderedIndices()
            throws IOException {

        // Scans every whole record from file start with its own buffer, printing each index and
        // value to standard output, and returns false at the first index smaller than the one
        // before; equal indices pass.
        FileChannel indexValueFileChannel = indexValueFile.getFileChannel();

        long startIndexFilePos = 0;
        // move to start index
        indexValueFileChannel.position(startIndexFilePos);

        long numberValues = numberValues();
        // End of the last whole record; bytes past it are cut off below.
        long endIndexFilePos = numberValues * pairSizeBytes;

        ByteBuffer indexValueBuffer = ByteBuffer.allocate(bufferSizeBytes);

        long index;

        int numBytesRead;
        int numberPairsRead;

        long prevIndex = -1;

        boolean continueRead = true;
        while (continueRead) {

            indexValueBuffer.rewind();
            numBytesRead = indexValueFileChannel.read(indexValueBuffer);
            indexValueBuffer.rewind();

            // can we end here?
            if (numBytesRead == -1) {
                continueRead = false;
                continue;
            }

            long indexFilePosAfterRead = indexValueFileChannel.position();

            int numBytes = numBytesRead;

            // Trims a read that ran past the last whole record. A 2050-byte INT file has its end
            // at 2040: the first read of 2040 bytes stops exactly there, the next reads 10 bytes
            // to 2050, and the overlap of 10 leaves 0 bytes to decode.
            if (indexValueFileChannel.position() > endIndexFilePos) {
                // adjust back...
                long overlap = indexFilePosAfterRead - endIndexFilePos;
                numBytes = (int) (numBytesRead - overlap);
                continueRead = false;
            }

            numberPairsRead = numBytes / pairSizeBytes;

            for (int i = 0; i < numberPairsRead; i++) {

                index = indexValueBuffer.getLong();

                // read and print value
                if (valueType.isByte()) {
                    byte value = indexValueBuffer.get();
                    System.out.println("index: " + index + ", value: " + value);
                }
                else if (valueType.isShort()) {
                    short value = indexValueBuffer.getShort();
                    System.out.println("index: " + index + ", value: " + value);
                }
                else if (valueType.isInt()) {
                    int value = indexValueBuffer.getInt();
                    System.out.println("index: " + index + ", value: " + value);
                }
                else if (valueType.isLong()) {
                    long value = indexValueBuffer.getLong();
                    System.out.println("index: " + index + ", value: " + value);
                }
                else if (valueType.isFloat()) {
                    float value = indexValueBuffer.getFloat();
                    System.out.println("index: " + index + ", value: " + value);
                }
                else if (valueType.isDouble()) {
                    double value = indexValueBuffer.getDouble();
                    System.out.println("index: " + index + ", value: " + value);
                }

                // Indices are compared as stored, with no end-marker sign removed, and prevIndex
                // starts at -1, so any first index of -1 or more passes.
                if (index < prevIndex) {
                    return false;
                }

                prevIndex = index;
            }
        }

        return true;
    }

    /////////////////
    // FUNKY STUFF //
    /////////////////

    public DoubleMinMax minMaxValues()
            throws IOException {

        // An empty file reports a range of 0 to 0.
        if (isFileEmpty()) {
            return new DoubleMinMax(0, 0);
        }

        // Starts from MAX_VALUE and -MAX_VALUE; if every pair is a no-value pair these bounds come
        // back unchanged.
        DoubleMinMax minMax = new DoubleMinMax(Double.MAX_VALUE, -Double.MAX_VALUE);

        // Reads through a separate CombinedSparseFileReader over the same SparseFile, chunk by
        // chunk, widening each value to double before comparing.
        CombinedSparseFileReader reader = new CombinedSparseFileReader(indexValueFile, valueType);
        while (reader.hasNext()) {

            SparseArray sparseArray = reader.next();

            for (IndexValuePair indexValuePair : sparseArray.getIndexValuePairs()) {
                if (!indexValuePair.isNoValueAvailable()) {
                    double value = indexValuePair.getValueAsDouble();
                    minMax.updateMinMax(value);
                }
            }
        }

        return minMax;
    }

    public void toCSV(final File csvFile)
            throws IOException {

        // FileWriter opens in append mode, so an existing file keeps its contents and each call
        // adds another index,value heading before its rows.
        BufferedWriter writer = new BufferedWriter(new FileWriter(csvFile, true));

        // add headings
        writer.write("index,value");
        writer.newLine();

        CombinedSparseFileReader reader = new CombinedSparseFileReader(indexValueFile, valueType);
        while (reader.hasNext()) {

            SparseArray sparseArray = reader.next();

            for (IndexValuePair indexValuePair : sparseArray.getIndexValuePairs()) {

                long index = indexValuePair.getIndex();
                String line;

                // Values are written in the Java type matching valueType; any type outside the
                // first five is written as a double.
                if (valueType.isByte()) {
                    byte value = indexValuePair.getValueAsByte();
                    line = index + "," + value;
                }
                else if (valueType.isShort()) {
                    short value = indexValuePair.getValueAsShort();
                    line = index + "," + value;
                }
                else if (valueType.isInt()) {
                    int value = indexValuePair.getValueAsInt();
                    line = index + "," + value;
                }
                else if (valueType.isLong()) {
                    long value = indexValuePair.getValueAsLong();
                    line = index + "," + value;
                }
                else if (valueType.isFloat()) {
                    float value = indexValuePair.getValueAsFloat();
                    line = index + "," + value;
                }
                else {
                    double value = indexValuePair.getValueAsDouble();
                    line = index + "," + value;
                }

                writer.write(line);
                writer.newLine();
            }
        }

        writer.close();
    }

}
