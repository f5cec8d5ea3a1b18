package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The SparseIndexValueFile class combines index and value SparseFiles into a single logical unit.
 * The index is a long integer. Values can be byte, short, int, long, float or double while the
 * file for indices has long values only.
 * <p>
 * Instances of the class are to be used when there is only append access to the files.
 * </p>
 * <em>NOTE: access to files is not synchronized!</em>
 */
public class SparseIndexValueFile  {

    protected SparseFile indexFile, valueFile;
    protected DataType valueType;
    protected int valueTypeSizeBytes;
    private final FileBinarySearchUtilities fileBinarySearchUtilities;

    /**
     * Reusable buffers, one for each type width, so single adds allocate nothing. Because they are
     * shared, concurrent calls interfere. ByteBuffer.allocate gives big-endian order, so both
     * files are written in that order.
     */
    private final ByteBuffer indexBuffer = ByteBuffer.allocate(8);
    private final ByteBuffer byteValueBuffer = ByteBuffer.allocate(1);
    private final ByteBuffer shortValueBuffer = ByteBuffer.allocate(2);
    private final ByteBuffer intValueBuffer = ByteBuffer.allocate(4);
    private final ByteBuffer longValueBuffer = ByteBuffer.allocate(8);
    private final ByteBuffer floatValueBuffer = ByteBuffer.allocate(4);
    private final ByteBuffer doubleValueBuffer = ByteBuffer.allocate(8);

    /**
     * isValueAdded is shared by all value types, while each type keeps its own last value. It
     * reflects only writes made through this instance, not what the files held when opened.
     */
    private boolean isValueAdded;
    private byte lastByteValue;
    private short lastShortValue;
    private int lastIntValue;
    private long lastLongValue;
    private float lastFloatValue;
    private double lastDoubleValue;
    /**
     * 2048 bytes is 256 indices per read pass in getIndexValues.
     */
    private final int bufferSizeBytes = 2048;
    private double valueTolerance = 0.0d;

    /**
     * Start index used by addValues(ByteBuffer). An add that writes sets it to the index after the
     * last one written. addValues(ByteBuffer) sets it to the index after the buffer's last value,
     * whether that value is written or not.
     */
    private long positionIndex; // simulated position index in a file

    public SparseIndexValueFile(DataType valueType)
    {
        // Both files stay null here. open, numberValues and every add or get dereference them, so
        // they must be assigned before use.
        this(null, null, valueType);
    }

    public SparseIndexValueFile(SparseFile indexFile, SparseFile valueFile, DataType valueType)
    {
        this.indexFile = indexFile;
        this.valueFile = valueFile;
        this.valueType = valueType;
        // Must follow the valueType assignment, since valueTypeSizeBytes() reads it. The size is
        // computed once here and is not recomputed if valueType changes.
        this.valueTypeSizeBytes = valueTypeSizeBytes();
        // Created after the files and the value size are set, because it is given this instance.
        fileBinarySearchUtilities = new FileBinarySearchUtilities(this);
        isValueAdded = false;
        positionIndex = 0;
    }

    public DataType getValueType() {
        return valueType;
    }

    public long getPositionIndex()
    {
        return positionIndex;
    }

    public void setPositionIndex(long positionIndex) {
        this.positionIndex = positionIndex;
    }

    /**
     * @return the byte size of the value stored in the values file
     */
    public int valueTypeSizeBytes()
    {
        // Any type other than the five tested, DOUBLE included, counts as 8 bytes.
        // valueTypeToByteBuffer and indexValuePair use the same fallback.
        if (valueType == DataType.BYTE)
            return 1;
        else if (valueType == DataType.SHORT)
            return 2;
        else if (valueType == DataType.INT)
            return 4;
        else if (valueType == DataType.LONG)
            return 8;
        else if (valueType == DataType.FLOAT)
            return 4;
        else
            return 8;
    }

    private ByteBuffer valueTypeToByteBuffer()
    {
        ByteBuffer bBuffer;

        if (valueType == DataType.BYTE)
            bBuffer = byteValueBuffer;
        else if (valueType == DataType.SHORT)
            bBuffer = shortValueBuffer;
        else if (valueType == DataType.INT)
            bBuffer = intValueBuffer;
        else if (valueType == DataType.LONG)
            bBuffer = longValueBuffer;
        else if (valueType == DataType.FLOAT)
            bBuffer = floatValueBuffer;
        else
            bBuffer = doubleValueBuffer;
        return bBuffer;
    }

    /**
     * Returns the tolerance used only for add value operations (addValue and addValues). For
     * add operations <em>not</em> to be added are those timestamp-value pairs duplicating immediately
     * preceding pair and having value whose absolute value difference from current value is not
     * greater than the tolerance value.
     * <p>
     * Default value is equal to zero, but can be set with setValueTolerance.
     * </p>
     * @return the tolerance (default 0.0) used in add value and values operations
     * @see #setValueTolerance(double)
     */
    public double getValueTolerance() {
        // The tolerance is read only by addValue and addValues. addNewValue and addNewValues
        // write without comparing.
        return valueTolerance;
    }

    /**
     * @param valueTolerance the tolerance to set
     */
    public void setValueTolerance(double valueTolerance) {
        this.valueTolerance = valueTolerance;
    }


    public long numberValues() throws IOException {
        // The entry count comes from the index file alone, at 8 bytes per index. A trailing
        // partial index is not counted; for example, 20 bytes give 2.
        return indexFile.getFileChannel().size() / 8L;
    }


    public boolean isEmpty() throws IOException
    {
        return numberValues() == 0;
    }

