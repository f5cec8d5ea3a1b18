/*
 * Keeps a fixed window of equal-size values in a file as a ring: the window holds
 * maxWindowTime_nS/dt_nS values, writes wrap to byte 0 at the window end, and once that many are
 * written each new value overwrites the oldest. Every bulk write ends by calling position(long)
 * with the running byte total, which folds it back into the window and leaves valuesCurrentIndex
 * and the channel at the next write slot, the oldest value once the ring is full. Reads continue
 * from wherever the channel was left, so a read straight after a write starts at that slot. The
 * typed methods only convert arrays to and from ByteBuffers, and wrapped transfers stage their two
 * pieces in slices of the TmpBuffers scratch buffers.
 */
package com.elsano.qc.files.cbuffers;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FileCircularBufferValues {

	/**
	 * Supplies the channel, value size and timing that set the window; every method here moves the
	 * shared channel position.
	 */
	protected final FileCircularBuffer fileCircularBuffer;
	
	protected int dataTypeSizeBytes = 0;
	/**
	 * Window length in values, the whole-number quotient of window time over sample interval; e.g.
	 * 1_000_000_000 ns over 10_000_000 ns gives 100.
	 */
	protected int totalNumberValues = 0;
	protected int totalNumberBytes = 0;
	/**
	 * Next slot to write, in 0..totalNumberValues-1; after bulk writes it equals
	 * numberValuesWritten while the ring is not full, and once full it is also the oldest value.
	 */
	protected int valuesCurrentIndex = 0;
	/**
	 * Running count of values written, dropped ones included; it is never folded into the window.
	 */
	protected long numberValuesWritten = 0;
	
	/**
	 * Scratch space for wrapped transfers; each slice starts at offset 0, so each buffer must hold
	 * at least totalNumberBytes or slice throws IndexOutOfBoundsException.
	 */
	private final TmpBuffers tmpBuffers;
	
	//========================================================================================================
	public FileCircularBufferValues(
			FileCircularBuffer fileCircularBuffer
			) {
		
		this.fileCircularBuffer = fileCircularBuffer;
		this.dataTypeSizeBytes = fileCircularBuffer.dataTypeSizeBytes;
		
		this.totalNumberValues = (int)(fileCircularBuffer.maxWindowTime_nS/fileCircularBuffer.dt_nS);
		this.totalNumberBytes = this.totalNumberValues*dataTypeSizeBytes;
		
		this.valuesCurrentIndex = 0;
		this.numberValuesWritten = 0;
		
		// Own scratch buffers with 20% headroom over the window, e.g. 800 window bytes give two
		// 960-byte buffers.
		int tmpBufferSize = (int) (1.2*totalNumberBytes);
		this.tmpBuffers = new TmpBuffers(tmpBufferSize);
		
	}
	
	//========================================================================================================
	public FileCircularBufferValues(
			FileCircularBuffer fileCircularBuffer,
			TmpBuffers tmpBuffers
			) {
		
		this.fileCircularBuffer = fileCircularBuffer;
		this.dataTypeSizeBytes = fileCircularBuffer.dataTypeSizeBytes;
		// Shared scratch buffers: the caller must size them to at least this window's byte count,
		// and anything staged in them can be overwritten by another user of the same holder.
		this.tmpBuffers = tmpBuffers;
		
		this.totalNumberValues = (int)(fileCircularBuffer.maxWindowTime_nS/fileCircularBuffer.dt_nS);
		this.totalNumberBytes = this.totalNumberValues*dataTypeSizeBytes;
		
		this.valuesCurrentIndex = 0;
		this.numberValuesWritten = 0;
		
		
	}
	
	//========================================================================================================
	public boolean isFull()
	{
		// Becomes true once the window has been filled and stays true, since the count is never
		// reduced.
		return (numberValuesWritten>=totalNumberValues);
	}
	
	//========================================================================================================
	public long position()
	{
		return ((long)valuesCurrentIndex*dataTypeSizeBytes);
	}
	
	//========================================================================================================
	public boolean position(long pos)
	{
		// set this.valuesCurrentIndex from (pos/dataTypeSizeBytes)
		long posIndex = (pos/dataTypeSizeBytes);
		// check if in second loop
		long winNumberBytes = totalNumberBytes;
		// Whole windows in pos are dropped, leaving the offset inside the window; e.g. 8-byte
		// values and 100 slots: pos 1000 gives index 125, one loop, slot 25, byte 200.
		long startTimeLoopNum = (pos/winNumberBytes);
		long loopPosIndex = posIndex - startTimeLoopNum*totalNumberValues;
		long loopPosBytes = loopPosIndex*dataTypeSizeBytes;
		// The write slot and the channel move together, so a following read starts at the same
		// slot.
		valuesCurrentIndex = (int)loopPosIndex;
		try
		{
			fileCircularBuffer.fileChannel.position(loopPosBytes);
			return true;
		}
		catch (IOException exception)
		{
			// On an I/O error valuesCurrentIndex has already moved but the channel may not have.
			return false;
		}		
		
	}
	
	//========================================================================================================
	public int read(ByteBuffer byteBuffer) throws IOException
	{
		if (fileCircularBuffer.fileChannel==null) return -1;
		
		int totalNumberBytesRead = 0;

		// The whole capacity is requested, whatever the buffer's position or limit. On return the
		// buffer is rewound to 0. A read goes on from where the last one left the channel, so the
		// room to the window end is counted from there.
		int reqNumberBytes = byteBuffer.capacity();
		// The channel is taken to lie inside the window; e.g. window 800 bytes, channel at 600,
		// request 400 takes the wrapping branch: 200 bytes from 600, then 200 from 0.
		int filePosBytes = (int)fileCircularBuffer.fileChannel.position();
		int remainingNumberBytes = totalNumberBytes - filePosBytes;
		if (reqNumberBytes<=remainingNumberBytes)
		{
			int numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer);
			totalNumberBytesRead += numberBytesRead;
		}
		else if (reqNumberBytes>totalNumberBytes)
		{
			// A request longer than the whole window goes value by value, cycling the file as
			// often as needed, and the full request size is reported.
			ByteBuffer bb = loop_read(reqNumberBytes);
			byteBuffer.put( bb );
			byteBuffer.rewind();
			return reqNumberBytes;
		}
		else
		{
			// The tail up to the window end goes into the first scratch buffer and the head from
			// byte 0 into the second, then both are copied in order into the caller's buffer.
			ByteBuffer byteBuffer1 = tmpBuffers.getBBTmp1().slice(0,remainingNumberBytes);
			int numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer1);
			byteBuffer1.rewind();
			if (filePosBytes==0)
			{
				byteBuffer.put(byteBuffer1);
				return numberBytesRead;
			}
			totalNumberBytesRead += numberBytesRead;
			
			int numberBytes = reqNumberBytes-numberBytesRead;
			ByteBuffer byteBuffer2 = tmpBuffers.getBBTmp2().slice(0,numberBytes);
			// The head must be read from byte 0; the channel is left just after it, so the next
			// read continues there.
			fileCircularBuffer.fileChannel.position(0);
			numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer2);
			byteBuffer2.rewind();
			totalNumberBytesRead += numberBytesRead;
			
			byteBuffer.put( byteBuffer1 ).put( byteBuffer2 );
		}
		byteBuffer.rewind();
		return totalNumberBytesRead;
	}
	
	//========================================================================================================
	private ByteBuffer loop_read(int reqNumberBytes) throws IOException
	{
		// Each pass reads one value and rewinds to 0 once the channel reaches the file's current
		// size, which can differ from the window size; e.g. 3 values from a 2-value file starting
		// at value 1 give values 1, 0, 1.
		ByteBuffer byteBuffer = ByteBuffer.allocate(reqNumberBytes);
		long fileSizeBytes = fileCircularBuffer.fileChannel.size();
		int totalNumberBytesRead = 0;
		ByteBuffer valueByteBuffer = ByteBuffer.allocate(fileCircularBuffer.dataTypeSizeBytes);
		while (totalNumberBytesRead<reqNumberBytes)
		{
			valueByteBuffer.rewind();
			int numberBytesRead = fileCircularBuffer.fileChannel.read(valueByteBuffer);
			valueByteBuffer.rewind();
			byteBuffer.put(valueByteBuffer);
			totalNumberBytesRead += numberBytesRead;
			valueByteBuffer.rewind();
			if (fileCircularBuffer.fileChannel.position()>=fileSizeBytes)
			{
				fileCircularBuffer.fileChannel.position(0);
			}
		}
		byteBuffer.rewind();
		return byteBuffer;
	}
	
	//========================================================================================================
	public void write(ByteBuffer byteBuffer) throws IOException
	{
		if (fileCircularBuffer.fileChannel==null) return;

		// Size comes from capacity, but the direct branch writes from the buffer's position to its
		// limit while the wrapping branch copies by absolute index, so callers pass a buffer at
		// position 0 with limit at capacity.
		int byteBufferBytes = byteBuffer.capacity();
		int filePosBytes = (int)position();
		// Writes start at the next write slot, wherever a read left the channel.
		fileCircularBuffer.fileChannel.position(filePosBytes);
		int remainingNumberBytes = totalNumberBytes - filePosBytes;
		int numberBytesWritten = 0;
		if (byteBufferBytes<=remainingNumberBytes)
		{
			while (byteBuffer.hasRemaining())
			{
				// A channel write may take fewer bytes than offered, so it loops until the buffer
				// is drained.
				numberBytesWritten += fileCircularBuffer.fileChannel.write(byteBuffer);
			}
			valuesCurrentIndex = numberBytesWritten/dataTypeSizeBytes;
		}
		else
		{
			int byteBufferOffset = 0;
			// When the input exceeds the window, only its last totalNumberBytes can survive. The
			// skipped leading bytes still count as written, so numberValuesWritten includes the
			// dropped values, and the kept bytes start where the skipped ones would have ended.
			if (byteBufferBytes > totalNumberBytes) { byteBufferOffset = byteBufferBytes - totalNumberBytes; numberBytesWritten += (byteBufferBytes - totalNumberBytes); filePosBytes = (filePosBytes + byteBufferOffset) % totalNumberBytes; remainingNumberBytes = totalNumberBytes - filePosBytes; fileCircularBuffer.fileChannel.position(filePosBytes); }
			// first write just enough values to fill the buffer
			ByteBuffer bb = tmpBuffers.getBBTmp1().slice(0,remainingNumberBytes);
			// The absolute put leaves both buffers' positions alone; e.g. window 800 bytes, slot
			// at byte 600, 400 bytes in: the first 200 go to bytes 600..799.
			bb.put(0, byteBuffer, byteBufferOffset, remainingNumberBytes);
			bb.rewind();
			while (bb.hasRemaining())
			{
				numberBytesWritten += fileCircularBuffer.fileChannel.write(bb);
			}
			// Everything counted so far, skipped bytes included, is subtracted; continuing the
			// example, the last 200 bytes go to byte 0.
			int numberBytes = byteBufferBytes-numberBytesWritten;
			if (numberBytes>0) 
			{
				bb = tmpBuffers.getBBTmp1().slice(0,numberBytes);
				// Skipped bytes plus the tail piece are exactly the leading part of the input, so
				// the head piece starts at that count.
				byteBufferOffset = numberBytesWritten;
				bb.put(0, byteBuffer, byteBufferOffset, numberBytes);
				bb.rewind();
				fileCircularBuffer.fileChannel.position(0);
				while (bb.hasRemaining())
				{
					numberBytesWritten += fileCircularBuffer.fileChannel.write(bb);
				}
			}
			valuesCurrentIndex = numberBytes/dataTypeSizeBytes;
		}
		numberValuesWritten += (numberBytesWritten/dataTypeSizeBytes);
		// This folds the total back into the window, so whatever the branches set,
		// valuesCurrentIndex and the channel end at numberValuesWritten modulo totalNumberValues;
		// e.g. 130 values into 100 slots leave both at slot 30.
		position(numberValuesWritten*dataTypeSizeBytes);
	}
	
	//========================================================================================================
	public void write(long recNumber, double value) throws IOException
	{
		if (fileCircularBuffer.fileChannel==null) return;

		// The record number is reduced to a slot; e.g. 100 slots and record 250 give two loops and
		// slot 50.
		long startTimeLoopNum = (int)(recNumber/totalNumberValues);
		long loopPosIndex = recNumber - startTimeLoopNum*totalNumberValues;
		long loopPosBytes = loopPosIndex*dataTypeSizeBytes;
		// Always eight bytes, whatever dataTypeSizeBytes is.
		ByteBuffer byteBuffer = ByteBuffer.allocate(Double.BYTES);
		byteBuffer.asDoubleBuffer().put(value);
		// The double view's put left the byte buffer at 0, so no rewind is needed; the positional
		// write moves neither the channel position nor either counter.
		fileCircularBuffer.fileChannel.write(byteBuffer,loopPosBytes);
	}
	
	//========================================================================================================
	public ByteBuffer toContinuousBlock() throws IOException
	{
		ByteBuffer byteBuffer;
		// Either way the values come out oldest first.
		if (isFull())
		{
			byteBuffer = toContinuousBlock_full();
		}
		else
		{
			byteBuffer = toContinuousBlock_not_full();
		}
		return byteBuffer;
	}
	
	//========================================================================================================
	private ByteBuffer toContinuousBlock_full() throws IOException
	{
		// The oldest values run from the write slot to the window end, then wrap to 0; e.g. 100
		// slots with the slot at 30 give values 30..99 then 0..29.
		int numberValuesLength = (totalNumberValues-valuesCurrentIndex);
		int numberBytes = numberValuesLength*dataTypeSizeBytes;
		ByteBuffer byteBuffer1 = tmpBuffers.getBBTmp1().slice(0,numberBytes);
		long filePosition = (long)valuesCurrentIndex*dataTypeSizeBytes;
		// These reads move the shared channel, so a later read starts where this block left it.
		fileCircularBuffer.fileChannel.position(filePosition);
		int numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer1);
		byteBuffer1.rewind();
		if (valuesCurrentIndex==0) 
		{
			byteBuffer1.rewind();
			return byteBuffer1;
		}
		numberValuesLength = valuesCurrentIndex;
		numberBytes = numberValuesLength*dataTypeSizeBytes;
		ByteBuffer byteBuffer2 = tmpBuffers.getBBTmp2().slice(0,numberBytes);
		filePosition = 0;
		fileCircularBuffer.fileChannel.position(filePosition);
		numberBytesRead = fileCircularBuffer.fileChannel.read(byteBuffer2);
		byteBuffer2.rewind();
		int totalNumberBytes = totalNumberValues*dataTypeSizeBytes;
		// The joined result gets its own buffer, unlike the slot-0 case.
		ByteBuffer byteBuffer = ByteBuffer.allocate(totalNumberBytes);
		byteBuffer.put(byteBuffer1).put(byteBuffer2);
		byteBuffer.rewind();
		return byteBuffer;
	}
	
	//========================================================================================================
	private ByteBuffer toContinuousBlock_not_full() throws IOException
	{
		// Fewer values than slots were written, so after bulk writes the index equals the count
		// and the data sit at bytes 0 up to it.
		int numberValuesLength = valuesCurrentIndex;
		int numberBytes = numberValuesLength*dataTypeSizeBytes;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);
		long filePosition = 0;
		fileCircularBuffer.fileChannel.position(filePosition);
		fileCircularBuffer.fileChannel.read(byteBuffer);
		byteBuffer.rewind();
		return byteBuffer;
	}
	
	//========================================================================================================
	public byte[] toContinuousBlockBytes() throws IOException
	{
		ByteBuffer byteBuffer = toContinuousBlock();
		// Element count is capacity over element size, and the block was rewound, so copying
		// starts at its first byte.
		int sizeBytes = byteBuffer.capacity();
		int valuesLength = (sizeBytes/Byte.BYTES);
		byte[] values = new byte[valuesLength];
		byteBuffer.get(values);
		return values;
	}
	
	//========================================================================================================
	public short[] toContinuousBlockShorts() throws IOException
	{
		ByteBuffer byteBuffer = toContinuousBlock();
		int sizeBytes = byteBuffer.capacity();
		int valuesLength = (sizeBytes/Short.BYTES);
		short[] values = new short[valuesLength];
		// Views read in the buffer's byte order, big-endian unless set otherwise, here and in the
		// typed methods below.
		byteBuffer.asShortBuffer().get(values);
		return values;
	}
	
	//========================================================================================================
	public int[] toContinuousBlockInts() throws IOException
	{
		ByteBuffer byteBuffer = toContinuousBlock();
		int sizeBytes = byteBuffer.capacity();
		int valuesLength = (sizeBytes/Integer.BYTES);
		int[] values = new int[valuesLength];
		byteBuffer.asIntBuffer().get(values);
		return values;
	}
	
	//========================================================================================================
	public long[] toContinuousBlockLongs() throws IOException
	{
		ByteBuffer byteBuffer = toContinuousBlock();
		int sizeBytes = byteBuffer.capacity();
		int valuesLength = (sizeBytes/Long.BYTES);
		long[] values = new long[valuesLength];
		byteBuffer.asLongBuffer().get(values);
		return values;
	}
	
	//========================================================================================================
	public float[] toContinuousBlockFloats() throws IOException
	{
		ByteBuffer byteBuffer = toContinuousBlock();
		int sizeBytes = byteBuffer.capacity();
		int valuesLength = (sizeBytes/Float.BYTES);
		float[] values = new float[valuesLength];
		byteBuffer.asFloatBuffer().get(values);
		return values;
	}
	
	//========================================================================================================
	public double[] toContinuousBlockDoubles() throws IOException
	{
		ByteBuffer byteBuffer = toContinuousBlock();
		int sizeBytes = byteBuffer.capacity();
		int valuesLength = (sizeBytes/Double.BYTES);
		double[] values = new double[valuesLength];
		byteBuffer.asDoubleBuffer().get(values);
		return values;
	}
	
	//========================================================================================================
	public int readValuesBytes(byte[] values) throws IOException
	{
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*Byte.BYTES);
		// read fills the whole array-sized buffer and rewinds it before the copy.
		int numberBytesRead = read(byteBuffer);
		byteBuffer.get(values);
		// The count returned is in bytes, not values, as in every readValues method.
		return numberBytesRead;
	}
	
	//========================================================================================================
	public int readValuesShorts(short[] values) throws IOException
	{
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*Short.BYTES);
		int numberBytesRead = read(byteBuffer);
		byteBuffer.asShortBuffer().get(values);
		return numberBytesRead;
	}
	
	//========================================================================================================
	public int readValuesInts(int[] values) throws IOException
	{
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*Integer.BYTES);
		int numberBytesRead = read(byteBuffer);
		byteBuffer.asIntBuffer().get(values);
		return numberBytesRead;
	}
	
	//========================================================================================================
	public int readValuesLongs(long[] values) throws IOException
	{
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*Long.BYTES);
		int numberBytesRead = read(byteBuffer);
		byteBuffer.asLongBuffer().get(values);
		return numberBytesRead;
	}
	
	//========================================================================================================
	public int readValuesFloats(float[] values) throws IOException
	{
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*Float.BYTES);
		int numberBytesRead = read(byteBuffer);
		byteBuffer.asFloatBuffer().get(values);
		return numberBytesRead;
	}
	
	//========================================================================================================
	public int readValuesDoubles(double[] values) throws IOException
	{
		int numberValues = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(numberValues*Double.BYTES);
		// e.g. 10 doubles give an 80-byte request and a return of 80.
		int numberBytesRead = read(byteBuffer);
		byteBuffer.asDoubleBuffer().get(values);
		return numberBytesRead;
	}
	
	//========================================================================================================
	public void writeValuesBytes(byte[] values) throws IOException
	{
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength);
		// put advances the position to the end; rewind brings it back so the direct write branch
		// has bytes remaining.
		byteBuffer.put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	//========================================================================================================
	public void writeValuesShorts(short[] values) throws IOException
	{
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*Short.BYTES);
		// A view's put leaves the byte buffer's position at 0, so here rewind changes nothing and
		// write sends the full capacity.
		byteBuffer.asShortBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	//========================================================================================================
	public void writeValuesInts(int[] values) throws IOException
	{
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*Integer.BYTES);
		byteBuffer.asIntBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	//========================================================================================================
	public void writeValuesLongs(long[] values) throws IOException
	{
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*Long.BYTES);
		byteBuffer.asLongBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	//========================================================================================================
	public void writeValuesFloats(float[] values) throws IOException
	{
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*Float.BYTES);
		byteBuffer.asFloatBuffer().put(values);
		byteBuffer.rewind();
		write(byteBuffer);
	}
	
	//========================================================================================================
	public void writeValuesDoubles(double[] values) throws IOException
	{
		int valuesLength = values.length;
		ByteBuffer byteBuffer = ByteBuffer.allocate(valuesLength*Double.BYTES);
		byteBuffer.asDoubleBuffer().put(values);
		byteBuffer.rewind();
		// n doubles are 8n bytes, which count as n values only when dataTypeSizeBytes is 8.
		write(byteBuffer);
	}
	
}
