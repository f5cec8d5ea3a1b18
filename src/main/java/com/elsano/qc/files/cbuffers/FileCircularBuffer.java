package com.elsano.qc.files.cbuffers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A circular buffer where the file is used as the buffer.
 * We represent time as a fixed dt between some records, where the total duration may be limited by some
 * time duration
 *
 */
public class FileCircularBuffer {
    // File we want to be the buffer
    protected String filePath;

    /*
     * A buffers fixed data value size.
     * Values  - 1,2,4,8 byte data types
     */
    protected int dataTypeSizeBytes;

    /*
     * The max duration for this buffer
     * When the buffer reaches this duration, it will restart at the 0 offset and continue to overwrite older
     * values
     * Times shall be represented in nS, however any representation can actually be used.
     */
    protected long maxWindowTime_nS;

    /*
     * A represent of the time interval between two adjacent values in the buffer
     * Times shall be represented in nS, however any representation can actually be used.
     */
    protected int dt_nS;

    /*
     * True if we should use a pool of tmp buffers, or false if we should just allocate within this class
     */
    protected boolean usePoolBuffers;

    /*
     * The file channel used to access the file
     */
    protected FileChannel fileChannel;

    //the buffer values class
    private final FileCircularBufferValues bufferValues;

    /**
     * Constructor for this buffer
     */
    public FileCircularBuffer() {
        // Placeholder values: the path is null and the sizes are -1. Set them through the setters
        // before opening or doing time arithmetic, since a dt_nS of -1 turns record numbers
        // negative.
        this(null, -1, -1, -1);
    }

    /**
     * Constructor for this buffer
     *
     * @param filePath
     * @param dataTypeSizeBytes
     * @param maxWindowTime_nS
     * @param dt_nS
     */
    public FileCircularBuffer (String filePath, int dataTypeSizeBytes, long maxWindowTime_nS, int dt_nS  ) {

        this.filePath = filePath;

        this.dataTypeSizeBytes = dataTypeSizeBytes;
        this.maxWindowTime_nS = maxWindowTime_nS;
        this.dt_nS = dt_nS;


        //this class will allocate its own buffer for operations in this class.
        this.usePoolBuffers = false;

        // Fields are assigned before this line because bufferValues is handed this while
        // construction is still in progress.
        this.bufferValues = new FileCircularBufferValues(this);
    }

    /**
     * Constructor for this buffer
     *
     * @param filePath
     * @param dataTypeSizeBytes
     * @param maxWindowTime_nS
     * @param dt_nS
     */
    public FileCircularBuffer (String filePath,
                               int dataTypeSizeBytes,
                               long maxWindowTime_nS,
                               int dt_nS,
                               TmpBuffers tmpBuffers  ) {

        this.filePath = filePath;

        this.dataTypeSizeBytes = dataTypeSizeBytes;
        this.maxWindowTime_nS = maxWindowTime_nS;
        this.dt_nS = dt_nS;

        //this class will NOT allocate its own buffer for operations in this class. We expect all operations on this
        //class to normally involve reading or writing more than one time at once, so the bufferValues class will use
        //buffers from the tmpBuffers passed in
        this.usePoolBuffers = true;

        // Same ordering rule as above: fields first, then bufferValues, which here takes its
        // scratch buffers from tmpBuffers.
        this.bufferValues = new FileCircularBufferValues(this, tmpBuffers);
    }

