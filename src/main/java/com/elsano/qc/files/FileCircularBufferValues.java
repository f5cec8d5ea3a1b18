package com.elsano.qc.files;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Maps a running stream of fixed-size values onto a file window of totalNumberValues slots and
 * wraps to the start at the end. Values are stored big-endian, the ByteBuffer default.
 */
public class FileCircularBufferValues {
	protected final FileCircularBuffer fileCircularBuffer;
	protected int dataTypeSizeBytes;
	protected int totalNumberValues;  // number of values in total number of buffers
	protected int totalNumberBytes;  // number of bytes in total number of buffers
	
	protected int valuesCurrentIndex;
	protected long numberValuesWritten;  // number of values in all buffers
	protected boolean isFull;
	
	private final TmpBuffers tmpBuffers;
	
	public FileCircularBufferValues(FileCircularBuffer fileCircularBuffer) {
		this.fileCircularBuffer = fileCircularBuffer;
		dataTypeSizeBytes = fileCircularBuffer.dataTypeSizeBytes;		
		// Truncating division: a 1,000,000 nS window with dt 1000 nS and 8-byte values gives 1000
		// values and 8000 bytes. The byte count is an int, so a window must stay below 2^31 bytes.
		totalNumberValues = (int)(fileCircularBuffer.maxWindowTime_nS/fileCircularBuffer.dt_nS);
		totalNumberBytes = totalNumberValues*dataTypeSizeBytes;
		valuesCurrentIndex = 0;
		numberValuesWritten = 0;
		
		// Each scratch buffer holds a full window, which is the largest slice taken from it.
		tmpBuffers = new TmpBuffers(totalNumberBytes);
	}
	
	public FileCircularBufferValues(FileCircularBuffer fileCircularBuffer, TmpBuffers tmpBuffers) {
		this.fileCircularBuffer = fileCircularBuffer;
		dataTypeSizeBytes = fileCircularBuffer.dataTypeSizeBytes;
		// Each shared buffer must hold at least totalNumberBytes, or slice() throws
		// IndexOutOfBoundsException. toContinuousBlock can return a slice of them, so sharers must
		// not use them at the same time.
		this.tmpBuffers = tmpBuffers;
		totalNumberValues = (int)(fileCircularBuffer.maxWindowTime_nS/fileCircularBuffer.dt_nS);
		totalNumberBytes = totalNumberValues*dataTypeSizeBytes;		
		valuesCurrentIndex = 0;
		numberValuesWritten = 0;
	}
	
	public boolean isFull() {
		// Becomes true once a whole window has been written and stays true, because the count only
		// grows.
		return numberValuesWritten >= totalNumberValues;
	}
	
	//********************************************************************
	// File channel position methods
	//********************************************************************
	/*
	 * Return buffer position.
	 */
	public long position() {
		// Widened to long before multiplying, so large indexes do not overflow int.
		return (long)valuesCurrentIndex * dataTypeSizeBytes;
	}		
	
	/*
	 * Set buffer position.
	 * @param pos Position to set in buffer as byte number. For example,
	 * to set the buffer to the beginning of the file then set pos = 0.
	 */
	public boolean position(long pos) {
		// Wraps an absolute byte position into the window. Example: 8-byte values in a 1000-value
		// window at pos 20008 give index 2501, loop 2, slot 501 and byte 4008.
		long posIndex = pos/dataTypeSizeBytes;
		long winNumberBytes = (long)totalNumberValues*dataTypeSizeBytes;
		long startTimeLoopNum = pos/winNumberBytes;
		long loopPosIndex = posIndex - startTimeLoopNum*totalNumberValues;
		long loopPosBytes = loopPosIndex*dataTypeSizeBytes;
		// hook position up to file channel position
		valuesCurrentIndex = (int)loopPosIndex;
		
		// valuesCurrentIndex is already updated here, so a false return leaves it out of step with
		// the channel. A null channel throws NullPointerException, which is not caught.
		try {
			fileCircularBuffer.fileChannel.position(loopPosBytes);
		} catch (IOException exception) {
			return false;
		}
		return true;
	}
	