    /**
     * Opens the file channels of the files represented by the index and value files
     * @return true if both index and value files open OK, otherwise false
     * @see #close()
     */
    public boolean open()
    {
        // Stops at the first failure. If the value file fails to open, false is returned while the
        // index file stays open.
        boolean indexFileOpenOK = indexFile.open();
        if (!indexFileOpenOK)
            return false;

        boolean valueFileOpenOK = valueFile.open();
        if (!valueFileOpenOK)
            return false;

        return true;
    }

    /**
     * Closes the file channels of the files represented by the index and value file
     * @return true if both index and value files close OK, otherwise false
     * @see #open()
     */
    public boolean close()
    {
        // Stops at the first failure. If the index file fails to close, the value file is not
        // closed.
        boolean indexFileCloseOK = indexFile.close();
        if (!indexFileCloseOK)
            return false;

        boolean valueFileCloseOK = valueFile.close();
        if (!valueFileCloseOK)
            return false;

        return true;
    }

    //==========================================================================
    // add single value
    //==========================================================================

    /**
     * Adds the sIndex and value as a new index-value pair to the end of the index and value files
     * as single value.
     * @param index the index
     * @param value the value
     * @return true if sIndex and value are successfully added as la new index-value pair
     *         at the end of the index-value file. Otherwise, return false.
     * @throws IOException in case of erroneous write of sIndex-value pair to files
     * @see #addNewValue(long, byte)
     */
    public boolean addValue(long index, byte value) throws IOException
    {
        boolean addOK = true;
        // Before this instance has written anything, the value is written without a check. After
        // that, it is written only when Utilities.eq finds it unequal, under the tolerance, to the
        // last byte value written. A skipped value still returns true, so callers cannot tell a
        // skip from a write.
        if (isValueAdded)
        {
            if (!(Utilities.eq(value, lastByteValue, valueTolerance)))
                addOK = addNewValue(index, value);
        }
        else
        {
            addOK = addNewValue(index, value);
        }
        return addOK;
    }

    /**
     * Adds the sIndex and value as a new index-value pair to the end of the index and value files
     * as single value.
     * @param index the index
     * @param value the value
     * @return true if sIndex and value are successfully added as la new index-value pair
     *         at the end of the index-value file. Otherwise, return false.
     * @throws IOException in case of erroneous write of sIndex-value pair to files
     * @see #addNewValue(long, short)
     */
    public boolean addValue(long index, short value) throws IOException
    {
        boolean addOK = true;
        // Same rule as addValue(long, byte), compared against lastShortValue.
        if (isValueAdded)
        {
            if (!(Utilities.eq(value, lastShortValue, valueTolerance)))
                addOK = addNewValue(index, value);
        }
        else
        {
            addOK = addNewValue(index, value);
        }
        return addOK;
    }

    /**
     * Adds the sIndex and value as a new index-value pair to the end of the index and value files
     * as single value.
     * @param index the index
     * @param value the value
     * @return true if sIndex and value are successfully added as la new index-value pair
     *         at the end of the index-value file. Otherwise, return false.
     * @throws IOException in case of erroneous write of sIndex-value pair to files
     * @see #addNewValue(long, int)
     */
    public boolean addValue(long index, int value) throws IOException
    {
        boolean addOK = true;
        // Same rule as addValue(long, byte), compared against lastIntValue.
        if (isValueAdded)
        {
            if (!(Utilities.eq(value, lastIntValue, valueTolerance)))
                addOK = addNewValue(index, value);
        }
        else
        {
            addOK = addNewValue(index, value);
        }
        return addOK;
    }

    /**
     * Adds the sIndex and value as a new index-value pair to the end of the index and value files
     * as single value.
     * @param index the index
     * @param value the value
     * @return true if sIndex and value are successfully added as la new index-value pair
     *         at the end of the index-value file. Otherwise, return false.
     * @throws IOException in case of erroneous write of sIndex-value pair to files
     * @see #addNewValue(long, long)
     */
    public boolean addValue(long index, long value) throws IOException
    {
        boolean addOK = true;
        // Same rule as addValue(long, byte), compared against lastLongValue.
        if (isValueAdded)
        {
            if (!(Utilities.eq(value, lastLongValue, valueTolerance)))
                addOK = addNewValue(index, value);
        }
        else
        {
            addOK = addNewValue(index, value);
        }
        return addOK;
    }

    /**
     * Adds the sIndex and value as a new index-value pair to the end of the index and value files
     * as single value.
     * @param index the index
     * @param value the value
     * @return true if sIndex and value are successfully added as la new index-value pair
     *         at the end of the index-value file. Otherwise, return false.
     * @throws IOException in case of erroneous write of sIndex-value pair to files
     * @see #addNewValue(long, float)
     */
    public boolean addValue(long index, float value) throws IOException
    {
        boolean addOK = true;
        // Same rule as addValue(long, byte), compared against lastFloatValue.
        if (isValueAdded)
        {
            if (!(Utilities.eq(value, lastFloatValue, valueTolerance)))
                addOK = addNewValue(index, value);
        }
        else
        {
            addOK = addNewValue(index, value);
        }
        return addOK;
    }

    /**
     * Adds the sIndex and value as a new index-value pair to the end of the index and value files
     * as single value.
     * @param index the index
     * @param value the value
     * @return true if sIndex and value are successfully added as la new index-value pair
     *         at the end of the index-value file. Otherwise, return false.
     * @throws IOException in case of erroneous write of sIndex-value pair to files
     * @see #addNewValue(long, double)
     */
    public boolean addValue(long index, double value) throws IOException
    {
        boolean addOK = true;
        // Same rule as addValue(long, byte), compared against lastDoubleValue.
        if (isValueAdded)
        {
            if (!(Utilities.eq(value, lastDoubleValue, valueTolerance)))
                addOK = addNewValue(index, value);
        }
        else
        {
            addOK = addNewValue(index, value);
        }
        return addOK;
    }

