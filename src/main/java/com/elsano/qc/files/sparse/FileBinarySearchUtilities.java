/*
 * Searches a sorted file of 8-byte long indices, reached through the wrapped
 * SparseIndexValueFile's index file, and answers with byte offsets that are multiples of 8. Each
 * probe moves the channel to an offset and reads one long into indexBuffer, a single buffer reused
 * by every search on the instance, so each call changes both the channel position and that buffer.
 * The three searches find an exact match, the last index below a missing key, and the first index
 * above a key.
 */
package com.elsano.qc.files.sparse;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileBinarySearchUtilities {

    private final SparseIndexValueFile sparseIndexValueFile;
    /**
     * Rewound before and after each read so that getLong starts at byte 0. Concurrent searches on
     * one instance would share it.
     */
    private final ByteBuffer indexBuffer = ByteBuffer.allocate(Long.BYTES);
    private final boolean useStartInterpolatedPosition = false;

    public FileBinarySearchUtilities(SparseIndexValueFile sparseIndexValueFile) {
        this.sparseIndexValueFile = sparseIndexValueFile;
    }

    /**
     * Returns the position in the File where the key was found.
     * If the key wasn't found, the function returns -1.
     * The File is a sorted binary file of longs.
     */
    public long binarySearch(long key) throws IOException {
        FileChannel fileChannel = sparseIndexValueFile.indexFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        long numberValues = fileSizeBytes / Long.BYTES;

        long low = 0;
        // An empty file makes high -1, so -1 is returned without reading. A match at the fourth
        // long returns 24.
        long high = numberValues - 1;

        while (low <= high) {
            long mid = low + (high - low) / 2;
            long midFilePos = mid * Long.BYTES;
            fileChannel.position(midFilePos);
            indexBuffer.rewind();
            fileChannel.read(indexBuffer);
            indexBuffer.rewind();
            long index = indexBuffer.getLong();

            if (index < key) {
                low = mid + 1;
            } else if (index > key) {
                high = mid - 1;
            } else {
                return midFilePos;
            }
        }
        return -1L;
    }

    /**
     * Returns the position in the File where the key was found, otherwise the
     * position of the last index below the key (clamped to the start of the File).
     * The File is a sorted binary file of longs.
     */
    public long binarySearch_leftmost(long key) throws IOException {
        FileChannel fileChannel = sparseIndexValueFile.indexFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        long numberValues = fileSizeBytes / Long.BYTES;

        long left = 0L;
        long right = numberValues;

        while (left < right) {
            long mid = left + (long)Math.floor((right - left) / 2L);
            long midFilePos = mid * Long.BYTES;
            fileChannel.position(midFilePos);
            indexBuffer.rewind();
            fileChannel.read(indexBuffer);
            indexBuffer.rewind();
            long index = indexBuffer.getLong();

            if (index == key) {
                return midFilePos;
            } else if (index < key) {
                left = mid+1;
            } else {
                right = mid;
            }
        }
        // left is the first index above a missing key, and one step back is the last index below
        // it, clamped to 0. Indices 10, 20, 30 with key 25 give 8, and key 5 gives 0.
        left = left - 1L;
        if (left < 0L)
            left = 0L;
        return left * Long.BYTES;
    }

    /**
     * Returns the offset of the first long greater than key, or the length of the whole longs when
     * none is greater. Indices 10, 20, 20, 30 with key 20 give 24.
     */
    public long binarySearch_rightmost(long key) throws IOException {
        FileChannel fileChannel = sparseIndexValueFile.indexFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        long numberValues = fileSizeBytes / Long.BYTES;

        long left = 0L;
        long right = numberValues;

        while (left < right) {
            long mid = left + (long)Math.floor((right - left) / 2L);
            long midFilePos = mid * Long.BYTES;
            fileChannel.position(midFilePos);
            indexBuffer.rewind();
            fileChannel.read(indexBuffer);
            indexBuffer.rewind();
            long index = indexBuffer.getLong();

            if (index > key) {
                right = mid;
            } else {
                left = mid + 1;
            }
        }
        return right * Long.BYTES;
    }

    /**
     * Estimates a position number from where key falls between the values left and right, scaled
     * over numberValues - 1 and truncated. Left 100, right 200, key 150 and 11 values give t = 0.5
     * and 5. Keys outside the range clamp to 0 or numberValues - 1.
     */
    private long interpolatedPosition(long left, long right, long numberValues, long key) {
        if (left == right) {
            return -1L;
        }
        // t: 0 <= t <= 1
        // Divide by zero if left == right
        double t = (double)(key - left) / (right - left);
        t = Math.clamp(t, 0.0, 1.0);
        double estimate = t * (numberValues-1L);
        return (long) estimate;
    }

}
