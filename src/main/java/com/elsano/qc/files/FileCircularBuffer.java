package com.elsano.qc.files;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/*
 * Provides file-based functionality for a circular buffer with time tag.
 */
public class FileCircularBuffer {
	/**
	 * These values are read once by FileCircularBufferValues when it is built. The setters below
	 * change only these fields, not the window size already fixed there.
	 */
	protected String filePath; // binary file path
	protected int dataTypeSizeBytes;
	protected long maxWindowTime_nS;  // buffer window [nS]
	protected int dt_nS;  // buffer dt [nS]
	protected boolean usePoolBuffers;
	
	protected FileChannel fileChannel;
		
	//*******************************************************************
	// references all the circular buffer value handling code
	private final FileCircularBufferValues bufferValues;
	
	//*******************************************************************
	// constructors
	//*******************************************************************
	public FileCircularBuffer() {
		this(null, -1, -1, -1);
	} 
	
	/**
	 * Fields must be set before bufferValues is built, because its constructor reads them. dt_nS
	 * must be nonzero, or the division there throws ArithmeticException.
	 */
	public FileCircularBuffer(String filePath, int dataTypeSizeBytes, long maxWindowTime_nS, int dt_nS) {
		this.filePath = filePath;
		this.dataTypeSizeBytes = dataTypeSizeBytes;
		this.maxWindowTime_nS = maxWindowTime_nS;
		this.dt_nS = dt_nS;
		this.usePoolBuffers = false;
		
		//******* circular buffer code handler
		bufferValues = new FileCircularBufferValues(this);
	}
	
	/*
	 * Use shared temporary buffers
	 */
	public FileCircularBuffer(String filePath, int dataTypeSizeBytes, long maxWindowTime_nS, int dt_nS, TmpBuffers tmpBuffers) {
		// tmpBuffers is shared, so each of its buffers must hold at least
		// (maxWindowTime_nS/dt_nS)*dataTypeSizeBytes bytes.
		this.filePath = filePath;
		this.dataTypeSizeBytes = dataTypeSizeBytes;
		this.maxWindowTime_nS = maxWindowTime_nS;
		this.dt_nS = dt_nS;
		this.usePoolBuffers = true;
		
		//******* circular buffer code handler
		bufferValues =  new FileCircularBufferValues(this, tmpBuffers);
	}
	
