package com.elsano.qc.files.cbuffers;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class FileCircularBufferTest {

    @TempDir
    Path dir;

    // a window of 10 int values: 10000 nS at dt 1000 nS
    private FileCircularBuffer open(String name) throws IOException {
        FileCircularBuffer buffer = new FileCircularBuffer(dir.resolve(name).toString(), 4, 10000, 1000);
        buffer.openFileChannel();
        return buffer;
    }

    private static int[] range(int from, int to) {
        return IntStream.rangeClosed(from, to).toArray();
    }

    // Values written and read back oldest first, then wrapped past the window end; a read
    // from a chosen position gives the raw slots.
    @Test
    void circularBufferWritesReadsAndWraps() throws IOException {
        FileCircularBuffer buffer = open("cb_ints");
        buffer.writeValuesInts(range(1, 4));
        assertArrayEquals(range(1, 4), buffer.toContinuousBlockInts());
        assertEquals(4, buffer.numberRecords());

        buffer.writeValuesInts(range(5, 12));
        assertArrayEquals(range(3, 12), buffer.toContinuousBlockInts());
        assertEquals(8, buffer.position());
        int[] read = new int[10];
        assertEquals(40, buffer.readValuesInts(read));
        assertArrayEquals(range(3, 12), read);
        assertEquals(12000, buffer.elapsedTime_nS());
        assertEquals(40, new File(buffer.getFilePath()).length());

        buffer.position(0);
        buffer.readValuesInts(read);
        assertArrayEquals(new int[]{11, 12, 3, 4, 5, 6, 7, 8, 9, 10}, read);
        buffer.closeFileChannel();
    }

    // After toContinuousBlock the next write lands at the next write slot, so the file stays one
    // window long and keeps the newest value.
    @Test
    void writeAfterReadLandsAtNextSlot() throws IOException {
        FileCircularBuffer buffer = open("cb_read");
        buffer.writeValuesInts(range(11, 20));
        assertArrayEquals(range(11, 20), buffer.toContinuousBlockInts());
        buffer.writeValuesInts(new int[]{21});
        assertArrayEquals(range(12, 21), buffer.toContinuousBlockInts());
        assertEquals(40, new File(buffer.getFilePath()).length());
        buffer.closeFileChannel();
    }

    // A write longer than the window starting mid-window keeps the file one window long and reads
    // back the newest window.
    @Test
    void longWriteFromMidWindowKeepsNewestWindow() throws IOException {
        FileCircularBuffer buffer = open("cb_long");
        buffer.writeValuesInts(range(1, 4));
        buffer.writeValuesInts(range(5, 19));
        assertArrayEquals(range(10, 19), buffer.toContinuousBlockInts());
        assertEquals(40, new File(buffer.getFilePath()).length());
        buffer.writeValuesInts(range(20, 21));
        assertArrayEquals(range(12, 21), buffer.toContinuousBlockInts());
        buffer.closeFileChannel();
    }

    // The record count is the values written, up to one window.
    @Test
    void numberRecordsCountsUpToWindow() throws IOException {
        FileCircularBuffer buffer = open("cb_count");
        assertEquals(0, buffer.numberRecords());
        buffer.writeValuesInts(range(1, 12));
        assertEquals(10, buffer.numberRecords());
        buffer.closeFileChannel();
    }

    // A second read counts the room to the window end from where the first read ended, and wraps
    // there.
    @Test
    void consecutiveReadsWrapAtWindowEnd() throws IOException {
        FileCircularBuffer buffer = open("cb_reads");
        buffer.writeValuesInts(range(1, 10));
        int[] read = new int[6];
        buffer.readValuesInts(read);
        assertArrayEquals(range(1, 6), read);
        assertEquals(24, buffer.readValuesInts(read));
        assertArrayEquals(new int[]{7, 8, 9, 10, 1, 2}, read);
        buffer.closeFileChannel();
    }
}