    /**
     * Adds a timestamp value pair to the collocated raw index and value files unconditionally.
     * In cases where no duplicate timestamp-index pair is to be added, use addValue method.
     * The index input parameter is naturally a long integer, hence add method signatures to add
     * values of data types byte, short, int, long, float and double.
     * @param index the index to add
     * @param value the value to be added
     * @return true if add operation OK, otherwise false
     * @see #addValue(long, byte)
     */
    public boolean addNewValue(long index, byte value) throws IOException
    {
        // Rewind, put, rewind: the shared buffer is reused on every call, so it must start at
        // position 0 for the put and again for the write. Its limit stays at 8, so exactly 8 bytes
        // are written.
        indexBuffer.rewind();
        indexBuffer.putLong(index);
        indexBuffer.rewind();

        byteValueBuffer.rewind();
        byteValueBuffer.put(value);
        byteValueBuffer.rewind();

        // 9 bytes are expected: 8 for the index plus 1 for the byte value.
        int bytesWritten = appendIndexValueByteBuffers(indexBuffer, byteValueBuffer);

        // check the correct number of bytes written in each file
        boolean addOK = (bytesWritten == 9);

        // update last values recorded
        if (addOK)
        {
            // The last value, the flag and positionIndex change only after a full write, so a
            // failed add leaves the duplicate filter as it was. positionIndex becomes the written
            // index plus 1, e.g. 101 after index 100.
            lastByteValue = value;
            isValueAdded = true;
            positionIndex = index+1L;
        }
        return addOK;
    }

    /**
     * Adds a timestamp value pair to the collocated raw index and value files unconditionally.
     * In cases where no duplicate timestamp-index pair is to be added, use addValue method.
     * The index input parameter is naturally a long integer, hence add method signatures to add
     * values of data types byte, short, int, long, float and double.
     * @param index the index to add
     * @param value the value to be added
     * @return true if add operation OK, otherwise false
     * @see #addValue(long, short)
     */
    public boolean addNewValue(long index, short value) throws IOException
    {
        indexBuffer.rewind();
        indexBuffer.putLong(index);
        indexBuffer.rewind();

        shortValueBuffer.rewind();
        shortValueBuffer.putShort(value);
        shortValueBuffer.rewind();

        // 10 bytes are expected: 8 for the index plus 2 for the short value.
        int bytesWritten = appendIndexValueByteBuffers(indexBuffer, shortValueBuffer);

        // check the correct number of bytes written in each file
        boolean addOK = (bytesWritten == 10);

        // update last values recorded
        if (addOK)
        {
            // Updated only after a full write; positionIndex becomes the written index plus 1.
            lastShortValue = value;
            isValueAdded = true;
            positionIndex = index+1L;
        }
        return addOK;
    }

    /**
     * Adds a timestamp value pair to the collocated raw index and value files unconditionally.
     * In cases where no duplicate timestamp-index pair is to be added, use addValue method.
     * The index input parameter is naturally a long integer, hence add method signatures to add
     * values of data types byte, short, int, long, float and double.
     * @param index the index to add
     * @param value the value to be added
     * @return true if add operation OK, otherwise false
     * @see #addValue(long, int)
     */
    public boolean addNewValue(long index, int value) throws IOException
    {
        indexBuffer.rewind();
        indexBuffer.putLong(index);
        indexBuffer.rewind();

        intValueBuffer.rewind();
        intValueBuffer.putInt(value);
        intValueBuffer.rewind();

        // 12 bytes are expected: 8 for the index plus 4 for the int value.
        int bytesWritten = appendIndexValueByteBuffers(indexBuffer, intValueBuffer);

        // check the correct number of bytes written in each file
        boolean addOK = (bytesWritten == 12);

        // update last values recorded
        if (addOK)
        {
            // Updated only after a full write; positionIndex becomes the written index plus 1.
            lastIntValue = value;
            isValueAdded = true;
            positionIndex = index+1L;
        }
        return addOK;
    }

    /**
     * Adds a timestamp value pair to the collocated raw index and value files unconditionally.
     * In cases where no duplicate timestamp-index pair is to be added, use addValue method.
     * The index input parameter is naturally a long integer, hence add method signatures to add
     * values of data types byte, short, int, long, float and double.
     * @param index the index to add
     * @param value the value to be added
     * @return true if add operation OK, otherwise false
     * @see #addValue(long, long)
     */
    public boolean addNewValue(long index, long value) throws IOException
    {
        indexBuffer.rewind();
        indexBuffer.putLong(index);
        indexBuffer.rewind();

        longValueBuffer.rewind();
        longValueBuffer.putLong(value);
        longValueBuffer.rewind();

        // 16 bytes are expected: 8 for the index plus 8 for the long value.
        int bytesWritten = appendIndexValueByteBuffers(indexBuffer, longValueBuffer);

        // check the correct number of bytes written in each file
        boolean addOK = (bytesWritten == 16);

        // update last values recorded
        if (addOK)
        {
            // Updated only after a full write; positionIndex becomes the written index plus 1.
            lastLongValue = value;
            isValueAdded = true;
            positionIndex = index+1L;
        }
        return addOK;
    }

