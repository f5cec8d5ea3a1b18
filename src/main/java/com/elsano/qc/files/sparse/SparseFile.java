/*
 * Wraps a file in a read-write RandomAccessFile and its FileChannel, which are opened on demand
 * and closed together. open creates the file when it is missing and does nothing while the channel
 * is already open, so it can be called repeatedly. getFileChannel and getRandomAccessFile return
 * null until open succeeds.
 */
package com.elsano.qc.files.sparse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparseFile {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(SparseFile.class);
	
	protected File file;
	protected RandomAccessFile randomAccessFile;
	protected FileChannel fileChannel;
	
	public SparseFile() {
		this(null);
	}
	
	public SparseFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FileChannel getFileChannel() {
		return fileChannel;
	}
	
	public boolean open() {
		// An open channel counts as success, so a second open does not create another handle.
		if (fileChannel != null && fileChannel.isOpen()) {
			return true;
		}
		
		if (file == null) {
			return false;
		}
		
		try {
			// A missing file is created empty first. A failure to create it returns false without
			// logging.
			if (!file.exists()) {
				Path filePath = file.toPath();
				Files.createFile(filePath);
			}
		} catch (IOException exception) {
			return false;
		}
		
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			fileChannel = randomAccessFile.getChannel();
			return true;
		} catch (FileNotFoundException exception) {
			LOGGER.error("File not found", exception);
			return false;
		}
	}
	
	public boolean close() {
		if (fileChannel == null) {
			return true;
		}
		// A channel that is already closed counts as success, so close may be called twice.
		if (!fileChannel.isOpen()) {
			return true;
		}
		
		try {
			// Channel first, then the file, so both handles are released on the normal path.
			fileChannel.close();
			randomAccessFile.close();
			return true;
		} catch (IOException exception) {
			LOGGER.error("Error while closing file", exception);
			return false;
		}
	}
	
	public boolean isOpen() {
		if (fileChannel == null) {
			return false;
		}
		return fileChannel.isOpen();
	}

	public RandomAccessFile getRandomAccessFile() {
		return randomAccessFile;
	}
	
}