	//********************************************************************
	// read methods
	//********************************************************************
	/**
     * Read from the buffer into a byte buffer. Handles buffer that is bigger 
     * than buffer.
     * This method is used as the common read function for methods below that return data in
     * different formats.
     * @param byteBuffer Byte Buffer to fill (write to bytes).
     * @return Number of bytes read.
     */    
	public int read(ByteBuffer byteBuffer) throws IOException {
		if (fileCircularBuffer.fileChannel == null) {
			return -1;
		}
		
		// The request size is the buffer's capacity. Reading moves the channel position but leaves
		// valuesCurrentIndex unchanged, so the room to the window end is counted from the channel.
		int reqNumberBytes = byteBuffer.capacity();
		int filePosBytes = (int) fileCircularBuffer.fileChannel.position();
		int remainingNumberBytes = totalNumberBytes - filePosBytes;
		
		int totalNumberBytesRead;
		// Example: an 8000-byte window at byte 6000 with a 3000-byte request takes 2000 bytes from
		// the end, then 1000 bytes from the start of the file.
		if (reqNumberBytes < remainingNumberBytes) {
			totalNumberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer);
		} else { // reqNumberBytes >= remainingNumberBytes
			// first get bytes up to end of file
			ByteBuffer byteBuffer1 = tmpBuffers.getBBTmp1().slice(0, remainingNumberBytes);
			int numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer1);
			byteBuffer1.rewind();
			
			if (filePosBytes == 0) {
				// all records were not full
				byteBuffer.put(byteBuffer1);
				byteBuffer.rewind();
				return numberBytesRead;
			}
			
			totalNumberBytesRead = numberBytesRead;
			