    public FileCircularBufferValues getBufferValues (){
        return this.bufferValues;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDt_nS() {
        return dt_nS;
    }

    /**
     * Changing dt_nS after values are written rescales elapsedTime_nS and record numbers for data
     * already in the file, since both are derived from it.
     */
    public void setDt_nS(int dt_nS) {
        this.dt_nS = dt_nS;
    }

    public long getMaxWindowTime_nS() {
        return maxWindowTime_nS;
    }

    /**
     * Changing the window alters numberRecords and windowTime_nS for existing data. The file
     * itself is not resized here.
     */
    public void setMaxWindowTime_nS(long maxWindowTime_nS) {
        this.maxWindowTime_nS = maxWindowTime_nS;
    }

    public int getDataTypeSizeBytes() {
        return dataTypeSizeBytes;
    }

    public void setDataTypeSizeBytes(int dataTypeSizeBytes) {
        this.dataTypeSizeBytes = dataTypeSizeBytes;
    }

    public FileChannel getFileChannel() {
        return fileChannel;
    }

    public void setFileChannel(FileChannel fileChannel) {
        this.fileChannel = fileChannel;
    }

    public void openFileChannel () throws FileNotFoundException {
        // "rw" creates the file if it does not exist. Only the channel is kept; the
        // RandomAccessFile object is not stored.
        RandomAccessFile ra = new RandomAccessFile(filePath, "rw");
        fileChannel = ra.getChannel();
    }

    public void closeFileChannel () throws IOException {
        // Requires openFileChannel or setFileChannel first, because fileChannel is null until
        // then.
        fileChannel.close();
    }

    /**
     * Convenience get the position of a time_nS
     *
     * @param time_nS the time
     *
     * @return The record number of the given time
     */
    public long timeToRecNumber(long time_nS){
        // Integer division truncates: with dt_nS 1000, a time of 2500 is record 2. A dt_nS of 0
        // throws ArithmeticException.
        return  time_nS / dt_nS;
    }

    /**
     * Convenience to return times that are contained within the current window
     *
     * @param totalTime_nS the time
     *
     * @return The time within the curret window
     */
    public long windowTime_nS(long totalTime_nS){
        // Same as totalTime_nS % maxWindowTime_nS for non-negative times. With a 10000 window,
        // 25000 gives loop 2 and a window time of 5000.
        int startTimeLoopNum =  (int) (totalTime_nS/maxWindowTime_nS);
        return  totalTime_nS-startTimeLoopNum*maxWindowTime_nS;
    }

    /**
     * Get the max number of record in this buffer.
     *
     * @return the number of records in the filebuffer
     */
    public long numberRecords(){
        long elapsedTime_nS = elapsedTime_nS();

        long numberRecords;
        // Until a full window has elapsed, the records written so far, elapsed / dt, are reported;
        // after that the capacity maxWindowTime_nS / dt_nS. For example, with dt 1000 and window
        // 10000 this gives 3 records at 3000 nS and 10 once 12000 nS have elapsed.
        if (elapsedTime_nS < maxWindowTime_nS) {
            numberRecords = elapsedTime_nS / dt_nS;
        } else {
            numberRecords = maxWindowTime_nS / dt_nS;
        }
        return numberRecords;
    }

    /**
     * Get the current position in the file channel
     *
     * @return the current position
     */
    public long position(){
       // Position and the written-value count live in bufferValues. This class only holds the file
       // geometry and the channel.
       return bufferValues.position();
    }


    /**
     * Set the current position in the file channel, which will be the position of the next write
     *
     * @param pos the position in the channel to set
     */
    public boolean position( long pos){
        return bufferValues.position(pos);
    }

    /** Helper to return the elapsed time of the values in this buffer.  This is dictated by the
        number of values and the change in time between values.

        @return the elapsed time in nS
     */
    public long elapsedTime_nS(){
       // Derived from the count of values written, not from the file size: 5 values at dt 1000
       // give 5000 nS.
       return bufferValues.numberValuesWritten * dt_nS;
    }

    /** Read some values as bytes from the buffer.
     NOTE - We always read from the last buffer position

        @param bytes, the byte array into which reading the data
        @return the number values read
     */
    public int readValuesBytes(byte[] bytes) throws IOException {
        // All read and write methods here delegate to bufferValues, which carries on from where
        // the last read or write left off.
        return bufferValues.readValuesBytes(bytes);
    }

    /** Read some values as shorts from the buffer.
     NOTE - We always read from the last buffer position

        @param shorts, the short array into which reading the data
        @return the number values read
     */
    public int readValuesShorts(short[] shorts) throws IOException {
        return bufferValues.readValuesShorts(shorts);
    }

    /** Read some values as ints from the buffer.
     NOTE - We always read from the last buffer position

        @param ints, the int array into which reading the data
        @return the number values read
     */
    public int readValuesInts(int[] ints) throws IOException {
        return bufferValues.readValuesInts(ints);
    }

    /** Read some values as longs from the buffer.
     NOTE - We always read from the last buffer position

        @param longs, the long array into which reading the data
        @return the number values read
     */
    public int readValuesLongs(long[] longs) throws IOException {
        return bufferValues.readValuesLongs(longs);
    }


    /** Read some values as floats from the buffer.
     NOTE - We always read from the last buffer position

        @param floats, the float array into which reading the data
        @return the number values read
     */
    public int readValuesFloats(float[] floats) throws IOException {
        return bufferValues.readValuesFloats(floats);
    }

    /** Read some values as doubles from the buffer.
     NOTE - We always read from the last buffer position

        @param doubles, the double array into which reading the data
        @return the number values read
     */
    public int readValuesDoubles(double[] doubles) throws IOException {
        return bufferValues.readValuesDoubles(doubles);
    }

    /** Write some values as bytes to the next position in the buffer
     NOTE - We always write to the next buffer position

        @param bytes, the byte array from which writing the data
     */
    public void writeValuesBytes(byte[] bytes) throws IOException {
        bufferValues.writeValuesBytes(bytes);
    }

    /** Write some values as shorts to the next position in the buffer
     NOTE - We always write to the next buffer position

        @param shorts, the short array from which writing the data
     */
    public void writeValuesShorts(short[] shorts) throws IOException {
        bufferValues.writeValuesShorts(shorts);
    }

    /** Write some values as ints to the next position in the buffer
     NOTE - We always write to the next buffer position

        @param ints, the int array from which writing the data
     */
    public void writeValuesInts(int[] ints) throws IOException {
        bufferValues.writeValuesInts(ints);
    }

    /** Write some values as long to the next position in the buffer
     NOTE - We always write to the next buffer position

        @param longs, the long array from which writing the data
     */
    public void writeValuesLongs(long[] longs) throws IOException {
        bufferValues.writeValuesLongs(longs);
    }

    /** Write some values as float to the next position in the buffer
     NOTE - We always write to the next buffer position

        @param floats, the float array from which writing the data
     */
    public void writeValuesFloats(float[] floats) throws IOException {
        bufferValues.writeValuesFloats(floats);
    }

    /** Write some values as double to the next position in the buffer
     NOTE - We always write to the next buffer position

        @param doubles, the double array from which writing the data
     */
    public void writeValuesDoubles(double[] doubles) throws IOException {
        bufferValues.writeValuesDoubles(doubles);
    }

    /** Read some values from the buffer into the supplied ByteBuffer.
     *  The number values read will default to the size of the ByteBuffer
     NOTE - This abstracts reading from the buffer to the caller
     NOTE - We always read the buffer from the last position

        @param byteBuffer, the buffer to read into
        @return the number values read
     */
    public int read(ByteBuffer byteBuffer) throws IOException {
        return bufferValues.read(byteBuffer);
    }

    /** Write ALL the values form the given buffer into this buffer at the next position
     NOTE - We always write the buffer from the last position

        @param byteBuffer, the buffer to write
     */
    public void write(ByteBuffer byteBuffer) throws IOException {
        bufferValues.write(byteBuffer);
    }

    /** Write a single value at the given record number */
    public void write(long recNumber, double value) throws IOException {
        bufferValues.write(recNumber, value);
    }

    /**
     * Utility to fetch the entire contents of this class as a continuous block of data in the correct order of the
     * data
     *
     * @return A new ByteBuffer allocated with all the values from this queue
     */
    public ByteBuffer toContinuousBlock() throws IOException {
        return bufferValues.toContinuousBlock();
    }

    /**
     * Utility to fetch the entire contents of this class as a continuous block of data in the correct order of the
     * data. Will be returned as byte array
     *
     * @return A new byte array allocated with all the values from this queue
     */
    public byte[] toContinuousBlockBytes() throws IOException {
        return bufferValues.toContinuousBlockBytes();
    }

    /**
     * Utility to fetch the entire contents of this class as a continuous block of data in the correct order of the
     * data. DataType will be passed as ints so the intermediary reading is handled by the the buffer
     *
     * @return A new int array allocated with all the values from this queue
     */
    public int[] toContinuousBlockInts() throws IOException {
        return bufferValues.toContinuousBlockInts();
    }

    /**
     * Utility to fetch the entire contents of this class as a continuous block of data in the correct order of the
     * data. DataType will be passed as doubles so the intermediary reading is handled by the the buffer
     *
     * @return A new double array allocated with all the values from this queue
     */
    public double[] toContinuousBlockDoubles() throws IOException {

        return bufferValues.toContinuousBlockDoubles();
    }
}