    /**
     * Adds a timestamp value pair to the collocated raw index and value files unconditionally.
     * In cases where no duplicate timestamp-index pair is to be added, use addValue method.
     * The index input parameter is naturally a long integer, hence add method signatures to add
     * values of data types byte, short, int, long, float and double.
     * @param index the index to add
     * @param value the value to be added
     * @return true if add operation OK, otherwise false
     * @see #addValue(long, float)
     */
    public boolean addNewValue(long index, float value) throws IOException
    {
        indexBuffer.rewind();
        indexBuffer.putLong(index);
        indexBuffer.rewind();

        floatValueBuffer.rewind();
        floatValueBuffer.putFloat(value);
        floatValueBuffer.rewind();

        // 12 bytes are expected: 8 for the index plus 4 for the float value.
        int bytesWritten = appendIndexValueByteBuffers(indexBuffer, floatValueBuffer);

        // check the correct number of bytes written in each file
        boolean addOK = (bytesWritten == 12);

        // update last values recorded
        if (addOK)
        {
            // Updated only after a full write; positionIndex becomes the written index plus 1.
            lastFloatValue = value;
            isValueAdded = true;
            positionIndex = index+1;
        }
        return addOK;
    }

    /**
     * Adds a timestamp value pair to the collocated raw index and value files unconditionally.
     * In cases where no duplicate timestamp-index pair is to be added, use addValue method.
     * The index input parameter is naturally a long integer, hence add method signatures to add
     * values of data types byte, short, int, long, float and double.
     * @param index the index to add
     * @param value the value to be added
     * @return true if add operation OK, otherwise false
     * @see #addValue(long, double)
     */
    public boolean addNewValue(long index, double value) throws IOException
    {
        indexBuffer.rewind();
        indexBuffer.putLong(index);
        indexBuffer.rewind();

        doubleValueBuffer.rewind();
        doubleValueBuffer.putDouble(value);
        doubleValueBuffer.rewind();

        // 16 bytes are expected: 8 for the index plus 8 for the double value.
        int bytesWritten = appendIndexValueByteBuffers(indexBuffer, doubleValueBuffer);

        // check the correct number of bytes written in each file
        boolean addOK = (bytesWritten == 16);

        // update last values recorded
        if (addOK)
        {
            // Updated only after a full write; positionIndex becomes the written index plus 1.
            lastDoubleValue = value;
            isValueAdded = true;
            positionIndex = index+1;
        }
        return addOK;
    }

    //==============================================================================================
    // helper
    //==============================================================================================

    private int appendIndexValueByteBuffers(ByteBuffer indexBuffer, ByteBuffer valueBuffer) throws IOException
    {
        // append index and value to the end of the collocated files
        int bytesWritten = 0;

        // Each channel is moved to its end before writing, so the pair is appended even after a
        // read left the position elsewhere. The index is written before the value.
        indexFile.getFileChannel().position(indexFile.getFileChannel().size());
        bytesWritten = indexFile.getFileChannel().write(indexBuffer);

        valueFile.getFileChannel().position(valueFile.getFileChannel().size());
        // Only the sum over both files is returned. Callers compare it with 8 bytes for each index
        // plus the value bytes, so a short write in either file shows up as false.
        bytesWritten += valueFile.getFileChannel().write(valueBuffer);

        return bytesWritten;
    }

    //==============================================================================================
    // add value arrays
    //==============================================================================================

    /**
     * Adds index-value pair using values array at time unit start index. The addition of a time
     * unit depends on its equality to the immediately preceding time unit, which in turn depends on
     * the tolerance value (equality, if tolerance 0.0). Tolerance value is set by setValueTolerance.
     * Adjacent equal value time units are prefiltered and never physically added to the files.
     *
     * @param index the start of sIndex array at which addition in an index-value file starts
     * @param values the array of values to be added to the collocated index and value files
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of error writing to each collocated index and value file
     */
    public boolean addValues(long index, byte[] values) throws IOException
    {
        SparseArray sparseArray = new SparseArray(valueType);

        // The comparison starts from the last value this instance wrote. Before any write that
        // field is 0, which is why the first element is forced in rather than compared. Example
        // with tolerance 0 and no prior write: index 100 and {5, 5, 7, 7, 7, 5} give the pairs
        // (100,5), (102,7) and (105,5).
        byte lastValue = lastByteValue;
        for (int i = 0; i < values.length; i++)
        {
            byte value = values[i];
            // the very first value of an empty file has no predecessor to compare with
            if ((i == 0 && !isValueAdded) || !(Utilities.eq(value, lastValue, valueTolerance)))
            {
                // Each kept value keeps its array offset as its index, so the indices stay aligned
                // with the array even when runs are skipped.
                long sIndex = index+i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);
                lastValue = value;
            }
        }

