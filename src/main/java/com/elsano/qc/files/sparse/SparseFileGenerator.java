package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes pairs as one contiguous block: an 8-byte index followed by the value at its type's width,
 * big-endian by ByteBuffer default. This is the same layout loadIntervals uses to compute
 * positions.
 */
public class SparseFileGenerator {
	
	private final File dataFile;
	private final DataType valueType;
	private final RandomAccessFile raf;
	private final FileChannel fileChannel;
	
	public SparseFileGenerator(File dataFile, DataType valueType) {
		this.dataFile = dataFile;
		this.valueType = valueType;
		
		try {
			// "rw" creates the file if absent and does not truncate it; write() does. Writing starts
			// at byte 0.
			raf = new RandomAccessFile(dataFile, "rw");
			fileChannel = raf.getChannel();
		} catch (FileNotFoundException exception) {
			throw new RuntimeException(exception);
		}
	}
	
	public boolean generate(List<IndexValuePair> indexValuePairs) {
		int numberPairs = indexValuePairs.size();
		int pairSizeBytes = 8 + valueType.dataSizeBytes();
		// Seven pairs with 4-byte values give 7 * 12 = 84 bytes.
		int numberBytes = numberPairs * pairSizeBytes;
		
		ByteBuffer bytebuffer = ByteBuffer.allocate(numberBytes);
		for (IndexValuePair indexValuePair : indexValuePairs) {
			// write index
			bytebuffer.putLong(indexValuePair.getIndex());
			
			// write value
			if (valueType.isByte()) {
				bytebuffer.put( indexValuePair.getValueAsByte() );
			} else if (valueType.isShort()) {
				bytebuffer.putShort( indexValuePair.getValueAsShort() );
			} else if (valueType.isInt()) {
				bytebuffer.putInt( indexValuePair.getValueAsInt() );
			} else if (valueType.isLong()) {
				bytebuffer.putLong( indexValuePair.getValueAsLong() );
			} else if (valueType.isFloat()) {
				bytebuffer.putFloat( indexValuePair.getValueAsFloat() );
			} else if (valueType.isDouble()) {
				bytebuffer.putDouble( indexValuePair.getValueAsDouble() );
			}
		}
		
		// Rewind resets position to 0 so the whole buffer is written. The buffer is full, so limit
		// already equals capacity.
		bytebuffer.rewind();
		return write(bytebuffer);
	}
	
	/**
	 * Truncates the file to the buffer, so no bytes of an earlier, longer file remain. Closes the
	 * channel and file after the write, or after a failed one, so each generator writes only once.
	 */
	private boolean write(ByteBuffer bytebuffer) {
		try {
			fileChannel.truncate(bytebuffer.remaining());
			fileChannel.write(bytebuffer);
			fileChannel.close();
			raf.close();
			return true;
		} catch (IOException exception) {
			try {
				raf.close();
			} catch (IOException closeException) {
				// The write has already failed.
			}
			return false;
		}
	}
	
	/**
	 * Writes out a test int file with list of values, and NoValueAvailable
	 */
	public boolean generateIntDataFile() {
		// Index 3 holds the no-value marker. Indices 4 and 6 are absent.
		int nav = NoValueAvailable.intNoValueAvailable();
		List<IndexValuePair> indexValuePairs = new ArrayList<IndexValuePair>();
		indexValuePairs.add(new IndexValuePair(0L, 0));
		indexValuePairs.add(new IndexValuePair(1L, 3));
		indexValuePairs.add(new IndexValuePair(2L, 6));
		indexValuePairs.add(new IndexValuePair(3L, nav));
		indexValuePairs.add(new IndexValuePair(5L, 8));
		indexValuePairs.add(new IndexValuePair(7L, 9));
		indexValuePairs.add(new IndexValuePair(8L, 10));
		return generate(indexValuePairs);
	}
	
	public static void main(String[] args) {
		String filePathName = "C:\\Temp\\int_sparse_data_file";
		File dataFile = new File(filePathName);
		DataType valueType = DataType.INT;
		
		SparseFileGenerator generator = new SparseFileGenerator(dataFile, valueType);
		boolean generatedOK = generator.generateIntDataFile();
		System.out.println("Generated file [" + filePathName + "]: " + generatedOK);
	}

}