			// then get remaining bytes from start of file
			int numberBytes = reqNumberBytes - numberBytesRead;
			// Sized from the bytes actually read, so a short first read takes more bytes from the
			// start.
			ByteBuffer byteBuffer2 = tmpBuffers.getBBTmp2().slice(0, numberBytes);
			fileCircularBuffer.fileChannel.position(0);
			numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer2);
			byteBuffer2.rewind();
			totalNumberBytesRead += numberBytesRead;
			
			byteBuffer.put(byteBuffer1).put(byteBuffer2);
		}
		// Rewound so the caller reads the result from its first byte.
		byteBuffer.rewind();
		
		return totalNumberBytesRead;
	}
	
	
    //****************************************************************************************
    // write methods
    //****************************************************************************************	
    
	/*
	 * Write values from the byte buffer to circular file buffer.
	 */
    public void write(ByteBuffer byteBuffer) throws IOException {    	
    	if (fileCircularBuffer.fileChannel == null) {
			return;
		}
    	
    	// Uses capacity and assumes the buffer is at position 0, as the writeValues methods leave
    	// it. Writes start at the next write slot, wherever a read left the channel.
    	int byteBufferBytes = byteBuffer.capacity();
		int filePosBytes = (int) position();
		fileCircularBuffer.fileChannel.position(filePosBytes);
		int remainingNumberBytes = totalNumberBytes - filePosBytes;
		int numberBytesWritten = 0;
		if (byteBufferBytes < remainingNumberBytes)  {			
			// FileChannel.write may write fewer bytes than remain, so this loops until the buffer
			// is drained.
			while (byteBuffer.hasRemaining()) {				
				numberBytesWritten += fileCircularBuffer.fileChannel.write(byteBuffer); 
			}
			valuesCurrentIndex = numberBytesWritten/dataTypeSizeBytes;
		} else {			
			int byteBufferOffset = 0;
			
			// truncate extra byteBuffer bytes
			if (byteBufferBytes > totalNumberBytes) {
				// Only the last window's worth of bytes is kept. The skipped bytes still count as
				// written, so the running count advances by the whole input and the kept bytes
				// start where the skipped ones would have ended. Example: an 8000-byte window at
				// byte 0 and a 10000-byte input skip the first 2000 bytes and start at byte 2000.
				byteBufferOffset = byteBufferBytes - totalNumberBytes;
				filePosBytes = (filePosBytes + byteBufferOffset) % totalNumberBytes;
				remainingNumberBytes = totalNumberBytes - filePosBytes;
				fileCircularBuffer.fileChannel.position(filePosBytes);
				numberBytesWritten = byteBufferOffset;
			}
			
			// first write bytes up to end of file
			ByteBuffer bb = tmpBuffers.getBBTmp1().slice(0, remainingNumberBytes);
			bb.put(0, byteBuffer, byteBufferOffset, remainingNumberBytes);
			bb.rewind();
			while (bb.hasRemaining()) {
				numberBytesWritten += fileCircularBuffer.fileChannel.write(bb);
			}
			
			// then write remaining bytes starting from start of file
			int numberBytes = byteBufferBytes - numberBytesWritten;
			if (numberBytes > 0) {
				// Scratch buffer 1 can be reused because the first part has been fully written
				// out.
				bb = tmpBuffers.getBBTmp1().slice(0, numberBytes);
				byteBufferOffset = numberBytesWritten;
				bb.put(0, byteBuffer, byteBufferOffset, numberBytes);
				bb.rewind();
				fileCircularBuffer.fileChannel.position(0);
				while (bb.hasRemaining()) {
					numberBytesWritten += fileCircularBuffer.fileChannel.write(bb);
				}
			}
			
			valuesCurrentIndex = numberBytes/dataTypeSizeBytes;
		}
		numberValuesWritten += (long)numberBytesWritten/dataTypeSizeBytes;
		// Realigns valuesCurrentIndex and the channel from the running count, so the next write
		// starts at slot numberValuesWritten mod totalNumberValues. Example: 2500 values in a
		// 1000-value window give slot 500.
		position(numberValuesWritten*dataTypeSizeBytes);
    }
    
    /*
	 * Write a single value to circular file buffer at the given record number.
	 */
    public void write(long recNumber, double value) throws IOException {
    	if (fileCircularBuffer.fileChannel != null) {
    		// Wraps the record into the window: with 1000 values, record 2345 goes to slot 345.
    		long startTimeLoopNum = (int)(recNumber/totalNumberValues);
    		long loopPosIndex = recNumber - startTimeLoopNum*totalNumberValues;
    		long loopPosBytes = loopPosIndex*dataTypeSizeBytes;
    		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
    		byteBuffer.asDoubleBuffer().put(value);
    		// Positional write: the channel position, valuesCurrentIndex and numberValuesWritten
    		// stay unchanged. It always writes 8 bytes, one double.
    		fileCircularBuffer.fileChannel.write(byteBuffer,loopPosBytes);
    	}
    }
    
    
 	// *******************************************************************
 	// Get values for multiple loop buffer
 	// *******************************************************************	
 	/*
 	 * Method to put values together into one long continuous buffer,
 	 * ordered from oldest to newest value. 
 	 */
 	public ByteBuffer toContinuousBlock() throws IOException {
 		ByteBuffer byteBuffer;
 		// Once the buffer is full, the oldest value sits at valuesCurrentIndex; before that, it
 		// sits at slot 0.
 		if (isFull()) {
 			byteBuffer = toContinuousBlock_full();
 		} else {
 			byteBuffer = toContinuousBlock_not_full();
 		}
 		
 		return byteBuffer;
 	}
 	
 	private ByteBuffer toContinuousBlock_full() throws IOException {
 		// Each buffer has values in range [0,...,currentIndex,...,totalNumberValues-1].
 		// Remaining portion of file has data [0,...,currentIndex-1] if current index is
 		//  > 0 and empty of data (zeros) otherwise.
 		// Create first portion of buffer from [currentIndex,...,totalNumberValues-1],
 		// create second portion from [0,...,currentIndex-1], and concatenate into
 		// full buffer as [currentIndex,...,totalNumberValues-1,0,...,currentIndex-1].
 		// First, read values from current index to end of file.
 		int numberValuesLength = totalNumberValues - valuesCurrentIndex;
 		// Example: a 1000-value window at index 300 returns slots 300..999, then 0..299.
 		int numberBytes = numberValuesLength*dataTypeSizeBytes;
 		ByteBuffer byteBuffer1 = tmpBuffers.getBBTmp1().slice(0, numberBytes);
 		long filePosition = (long)valuesCurrentIndex*dataTypeSizeBytes;
 		// Moves the channel position; valuesCurrentIndex is not changed.
 		fileCircularBuffer.fileChannel.position(filePosition);		
 		int numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer1);
 		byteBuffer1.rewind();
 		
 		if (valuesCurrentIndex == 0) {
 			byteBuffer1.rewind();
 			// Returns a slice of the scratch buffer, not a copy, so the next call that uses it
 			// overwrites the content.
 			return byteBuffer1;
 		}
 		
 		// Second, read values from start of file up to index - 1 and append them to buffer.		
 		numberValuesLength = valuesCurrentIndex;
 		numberBytes = numberValuesLength*dataTypeSizeBytes;
 		ByteBuffer byteBuffer2 = tmpBuffers.getBBTmp2().slice(0, numberBytes);
 		filePosition = 0;
 		fileCircularBuffer.fileChannel.position(filePosition);
 		numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer2);
 		byteBuffer2.rewind();
 				
 		// concatenate buffers
 		int totalNumberBytes = totalNumberValues*dataTypeSizeBytes;
 		// A fresh buffer, because each scratch buffer holds one of the two parts.
 		ByteBuffer byteBuffer = ByteBuffer.allocate(totalNumberBytes);
 		byteBuffer.put(byteBuffer1).put(byteBuffer2);
 		byteBuffer.rewind();
 		
 		return byteBuffer;
 	}	
 	
 	private ByteBuffer toContinuousBlock_not_full() throws IOException {
 		// have not written to full buffer yet
 		// Read values from single continuous file, [0,..,currentIndex-1].
 		int numberValuesLength = valuesCurrentIndex;
 		// Before the first wrap, valuesCurrentIndex equals the number of values written, so this
 		// covers all the data.
 		int numberBytes = numberValuesLength*dataTypeSizeBytes;
 		ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);		
 		long filePosition = 0;
 		fileCircularBuffer.fileChannel.position(filePosition);
 		fileCircularBuffer.fileChannel.read(byteBuffer);
 		byteBuffer.rewind();
 		
 		return byteBuffer;
 	}

 	/**
     * Gets a byte array representing all of the buffers' data.
     */
 	
 	public byte[] toContinuousBlockBytes() throws IOException {
 		ByteBuffer byteBuffer = toContinuousBlock();
 		int sizeBytes = byteBuffer.capacity();
 		int valuesLength = sizeBytes/1;
 		byte[] values = new byte[valuesLength];
 		byteBuffer.get(values);
 		return values;
 	}
 	
 	public short[] toContinuousBlockShorts() throws IOException {
 		ByteBuffer byteBuffer = toContinuousBlock();
 		int sizeBytes = byteBuffer.capacity();
 		int valuesLength = sizeBytes/2;
 		short[] values = new short[valuesLength];
 		byteBuffer.asShortBuffer().get(values);
 		return values;
 	}
 	
 	public int[] toContinuousBlockInts() throws IOException {
 		ByteBuffer byteBuffer = toContinuousBlock();
 		int sizeBytes = byteBuffer.capacity();
 		// The length follows from the block's capacity: 8000 bytes give 2000 ints.
 		int valuesLength = sizeBytes/4;
 		int[] values = new int[valuesLength];
 		byteBuffer.asIntBuffer().get(values);
 		return values;
 	}
 	
 	public long[] toContinuousBlockLongs() throws IOException {
 		ByteBuffer byteBuffer = toContinuousBlock();
 		int sizeBytes = byteBuffer.capacity();
 		int valuesLength = sizeBytes/8;
 		long[] values = new long[valuesLength];
 		byteBuffer.asLongBuffer().get(values);
 		return values;
 	} 
 	
 	public float[] toContinuousBlockFloats() throws IOException {
 		ByteBuffer byteBuffer = toContinuousBlock();
 		int sizeBytes = byteBuffer.capacity();
 		int valuesLength = sizeBytes/4;
 		float[] values = new float[valuesLength];
 		byteBuffer.asFloatBuffer().get(values);
 		return values;
 	}
 	
 	public double[] toContinuousBlockDoubles() throws IOException {
 		ByteBuffer byteBuffer = toContinuousBlock();
 		int sizeBytes = byteBuffer.capacity();
 		int valuesLength = sizeBytes/8;
 		double[] values = new double[valuesLength];
 		byteBuffer.asDoubleBuffer().get(values);
 		return values;
 	}
 	
 	//********************************************************************
	// read methods
	//********************************************************************
 	// Overloaded method to read values in bytes
	public int readValuesBytes(byte[] values) throws IOException {
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*1);
		
		// If the channel is null, read returns -1 and values receives zeros from the newly
		// allocated buffer.
		int numberBytesRead = read(byteBuffer);
				
		byteBuffer.get(values);
		return numberBytesRead;
	}
	
	// Overloaded method to read values in short
	public int readValuesShorts(short[] values) throws IOException {
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*2);
		
		int numberBytesRead = read(byteBuffer);
				
		byteBuffer.asShortBuffer().get(values);
		return numberBytesRead;
	}
	
	// Overloaded method to read values in ints
	public int readValuesInts(int[] values) throws IOException {
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*4);
		
		int numberBytesRead = read(byteBuffer);
				
		byteBuffer.asIntBuffer().get(values);
		return numberBytesRead;
	}
	
	// Overloaded method to read values in longs
	public int readValuesLongs(long[] values) throws IOException {
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*8);
		
		int numberBytesRead = read(byteBuffer);
				
		byteBuffer.asLongBuffer().get(values);
		return numberBytesRead;
	}
	
	// Overloaded method to read values in floats
	public int readValuesFloats(float[] values) throws IOException {
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*4);
		
		int numberBytesRead = read(byteBuffer);
				
		byteBuffer.asFloatBuffer().get(values);
		return numberBytesRead;
	}
	
	// Overloaded method to read values in doubles
	public int readValuesDoubles(double[] values) throws IOException {
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*8);
		
		int numberBytesRead = read(byteBuffer);
				
		byteBuffer.asDoubleBuffer().get(values);
		return numberBytesRead;
	}
	
	//********************************************************************
	// write methods
	//********************************************************************
 	// Overloaded method to write values in bytes
	public void writeValuesBytes(byte[] values) throws IOException {
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength);		
		// put advances the position, so rewind before write, which writes only what remains.
		byteBuffer.put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	// Overloaded method to write values in short
	public void writeValuesShorts(short[] values) throws IOException {
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*2);		
		// Putting through a view leaves this buffer's position at 0.
		byteBuffer.asShortBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	// Overloaded method to write values in ints
	public void writeValuesInts(int[] values) throws IOException {
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*4);		
		byteBuffer.asIntBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	// Overloaded method to write values in longs
	public void writeValuesLongs(long[] values) throws IOException {
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*8);		
		byteBuffer.asLongBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	// Overloaded method to write values in floats
	public void writeValuesFloats(float[] values) throws IOException {
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*4);		
		byteBuffer.asFloatBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	// Overloaded method to write values in doubles
	public void writeValuesDoubles(double[] values) throws IOException {
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*8);		
		byteBuffer.asDoubleBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
}