	//********************************************************************
	/*
	 * return circular buffer code handler (circular data handling)
	 */
	public FileCircularBufferValues getBufferValues() {
		return bufferValues;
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
	 * elapsedTime_nS and timeToRecNumber use the new dt at once, while bufferValues keeps the
	 * value count it computed at construction.
	 */
	public void setDt_nS(int dt_nS) {
		this.dt_nS = dt_nS;
	}
	
	public long getMaxWindowTime_nS() {
		return maxWindowTime_nS;
	}

	public void setMaxWindowTime_nS(long maxWindowTime_nS) {
		this.maxWindowTime_nS = maxWindowTime_nS;
	}
	
	public int getDataTypeSizeBytes() {
		return dataTypeSizeBytes;
	}

	public void setDataTypeSizeBytes(int dataTypeSizeBytes) {
		this.dataTypeSizeBytes = dataTypeSizeBytes;
	}
	
	//*******************************************************************
	// file channel methods
	//*******************************************************************
	/*
	 * Return the binary file FileChannel.
	 */
	public FileChannel getFileChannel() {
		return fileChannel;
	}
	
	public void setFileChannel(FileChannel fileChannel) {
		this.fileChannel = fileChannel;
	}
	
	/*
	 * Open binary file for read/write.
	 */
	public void openFileChannel() throws FileNotFoundException {
		// Mode "rw" creates the file when it is absent. Only the channel is kept, so it is the
		// handle that closeFileChannel closes.
		RandomAccessFile rafile = new RandomAccessFile(filePath, "rw");
		fileChannel = rafile.getChannel();		
	}
	
	public void closeFileChannel() throws IOException {
		// Requires openFileChannel or setFileChannel first; a null channel throws
		// NullPointerException.
		fileChannel.close();
	}
	
	//********************************************************************
	/*
	 * convert time to record number
	 */	
	public long timeToRecNumber(long time_nS) {		
		// Truncates: with dt 1000 nS, a time of 2500 nS gives record 2.
		return time_nS/dt_nS;
	}
	
	public long windowTime_nS(long totalTime_nS) {
		// Example: a 10000 nS window and 25000 nS in total give 2 full loops and 5000 nS into the
		// current window.
		int startTimeLoopNum = (int)(totalTime_nS/maxWindowTime_nS);
		return totalTime_nS - startTimeLoopNum*maxWindowTime_nS;
	}
	
	
		
	//********************************************************************	
	public long numberRecords() {
		long elapsedTime_nS = elapsedTime_nS();
		long numberRecords;
		// Until one window has elapsed, the records written so far; after that, the full window
		// capacity. Example: window 10000 nS and dt 1000 nS give 3 at 3000 nS and 10 at 12000 nS.
		if (elapsedTime_nS < maxWindowTime_nS) {
			numberRecords = elapsedTime_nS/dt_nS;
		} else {
			numberRecords = maxWindowTime_nS/dt_nS;
		}
		return numberRecords;
	}
	
	/*
	 * Overloaded method to return position in bytes
	 */
	public long position() {
		return bufferValues.position();
	}
	
	public boolean position(long pos) {		
		return bufferValues.position(pos);
	}
	
	public long elapsedTime_nS() {
		// Counts every value ever written, including overwritten ones, so this keeps growing past
		// the window length.
		return bufferValues.numberValuesWritten*dt_nS;
	}
	
	//*****************************************************************
	// read methods
	//*******************************************************************	
	// Overloaded method to read values in bytes
	public int readValuesBytes(byte[] values) throws IOException {
		return bufferValues.readValuesBytes(values);
	}
	
	// Overloaded method to read values in short
	public int readValuesShorts(short[] values) throws IOException {		
		return bufferValues.readValuesShorts(values);
	}
	
	// Overloaded method to read values in ints
	public int readValuesInts(int[] values) throws IOException {	
		return bufferValues.readValuesInts(values);
	}
	
	// Overloaded method to read values in longs
	public int readValuesLongs(long[] values) throws IOException {
		return bufferValues.readValuesLongs(values);
	}
	
	// Overloaded method to read values in floats
	public int readValuesFloats(float[] values) throws IOException {
		return bufferValues.readValuesFloats(values);
	}
	
	// Overloaded method to read values in doubles
	public int readValuesDoubles(double[] values) throws IOException {
		return bufferValues.readValuesDoubles(values);
	}
	
	// ******************************************************************
	// write methods
	// ******************************************************************
	// Overloaded method to write values in bytes
	public void writeValuesBytes(byte[] values) throws IOException {
		bufferValues.writeValuesBytes(values);
	}
	
	// Overloaded method to write values in short
	public void writeValuesShorts(short[] values) throws IOException {
		bufferValues.writeValuesShorts(values);
	}	
	
	// Overloaded method to write values in ints
	public void writeValuesInts(int[] values) throws IOException {
		bufferValues.writeValuesInts(values);
	}
	
	// Overloaded method to write values in longs
	public void writeValuesLongs(long[] values) throws IOException {
		bufferValues.writeValuesLongs(values);
	}
	
	// Overloaded method to write values in floats
	public void writeValuesFloats(float[] values) throws IOException {
		bufferValues.writeValuesFloats(values);
	}
	
	// Overloaded method to write values in doubles
	public void writeValuesDoubles(double[] values) throws IOException {
		bufferValues.writeValuesDoubles(values);
	}
	
	//********************************************************************
	// read/write full byte buffer
	//********************************************************************
    /*
     * Read values of circular buffer as bytes into a byte buffer. Handles 
     * byte buffer that is bigger than the remaining part of the buffer.
     */    
	public int read(ByteBuffer byteBuffer) throws IOException {
		// Starts at the channel's current position and requests the buffer's full capacity, not
		// its remaining space.
		return bufferValues.read(byteBuffer);
	}
	
	/*
	 * Write values of the byte buffer to the circular buffer.
	 */
	public void write(ByteBuffer byteBuffer) throws IOException {
		bufferValues.write(byteBuffer);
	}
	
	// write to file channel buffer at multi-buffer record number
	public void write(long recNumber, double value) throws IOException {
		bufferValues.write(recNumber, value);
	}
		
	//**************************************************************************
	/*
	 * return single continuous buffer.
	 */
	public ByteBuffer toContinuousBlock() throws IOException {
		return bufferValues.toContinuousBlock();
	}
	
	public byte[] toContinuousBlockBytes() throws IOException {
		return bufferValues.toContinuousBlockBytes();
	}
	
	public int[] toContinuousBlockInts() throws IOException {
		return bufferValues.toContinuousBlockInts();
	}
	
	public double[] toContinuousBlockDoubles() throws IOException {
		return bufferValues.toContinuousBlockDoubles();
	}
}
