/*
 * Searches a file of fixed-width index-value pairs, sorted by index, and answers with byte offsets
 * of pairs rather than the pairs themselves. Every search takes the channel from the wrapped
 * CombinedSparseIndexValueFile, moves its position to the start of a pair and then calls
 * readIndex, so the channel position is shared state that each call leaves moved. The three binary
 * searches find an exact match, the last pair below a missing key, and the first pair above a key.
 * The forward scan and the previous/next helpers then refine or step from an offset those searches
 * return.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class CombinedFileBinarySearchUtilities {

    /**
     * Supplies the channel, pair width, buffer size and value type; every offset returned is
     * relative to its index-value file.
     */
    private final CombinedSparseIndexValueFile combinedSparseIndexValueFile;

    public CombinedFileBinarySearchUtilities(CombinedSparseIndexValueFile combinedSparseIndexValueFile) {
        this.combinedSparseIndexValueFile = combinedSparseIndexValueFile;
    }

    /**
     * Returns the position in the File where the key was found.
     * If the key wasn't found, the function returns -1.
     * The File is a sorted binary file of index-value pairs.
     */
    public long binarySearch(long key) throws IOException {
        FileChannel fileChannel = combinedSparseIndexValueFile.indexValueFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        int pairSizeBytes = combinedSparseIndexValueFile.pairSizeBytes();
        // Only whole pairs are counted, so trailing bytes short of a pair are never searched. With
        // an empty file high starts at -1, the loop is skipped and -1 is returned.
        long numberValues = fileSizeBytes / pairSizeBytes;

        long low = 0L;
        long high = numberValues - 1;

        while (low <= high) {
            long mid = low + (high - low) / 2;
            long midFilePos = mid * pairSizeBytes;
            fileChannel.position(midFilePos);
            long index = combinedSparseIndexValueFile.readIndex();

            if (index < key) {
                low = mid + 1;
            } else if (index > key) {
                high = mid - 1;
            } else {
                // Returns the pair's byte offset; with 12-byte pairs a match at pair 3 gives 36.
                // With repeated indices, any one of the equal pairs may be the one hit.
                return midFilePos;
            }
        }
        return -1L;
    }

    /**
     * Returns the position in the File where the key was found, otherwise the
     * position of the last index below the key (clamped to the start of the File).
     * The File is a sorted binary file of index-value pairs.
     */
    public long binarySearch_leftmost(long key) throws IOException {
        FileChannel fileChannel = combinedSparseIndexValueFile.indexValueFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        int pairSizeBytes = combinedSparseIndexValueFile.pairSizeBytes();
        long numberValues = fileSizeBytes / pairSizeBytes;

        long left = 0L;
        long right = numberValues;

        // Lower-bound search: when the key is absent, left ends at the first pair whose index is
        // above the key.
        while (left < right) {
            long mid = left + (long)Math.floor((right - left) / 2L);
            long midFilePos = mid * pairSizeBytes;
            fileChannel.position(midFilePos);
            long index = combinedSparseIndexValueFile.readIndex();

            if (index == key) {
                return midFilePos;
            } else if (index < key) {
                left = mid+1;
            } else {
                right = mid;
            }
        }
        // Stepping back one gives the last pair below the key. Indices 10, 20, 30 with key 25 end
        // with left 2, so pair 1 is returned. Key 5 ends with left 0, which clamps to pair 0 even
        // though 10 is above 5, and an empty file also yields 0.
        left = left - 1L;
        if (left < 0L)
            left = 0L;
        return left * pairSizeBytes;
    }

    /**
     * Upper-bound search: returns the offset of the first pair whose index is greater than key, or
     * numberValues * pairSizeBytes when none is. With indices 10, 20, 20, 30, key 20 gives pair 3
     * and key 40 gives pair 4.
     */
    public long binarySearch_rightmost(long key) throws IOException {
        FileChannel fileChannel = combinedSparseIndexValueFile.indexValueFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        int pairSizeBytes = combinedSparseIndexValueFile.pairSizeBytes();
        long numberValues = fileSizeBytes / pairSizeBytes;

        long left = 0L;
        long right = numberValues;

        while (left < right) {
            long mid = left + (long)Math.floor((right - left) / 2L);
            long midFilePos = mid * pairSizeBytes;
            fileChannel.position(midFilePos);
            long index = combinedSparseIndexValueFile.readIndex();

            if (index > key) {
                right = mid;
            } else {
                left = mid + 1;
            }
        }
        return right * pairSizeBytes;
    }

    /**
     * Scans linearly, buffer by buffer, from leftFilePosition, which must lie on a pair boundary
     * for indices to line up. It returns the offset of the first pair whose index is at least key,
     * or -1 if the file ends first, and it leaves the channel moved.
     */
    public long binarySearch_rightmost(long key, long leftFilePosition) throws IOException {
        FileChannel fileChannel = combinedSparseIndexValueFile.indexValueFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        fileChannel.position(leftFilePosition);

        DataType valueType = combinedSparseIndexValueFile.getValueType();
        int pairSizeBytes = combinedSparseIndexValueFile.pairSizeBytes();
        int bufferSizeBytes = combinedSparseIndexValueFile.bufferSizeBytes();
        ByteBuffer indexValueBuffer = ByteBuffer.allocate(bufferSizeBytes);
        boolean continueRead = true;

        // Scan forward from leftFilePosition for the first index >= key
        while (continueRead) {
            // Pairs in this buffer are counted from the position before the read, so pair i sits
            // at that position plus i pair widths.
            long indexFilePosBeforeRead = fileChannel.position();
            indexValueBuffer.rewind();
            int numBytesRead = fileChannel.read(indexValueBuffer);
            indexValueBuffer.rewind();
            long indexFilePosAfterRead = fileChannel.position();
            if (numBytesRead == -1) {
                continueRead = false;
            } else {
                // A short read means the end of the file was reached; the pairs it holds are still
                // checked before the loop stops.
                if (numBytesRead < bufferSizeBytes) {
                    continueRead = false;
                }
                int numberPairsRead = numBytesRead / pairSizeBytes;
                for (int i=0; i < numberPairsRead; i++) {
                    long index = indexValueBuffer.getLong();
                    if (index >= key) {
                        return indexFilePosBeforeRead + i*pairSizeBytes;
                    }
                    // The value is read only to advance the buffer to the next index, and its
                    // width follows the value type.
                    if (valueType.isByte()) {
                        indexValueBuffer.get();
                    } else if (valueType.isShort()) {
                        indexValueBuffer.getShort();
                    } else if (valueType.isInt()) {
                        indexValueBuffer.getInt();
                    } else if (valueType.isLong()) {
                        indexValueBuffer.getLong();
                    } else if (valueType.isFloat()) {
                        indexValueBuffer.getFloat();
                    } else if (valueType.isDouble()) {
                        indexValueBuffer.getDouble();
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Steps back one pair width, clamped to 0. With 12-byte pairs, 36 gives 24, and both 12 and 0
     * give 0.
     */
    public long previousFilePosition(long keyFilePositon) throws IOException {
        int pairSizeBytes = combinedSparseIndexValueFile.pairSizeBytes();
        long prevKeyFP = keyFilePositon - pairSizeBytes;
        if (prevKeyFP < 0L)
            prevKeyFP = 0L;
        return prevKeyFP;
    }

    /**
     * Steps forward one pair. At the last pair, where the next position would be the file size or
     * beyond, it falls back to keyFilePositon.
     */
    public long nextFilePosition(long keyFilePositon) throws IOException {
        FileChannel fileChannel = combinedSparseIndexValueFile.indexValueFile.getFileChannel();
        long fileSizeBytes = fileChannel.size();
        int pairSizeBytes = combinedSparseIndexValueFile.pairSizeBytes();
        long nextKeyFP = keyFilePositon + pairSizeBytes;
        // A 36-byte file with 12-byte pairs sends 12 to 24, but 24 stays 24 because 36 reaches the
        // file size.
        if (nextKeyFP >= fileSizeBytes)
            nextKeyFP = keyFilePositon;
        return nextKeyFP;
    }
}
