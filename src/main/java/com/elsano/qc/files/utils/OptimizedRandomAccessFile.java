package com.elsano.qc.files.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that reads through an in-memory buffer, so the small typed reads (readInt,
 * readDouble, ...) do not each go to the file. A seek inside the buffered block only moves within
 * the buffer. Only reading is buffered: writes through this object are not seen by a block that is
 * already buffered.
 */
public class OptimizedRandomAccessFile extends RandomAccessFile {

    private static final int BUFFER_SIZE = 8192;

    private final byte[] buffer = new byte[BUFFER_SIZE];
    private long bufferStart = 0;   // file position of buffer[0]
    private int bufferLength = 0;   // number of valid bytes in buffer
    private int bufferPos = 0;      // next byte to read from buffer

    public OptimizedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    @Override
    public int read() throws IOException {
        if (bufferPos >= bufferLength && !fillBuffer()) {
            return -1;
        }
        return buffer[bufferPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (bufferPos >= bufferLength && !fillBuffer()) {
            return -1;
        }
        int n = Math.min(len, bufferLength - bufferPos);
        System.arraycopy(buffer, bufferPos, b, off, n);
        bufferPos += n;
        return n;
    }

    @Override
    public void seek(long pos) throws IOException {
        if (pos >= bufferStart && pos < bufferStart + bufferLength) {
            bufferPos = (int) (pos - bufferStart);
        } else {
            super.seek(pos);
            bufferStart = pos;
            bufferLength = 0;
            bufferPos = 0;
        }
    }

    @Override
    public long getFilePointer() throws IOException {
        return bufferStart + bufferPos;
    }

    //reads the next block after the current position; false at end of file
    private boolean fillBuffer() throws IOException {
        bufferStart += bufferPos;
        bufferPos = 0;
        bufferLength = 0;
        super.seek(bufferStart);
        int n = super.read(buffer, 0, BUFFER_SIZE);
        if (n <= 0) {
            return false;
        }
        bufferLength = n;
        return true;
    }
}