        // The last-value fields change only in addNewValues, after a full write. An empty array,
        // or one whose values all equal the last written value, writes nothing and returns true.
        return addNewValues(sparseArray);
    }

    /**
     * Adds index-value pair using values array at time unit start index. The addition of a time
     * unit depends on its equality to the immediately preceding time unit, which in turn depends on
     * the tolerance value (equality, if tolerance 0.0). Tolerance value is set by setValueTolerance.
     * Adjacent equal value time units are prefiltered and never physically added to the files.
     *
     * @param index the start of sIndex array at which addition in an index-value file starts
     * @param values the array of values to be added to the collocated index and value files
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of error writing to each collocated index and value file
     */
    public boolean addValues(long index, short[] values) throws IOException
    {
        SparseArray sparseArray = new SparseArray(valueType);

        // Same filtering as addValues(long, byte[]), starting from lastShortValue.
        short lastValue = lastShortValue;
        for (int i = 0; i < values.length; i++)
        {
            short value = values[i];
            // the very first value of an empty file has no predecessor to compare with
            if ((i == 0 && !isValueAdded) || !(Utilities.eq(value, lastValue, valueTolerance)))
            {
                long sIndex = index+i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);
                lastValue = value;
            }
        }

        return addNewValues(sparseArray);
    }

    /**
     * Adds index-value pair using values array at time unit start index. The addition of a time
     * unit depends on its equality to the immediately preceding time unit, which in turn depends on
     * the tolerance value (equality, if tolerance 0.0). Tolerance value is set by setValueTolerance.
     * Adjacent equal value time units are prefiltered and never physically added to the files.
     *
     * @param index the start of sIndex array at which addition in an index-value file starts
     * @param values the array of values to be added to the collocated index and value files
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of error writing to each collocated index and value file
     */
    public boolean addValues(long index, int[] values) throws IOException
    {
        SparseArray sparseArray = new SparseArray(valueType);

        // Same filtering as addValues(long, byte[]), starting from lastIntValue.
        int lastValue = lastIntValue;
        for (int i = 0; i < values.length; i++)
        {
            int value = values[i];
            // the very first value of an empty file has no predecessor to compare with
            if ((i == 0 && !isValueAdded) || !(Utilities.eq(value, lastValue, valueTolerance)))
            {
                long sIndex = index+i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);
                lastValue = value;
            }
        }

        return addNewValues(sparseArray);
    }

    /**
     * Adds index-value pair using values array at time unit start index. The addition of a time
     * unit depends on its equality to the immediately preceding time unit, which in turn depends on
     * the tolerance value (equality, if tolerance 0.0). Tolerance value is set by setValueTolerance.
     * Adjacent equal value time units are prefiltered and never physically added to the files.
     *
     * @param index the start of sIndex array at which addition in an index-value file starts
     * @param values the array of values to be added to the collocated index and value files
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of error writing to each collocated index and value file
     */
    public boolean addValues(long index, long[] values) throws IOException
    {
        SparseArray sparseArray = new SparseArray(valueType);

        // Same filtering as addValues(long, byte[]), starting from lastLongValue.
        long lastValue = lastLongValue;
        for (int i = 0; i < values.length; i++)
        {
            long value = values[i];
            // the very first value of an empty file has no predecessor to compare with
            if ((i == 0 && !isValueAdded) || !(Utilities.eq(value, lastValue, valueTolerance)))
            {
                long sIndex = index+i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);
                lastValue = value;
            }
        }

        return addNewValues(sparseArray);
    }

    /**
     * Adds index-value pair using values array at time unit start index. The addition of a time
     * unit depends on its equality to the immediately preceding time unit, which in turn depends on
     * the tolerance value (equality, if tolerance 0.0). Tolerance value is set by setValueTolerance.
     * Adjacent equal value time units are prefiltered and never physically added to the files.
     *
     * @param index the start of sIndex array at which addition in an index-value file starts
     * @param values the array of values to be added to the collocated index and value files
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of error writing to each collocated index and value file
     */
    public boolean addValues(long index, float[] values) throws IOException
    {
        SparseArray sparseArray = new SparseArray(valueType);

        // Same filtering as addValues(long, byte[]), starting from lastFloatValue.
        float lastValue = lastFloatValue;
        for (int i = 0; i < values.length; i++)
        {
            float value = values[i];
            // the very first value of an empty file has no predecessor to compare with
            if ((i == 0 && !isValueAdded) || !(Utilities.eq(value, lastValue, valueTolerance)))
            {
                long sIndex = index+i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);
                lastValue = value;
            }
        }

        return addNewValues(sparseArray);
    }

    /**
     * Adds index-value pair using values array at time unit start index. The addition of a time
     * unit depends on its equality to the immediately preceding time unit, which in turn depends on
     * the tolerance value (equality, if tolerance 0.0). Tolerance value is set by setValueTolerance.
     * Adjacent equal value time units are prefiltered and never physically added to the files.
     *
     * @param index the start of sIndex array at which addition in an index-value file starts
     * @param values the array of values to be added to the collocated index and value files
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of error writing to each collocated index and value file
     */
    public boolean addValues(long index, double[] values) throws IOException
    {
        SparseArray sparseArray = new SparseArray(valueType);

        // Same filtering as addValues(long, byte[]), starting from lastDoubleValue.
        double lastValue = lastDoubleValue;
        for (int i = 0; i < values.length; i++)
        {
            double value = values[i];
            // the very first value of an empty file has no predecessor to compare with
            if ((i == 0 && !isValueAdded) || !(Utilities.eq(value, lastValue, valueTolerance)))
            {
                long sIndex = index+i;
                IndexValuePair indexValuePair = new IndexValuePair(sIndex, value);
                sparseArray.add(indexValuePair);
                lastValue = value;
            }
        }

        return addNewValues(sparseArray);
    }

    /**
     * Adds the values held in the byte buffer to the collocated files, starting at the current
     * position index. Two adjacent values of the byte buffer count as equal if their difference
     * does not exceed the threshold set by setValueTolerance.
     * @param byteBuffer the buffer of byte values to be added
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of erroneous write of byte buffer to file
     */
    public boolean addValues(ByteBuffer byteBuffer) throws IOException
    {
        // A null buffer, or one of zero capacity, writes nothing and reports success. The test
        // uses capacity, not the remaining bytes.
        if (byteBuffer == null || byteBuffer.capacity() == 0)
            return true;

        // The next buffer starts after this buffer's last value, even when that value repeats
        // and adds no pair.
        long nextPositionIndex = positionIndex + byteBuffer.remaining() / valueTypeSizeBytes;

        boolean addOK;
        // Dispatch is on the file's value type. The values go through the array form of addValues
        // for that type, with positionIndex as the start index, so the first value of a new store
        // is always written and the tolerance applies. A type matching none of the six returns
        // false without writing.
        if (valueType.isByte())
        {
            byte[] values = new byte[byteBuffer.remaining()];
            byteBuffer.get(values);
            addOK = addValues(positionIndex, values);
        }
        else if (valueType.isShort())
        {
            short[] values = new short[byteBuffer.remaining() / 2];
            byteBuffer.asShortBuffer().get(values);
            addOK = addValues(positionIndex, values);
        }
        else if (valueType.isInt())
        {
            int[] values = new int[byteBuffer.remaining() / 4];
            byteBuffer.asIntBuffer().get(values);
            addOK = addValues(positionIndex, values);
        }
        else if (valueType.isLong())
        {
            long[] values = new long[byteBuffer.remaining() / 8];
            byteBuffer.asLongBuffer().get(values);
            addOK = addValues(positionIndex, values);
        }
        else if (valueType.isFloat())
        {
            float[] values = new float[byteBuffer.remaining() / 4];
            byteBuffer.asFloatBuffer().get(values);
            addOK = addValues(positionIndex, values);
        }
        else if (valueType.isDouble())
        {
            double[] values = new double[byteBuffer.remaining() / 8];
            byteBuffer.asDoubleBuffer().get(values);
            addOK = addValues(positionIndex, values);
        }
        else
        {
            return false;
        }

        if (addOK)
            positionIndex = nextPositionIndex;
        return addOK;
    }

    //==================================
    // iteration for writing
    //==================================

    /**
     * Appends contents of SpareArray object to the end of collocated index and value files.
     * @param sparseArray the sparse array object whose contents to be added to the index and value file
     * @return true if add operation OK, otherwise false
     * @throws IOException in case of erroneous write of sparse array to the collocated index and value file
     */
    public boolean addNewValues(SparseArray sparseArray) throws IOException
    {
        // An empty array writes nothing and changes no state.
        if (sparseArray.isEmpty())
            return true;

        // write sparse array to the end of index-value file
        ByteBuffer indicesByteBuffer = sparseArray.indicesByteBuffer();
        ByteBuffer valuesByteBuffer = sparseArray.valuesByteBuffer();
        // Success requires both buffers to be written in full from position 0, because the written
        // total is compared with their capacities.
        int bytesWritten = appendIndexValueByteBuffers(indicesByteBuffer, valuesByteBuffer);

        // check the correct number of bytes written in each file
        boolean addOK = (bytesWritten == indicesByteBuffer.capacity()+valuesByteBuffer.capacity());

        // record the last inserted values
        if (addOK)
        {
            // The last pair sets the recorded last value and positionIndex; for example, last
            // index 300 makes positionIndex 301. Which last-value field is filled follows the
            // pair's own data type, not valueType.
            IndexValuePair lastIndexValuePair = sparseArray.getLast();
            long lastIndex = lastIndexValuePair.getIndex();
            DataType valueDataType = lastIndexValuePair.valueDataType();
            if (valueDataType.isByte())
            {
                lastByteValue = lastIndexValuePair.getValueAsByte();
            }
            else if (valueDataType.isShort())
            {
                lastShortValue = lastIndexValuePair.getValueAsShort();
            }
            else if (valueDataType.isInt())
            {
                lastIntValue = lastIndexValuePair.getValueAsInt();
            }
            else if (valueDataType.isLong())
            {
                lastLongValue = lastIndexValuePair.getValueAsLong();
            }
            else if (valueDataType.isFloat())
            {

                lastFloatValue = lastIndexValuePair.getValueAsFloat();
            }
            else if (valueDataType.isDouble())
            {
                lastDoubleValue = lastIndexValuePair.getValueAsDouble();
            }
            isValueAdded = true;
            positionIndex = lastIndex + 1;
        }

        return addOK;
    }

    //==============================================================================================
    // get index-value methods
    //==============================================================================================

    /**
     * Retrieves the index value pair in the current collocated index-value files. The value is
     * read according to the value type and its size.
     *
     * @param index the index sought in the index file
     * @return corresponding index-value pair or null if index outside the span of the index-value files
     * @throws IOException in case of erroneous file access
     */
    public IndexValuePair getIndexValue(long index) throws IOException
    {
        // binarySearch yields -1 when the index is not found. Otherwise it yields an index file
        // byte position, which indexValuePair divides by 8 to get the entry number.
        long indexFilePos = fileBinarySearchUtilities.binarySearch(index);
        if (indexFilePos == -1L)
            return null;

        return indexValuePair(index, indexFilePos);
    }

    /**
     * @return the first index-value pair from the collocated index and value files
     * @throws IOException in case of erroneous file access
     */
    public IndexValuePair getFirstIndexValue() throws IOException
    {
        // An empty index file gives null instead of a read past the end.
        if (isEmpty())
            return null;

        // The position is set explicitly because the channel position is shared with appends and
        // other reads.
        indexFile.getFileChannel().position(0);
        indexBuffer.rewind();
        indexFile.getFileChannel().read(indexBuffer);
        indexBuffer.rewind();

        long firstIndex = indexBuffer.getLong();

        return indexValuePair(firstIndex, 0L);
    }

    /**
     * @return the last index-value pair from the collocated index and value files
     * @throws IOException in case of erroneous file access
     */
    public IndexValuePair getLastIndexValue() throws IOException
    {
        // An empty index file gives null, which also keeps lastIndexFilePos from becoming -8.
        if (isEmpty())
            return null;

        long numberValues = numberValues();

        // last index is located at file position equal to size of index file minus 8
        long lastIndexFilePos = numberValues*8L - 8L;
        indexFile.getFileChannel().position(lastIndexFilePos);
        indexBuffer.rewind();
        indexFile.getFileChannel().read(indexBuffer);
        indexBuffer.rewind();

        long lastIndex = indexBuffer.getLong();

        return indexValuePair(lastIndex, lastIndexFilePos);
    }

    private IndexValuePair indexValuePair(long index, long indexFilePos) throws IOException
    {
        IndexValuePair indexValuePair = new IndexValuePair();
        indexValuePair.setIndex(index);

        // read the corresponding value in value file
        long nthIndex = (indexFilePos / 8L);
        long valueFilePos = nthIndex * valueTypeSizeBytes;

        // The shared buffer has the size of valueTypeSizeBytes, so the read takes exactly one
        // value. Because it is shared state, the get methods must not run concurrently with each
        // other or with adds.
        ByteBuffer bBuffer = valueTypeToByteBuffer();
        bBuffer.rewind();

        // The position is set explicitly because appends and earlier reads leave the channel
        // position elsewhere.
        valueFile.getFileChannel().position(valueFilePos);
        valueFile.getFileChannel().read(bBuffer);
        bBuffer.rewind();

        // Types other than the first five are read as double. This matches the fallbacks in
        // valueTypeSizeBytes and valueTypeToByteBuffer.
        if (valueType == DataType.BYTE)
        {
            byte value = bBuffer.get();
            indexValuePair.setValue(value);
        }
        else if (valueType == DataType.SHORT)
        {
            short value = bBuffer.getShort();
            indexValuePair.setValue(value);
        }
        else if (valueType == DataType.INT)
        {
            int value = bBuffer.getInt();
            indexValuePair.setValue(value);
        }
        else if (valueType == DataType.LONG)
        {

            long value = bBuffer.getLong();
            indexValuePair.setValue(value);
        }
        else if (valueType == DataType.FLOAT)
        {
            float value = bBuffer.getFloat();
            indexValuePair.setValue(value);
        }
        else
        {
            double value = bBuffer.getDouble();
            indexValuePair.setValue(value);
        }

        return indexValuePair;
    }

    /**
     * Retrieves index objects from startIndex to endIndex. Start and end indices may be included or
     * their corresponding pairs not depending on includeStartEndIndices. If both start and end indices
     *    do not exist in index-value files, only those lying within the search span (startIndex, endIndex)
     *    will be present in returned list of IndexValuePair objects.
     * @param startIndex
     *           start of index interval
     * @param endIndex
     *           end of index interval
     * @param includeStartEndIndices
     *           true if start and time stamps included in returned list of IndexValuePair objects
     * @return the list of IndexValuePair objects with indices lying between startIndex and endIndex
     * (and possibly including their values too)
     * @throws IOException in case of erroneous file access
     */
    public List<IndexValuePair> getIndexValues(long startIndex, long endIndex, boolean includeStartEndIndices) throws IOException
    {
        List<IndexValuePair> indexValuePairs = new ArrayList<>();

        // check whether start index in index-value view
        long startIndexFilePos = fileBinarySearchUtilities.binarySearch_leftmost(startIndex);
        if (startIndexFilePos == -1L)
            return indexValuePairs; // return empty list

        // check whether end index in index-value view
        long endIndexFilePos = fileBinarySearchUtilities.binarySearch_rightmost(endIndex);
        if (endIndexFilePos == -1L)
            return indexValuePairs; // return empty list

        FileChannel indexFileChannel = indexFile.getFileChannel();
        FileChannel valueFileChannel = valueFile.getFileChannel();

        // start reading sparse indices from the found start index
        indexFileChannel.position(startIndexFilePos);
        // Local 2048-byte buffer, separate from the 8-byte indexBuffer field of the same name, so
        // one pass reads at most 256 indices.
        ByteBuffer indexBuffer = ByteBuffer.allocate(bufferSizeBytes);
        long indexFilePosBeforeRead = startIndexFilePos;
        boolean continueRead = true;
        while (continueRead)
        {
            // read up to min(size, endIndexFilePos) bytes
            indexFilePosBeforeRead = indexFileChannel.position();
            indexBuffer.rewind();
            // Each pass refills the buffer from where the previous pass left the channel, and -1
            // at end of file stops the loop. The rewind after the read lets asLongBuffer start at
            // the first index read.
            int numBytesRead = indexFileChannel.read(indexBuffer);
            indexBuffer.rewind();

            if (numBytesRead == -1)
            {
                continueRead = false;
                continue;
            }

            long indexFilePosAfterRead = indexFileChannel.position();

            // adjust numBytesRead if overread file position
            int numBytes = numBytesRead;
            // Bytes read past endIndexFilePos are dropped and the loop ends. For example, a full
            // 2048-byte read from position 0 with endIndexFilePos 40 gives an overlap of 2008, so
            // 40 bytes, i.e. 5 indices, are kept. If the position lands exactly on
            // endIndexFilePos, the loop runs once more and that pass yields no pairs.
            if (indexFileChannel.position() > endIndexFilePos)
            {
                // correct number of bytes read
                long overlap = indexFilePosAfterRead - endIndexFilePos;
                numBytes = (int)(numBytesRead-overlap);
                continueRead = false;
            }

            // get indices
            int numberValuesRead = numBytes/8;
            long[] indices = new long[numberValuesRead];
            indexBuffer.asLongBuffer().get(indices);

            // get values corresponding to indices
            long nthIndex = (indexFilePosBeforeRead / 8L);
            long valueFilePos = nthIndex * valueTypeSizeBytes;
            valueFileChannel.position(valueFilePos);
            // Sized to exactly the values of the kept indices, so the value read stops with the
            // last kept index.
            ByteBuffer valueBuffer = ByteBuffer.allocate(numberValuesRead*valueTypeSizeBytes);
            numBytesRead = valueFileChannel.read(valueBuffer);
            valueBuffer.rewind();

            if (valueType == DataType.BYTE)
            {
                byte[] values = new byte[numberValuesRead];
                valueBuffer.get(values);

                // create and append sIndex value pair to the sparse view
                for (int i = 0; i < numberValuesRead; i++)
                {
                    IndexValuePair indexValuePair = new IndexValuePair(indices[i], values[i]);
                    indexValuePairs.add(indexValuePair);
                }
            }
            else if (valueType == DataType.SHORT)
            {
                short[] values = new short[numberValuesRead];
                valueBuffer.asShortBuffer().get(values);

                // create and append sIndex value pair to the sparse view
                for (int i = 0; i < numberValuesRead; i++)
                {
                    IndexValuePair indexValuePair = new IndexValuePair(indices[i], values[i]);
                    indexValuePairs.add(indexValuePair);
                }
            }
            else if (valueType == DataType.INT)
            {
                int[] values = new int[numberValuesRead];
                valueBuffer.asIntBuffer().get(values);

                // create and append sIndex value pair to the sparse view
                for (int i = 0; i < numberValuesRead; i++)
                {
                    IndexValuePair indexValuePair = new IndexValuePair(indices[i], values[i]);
                    indexValuePairs.add(indexValuePair);
                }
            }
            else if (valueType == DataType.LONG)
            {
                long[] values = new long[numberValuesRead];
                valueBuffer.asLongBuffer().get(values);

                // create and append sIndex value pair to the sparse view
                for (int i = 0; i < numberValuesRead; i++)
                {
                    IndexValuePair indexValuePair = new IndexValuePair(indices[i], values[i]);
                    indexValuePairs.add(indexValuePair);
                }
            }
            else if (valueType == DataType.FLOAT)
            {
                float[] values = new float[numberValuesRead];
                valueBuffer.asFloatBuffer().get(values);

                // create and append sIndex value pair to the sparse view
                for (int i = 0; i < numberValuesRead; i++)
                {
                    IndexValuePair indexValuePair = new IndexValuePair(indices[i], values[i]);
                    indexValuePairs.add(indexValuePair);
                }
            }
            else // value type is double
            {
                double[] values = new double[numberValuesRead];
                valueBuffer.asDoubleBuffer().get(values);

                // create and append sIndex value pair to the sparse view
                for (int i = 0; i < numberValuesRead; i++)
                {
                    IndexValuePair indexValuePair = new IndexValuePair(indices[i], values[i]);
                    indexValuePairs.add(indexValuePair);
                }
            }
        }

        // ensure end times included in index value pairs or not
        if (!indexValuePairs.isEmpty())
        {
            // Only the first and last pairs are adjusted. Without inclusion, the first is removed
            // if it lies before startIndex and the last if it lies after endIndex.
            IndexValuePair firstPair = indexValuePairs.getFirst();
            IndexValuePair lastPair = indexValuePairs.getLast();
            // The start search may yield an entry before startIndex. With inclusion, that entry is
            // relabelled to startIndex, so the value in force at startIndex is reported there. If
            // the last entry lies before endIndex, its value is repeated as a new pair at
            // endIndex. All pairs were created in this method, so relabelling changes no caller's
            // objects.
            if (includeStartEndIndices)
            {
                // ensure include start time in list
                if (firstPair.getIndex() < startIndex)
                    firstPair.setIndex(startIndex);

                // ensure include end time in list
                if (lastPair.getIndex() < endIndex)
                    indexValuePairs.add(new IndexValuePair(endIndex, lastPair.getValue()));
            }
            else
            {
                // ensure exclude start time in list
                if (firstPair.getIndex() < startIndex)
                    indexValuePairs.removeFirst();

                // ensure exclude end time in list
                if (lastPair.getIndex() > endIndex)
                    indexValuePairs.removeLast();
            }
        }

        return indexValuePairs;
    }

    /**
     * Retrieves index-value objects from startIndex to endIndex as a sparse array. Start and end
     * indices may be included or their corresponding pairs not depending on includeStartEndIndices.
     * @param startIndex
     *           start of index interval
     * @param endIndex
     *           end of index interval
     * @param includeStartEndIndices
     *           true if start and time stamps included in returned list of IndexValuePair objects
     * @return the sparse array with indices lying between startIndex and endIndex
     * (and possibly including their values too)
     * @throws IOException in case of erroneous file access
     * @see #getIndexValues(long, long, boolean)
     */
    public SparseArray getSparseArray(long startIndex, long endIndex, boolean includeStartEndIndices) throws IOException
    {
        // Same range and inclusion rules as getIndexValues, with the pairs wrapped in a
        // SparseArray of this file's value type.
        List<IndexValuePair> indexValues = getIndexValues(startIndex, endIndex, includeStartEndIndices);
        return new SparseArray(indexValues, valueType);
    }

}
