/*
 * Tests the package's other sparse stores and tools, each against files in a JUnit temporary
 * directory. These cover a store split into an index file and a value file, and a tool that shifts
 * a sparse file's indices. They also cover a shared storage that builds file-position intervals on
 * a background thread, and two bounded caches of recent pairs. Small helpers open stores, pack
 * ints into byte buffers, build pair lists and write or read sparse files, reusing the pair reader
 * from CombinedSparseFilesTest. The storage test resets the shared instance in a finally block so
 * that its state does not reach other tests.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.StorageType;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;

import javafx.beans.property.SimpleDoubleProperty;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SparseStoresTest {

    static final int NAV = NoValueAvailable.intNoValueAvailable();

    @TempDir
    Path dir;

    /**
     * Indices go to name.idx and values to name.val. Open is asserted, so tests start on an open
     * store.
     */
    private SparseIndexValueFile twoFileStore(String name) {
        SparseIndexValueFile store = new SparseIndexValueFile(new SparseFile(dir.resolve(name + ".idx").toFile()),
                new SparseFile(dir.resolve(name + ".val").toFile()), DataType.INT);
        assertTrue(store.open());
        return store;
    }

    /**
     * Packs the ints in ByteBuffer's default big-endian order. The int view has its own position,
     * so the returned buffer stays at position 0 with all values readable.
     */
    private static ByteBuffer ints(int... values) {
        ByteBuffer bb = ByteBuffer.allocate(values.length * 4);
        bb.asIntBuffer().put(values);
        return bb;
    }

    /**
     * Reads the arguments two at a time as index then value, so it expects an even count. The
     * value is cast to int so the pairs compare equal to those read from INT stores.
     */
    private static List<IndexValuePair> pairs(long... indexValue) {
        List<IndexValuePair> list = new ArrayList<>();
        for (int i = 0; i < indexValue.length; i += 2) {
            list.add(new IndexValuePair(indexValue[i], (int) indexValue[i + 1]));
        }
        return list;
    }

    // The two-file store keeps only changes and reads pairs and ranges back.
    @Test
    void twoFileStoreAddsAndReadsBack() throws IOException {
        SparseIndexValueFile store = twoFileStore("store");
        // Trace over 10..17: 5, 7 and NAV at 10, 12 and 13 are stored, 9 at 15 and 4 at 17 are
        // stored, and the repeats at 11, 14 and 16 are dropped, giving five pairs.
        assertTrue(store.addValue(10, 5));
        assertTrue(store.addValue(11, 5));
        assertTrue(store.addValue(12, 7));
        assertTrue(store.addValue(13, NAV));
        assertTrue(store.addValues(14, new int[]{NAV, 9, 9, 4}));

        assertEquals(5, store.numberValues());
        assertEquals(new IndexValuePair(15, 9), store.getIndexValue(15));
        assertEquals(new IndexValuePair(13, NAV), store.getIndexValue(13));
        assertNull(store.getIndexValue(14));
        assertNull(store.getIndexValue(18));
        assertEquals(new IndexValuePair(10, 5), store.getFirstIndexValue());
        assertEquals(new IndexValuePair(17, 4), store.getLastIndexValue());

        // With true, the range 11..16 gets a pair at each end holding the value there: 11 carries
        // 5 held from 10, and 16 carries 9 held from 15. With false, only stored pairs inside the
        // range come back.
        assertEquals(pairs(11, 5, 12, 7, 13, NAV, 15, 9, 16, 9), store.getIndexValues(11, 16, true));
        assertEquals(pairs(12, 7, 13, NAV, 15, 9), store.getIndexValues(11, 16, false));
        // The range 10..17 spans the whole store, so it returns all five stored pairs.
        assertEquals(pairs(10, 5, 12, 7, 13, NAV, 15, 9, 17, 4), store.getSparseArray(10, 17, false).getIndexValuePairs());
        assertTrue(store.close());
    }

    // Values added from a buffer after earlier adds are stored at the indices that follow them.
    @Test
    void bufferAddsContinueAfterEarlierAdds() throws IOException {
        SparseIndexValueFile store = twoFileStore("buffers");
        // After 5 at 100, each buffer continues from the next index: 5 and 7 go to 101 and 102,
        // the three 7s to 103..105, and 9 to 106. Only the changes at 100, 102 and 106 remain.
        assertTrue(store.addNewValue(100, 5));
        assertTrue(store.addValues(ints(5, 7)));
        assertTrue(store.addValues(ints(7, 7, 7)));
        assertTrue(store.addValues(ints(9)));
        assertEquals(pairs(100, 5, 102, 7, 106, 9), store.getIndexValues(100, 106, false));
        store.close();
    }

    // A buffer added to a new store keeps its first value, and applies the value tolerance.
    @Test
    void bufferAddsOnNewStoreKeepFirstValueAndTolerance() throws IOException {
        SparseIndexValueFile store = twoFileStore("first");
        // On a new store the first 0 is stored even though nothing precedes it. The repeats at 1
        // and 3 are dropped, and 5 at 2 is stored.
        assertTrue(store.addValues(ints(0, 0, 5, 5)));
        assertEquals(pairs(0, 0, 2, 5), store.getIndexValues(0, 3, false));
        store.close();

        SparseIndexValueFile doubles = new SparseIndexValueFile(new SparseFile(dir.resolve("tol.idx").toFile()),
                new SparseFile(dir.resolve("tol.val").toFile()), DataType.DOUBLE);
        assertTrue(doubles.open());
        // With tolerance 1.0, 10.5 at index 1 is within 1 of 10 and is dropped, while 20 differs
        // by 10 and is stored. Doubles take eight bytes each, hence 3 * 8.
        doubles.setValueTolerance(1.0);
        ByteBuffer bb = ByteBuffer.allocate(3 * 8);
        bb.asDoubleBuffer().put(new double[]{10, 10.5, 20});
        assertTrue(doubles.addValues(bb));
        assertEquals(List.of(new IndexValuePair(0, 10.0), new IndexValuePair(2, 20.0)), doubles.getIndexValues(0, 2, false));
        doubles.close();
    }

    // On an empty store the index search finds no pair.
    @Test
    void emptyTwoFileStoreHasNoPairs() throws IOException {
        SparseIndexValueFile store = twoFileStore("empty");
        assertTrue(store.isEmpty());
        assertNull(store.getIndexValue(0));
        assertNull(store.getFirstIndexValue());
        assertNull(store.getLastIndexValue());
        store.close();
    }

    /**
     * Writes the given pairs with the generator and asserts success before handing back the file.
     */
    private File sparseFileOf(String name, List<IndexValuePair> pairs) {
        File file = dir.resolve(name).toFile();
        assertTrue(new SparseFileGenerator(file, DataType.INT).generate(pairs));
        return file;
    }

    /**
     * Opens the file, drains it with the shared reader, and closes it before returning the pairs.
     */
    private static List<IndexValuePair> read(File file) {
        SparseFile sparseFile = new SparseFile(file);
        assertTrue(sparseFile.open());
        List<IndexValuePair> pairs = CombinedSparseFilesTest.allPairs(sparseFile, DataType.INT);
        sparseFile.close();
        return pairs;
    }

    // 500 pairs over several read chunks shifted right and left, with progress; pairs shifted
    // before index 0 collapse into one pair at 0 holding the latest value, and later chunks stay.
    @Test
    void sparseFileShiftsLeftAndRight() throws IOException {
        List<IndexValuePair> src = new ArrayList<>();
        // Pairs sit at even indices 0..998, with the marker at every seventh i, so a shift must
        // carry markers through unchanged.
        IntStream.range(0, 500).forEach(i -> src.add(new IndexValuePair(2L * i, i % 7 == 0 ? NAV : i)));
        File srcFile = sparseFileOf("src", src);
        File dstFile = dir.resolve("dst").toFile();
        // The destination is filled with 50000 bytes beforehand, so the shift must replace that
        // content rather than write over its start.
        Files.write(dstFile.toPath(), new byte[50000]);

        SimpleDoubleProperty progress = new SimpleDoubleProperty(-1);
        // The asserts expect indices to move by 10, which is the offset 10000 divided by the 1000
        // passed before it.
        OffsetSparseFile right = new OffsetSparseFile(srcFile, dstFile, DataType.INT, 1000, 10000);
        right.setProgressState(progress);
        assertTrue(right.offset());
        List<IndexValuePair> shifted = read(dstFile);
        assertEquals(500, shifted.size());
        for (int i = 0; i < 500; i++) {
            assertEquals(new IndexValuePair(2L * i + 10, src.get(i).getValue()), shifted.get(i));
        }
        // Progress starts at the -1 set here and reads 1.0 once the run completes.
        assertEquals(1.0, progress.get());

        // An offset of -10000 moves indices down by 10: source index 2i lands at 2i-10, so the
        // pairs for i = 0..5 reach 0 or below.
        assertTrue(new OffsetSparseFile(srcFile, dstFile, DataType.INT, 1000, -10000).offset());
        shifted = read(dstFile);
        // source indices 0..10 all land at 0, keeping the value of index 10
        assertEquals(495, shifted.size());
        // 495 is 500 minus the five pairs merged into index 0. Shifted entry i maps back to source
        // i+5, and 5 is the value at source index 10.
        assertEquals(new IndexValuePair(0, 5), shifted.getFirst());
        for (int i = 1; i < 495; i++) {
            assertEquals(new IndexValuePair(2L * (i + 5) - 10, src.get(i + 5).getValue()), shifted.get(i));
        }
    }

    // A left shift past a whole reader chunk (170 int pairs): index 0 holds the value at the shift
    // point, and the pairs after it stay.
    @Test
    void sparseFileLeftShiftPastAChunk() throws IOException {
        List<IndexValuePair> src = new ArrayList<>();
        // 400 consecutive indices carrying values 601..1000.
        IntStream.range(0, 400).forEach(i -> src.add(new IndexValuePair(i, 601 + i)));
        File dstFile = dir.resolve("dst_far").toFile();
        // An offset of -300000 moves indices down by 300. Sources 0..300 collapse to 0 with the
        // value 901 of source 300, and 301..399 become 1..99, giving 100 pairs.
        assertTrue(new OffsetSparseFile(sparseFileOf("src_far", src), dstFile, DataType.INT, 1000, -300000).offset());
        List<IndexValuePair> shifted = read(dstFile);
        assertEquals(new IndexValuePair(0, 901), shifted.getFirst());
        assertEquals(100, shifted.size());
        assertEquals(new IndexValuePair(99, 1000), shifted.getLast());
    }

    // The recording index is built in the background for the sparse files of a recording and
    // gives start file positions per interval; queries through it read the right pairs.
    @Test
    void recordingIndexGivesStartPositions() throws Exception {
        File sparse = sparseFileOf("rec_sparse", pairs(0, 1, 5000, 2, 9999, 3, 15000, 4, 25000, 5, 25010, 6));
        File dense = dir.resolve("rec_dense").toFile();
        // getInstance gives shared state, so initialise is called again in finally to clear the
        // intervals for other tests.
        SparseDataStorage storage = SparseDataStorage.getInstance();
        try {
            storage.initialise();
            // Only the sparse entry gets intervals; the dense one is skipped, hence a size of 1.
            storage.populateIntervals(dir.toFile(), 1.0, List.of(
                    new FileProperties(sparse, DataType.INT, StorageType.SPARSE, false),
                    new FileProperties(dense, DataType.INT, StorageType.DENSE, false)));
            // Intervals are built in the background. Polling every 10 ms with a 10 s deadline
            // bounds the wait, and the assert that follows fails if building never finishes.
            long deadline = System.currentTimeMillis() + 10000;
            while (!storage.getIsInitialised() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            assertTrue(storage.getIsInitialised());
            assertEquals(1, storage.size());
            assertFalse(storage.isIntervals(dense.getAbsolutePath()));

            IndexFilePositionIntervals intervals = storage.getIntervals(sparse.getAbsolutePath());
            assertEquals(3, intervals.size());
            assertEquals(0, intervals.getStartIndexFP(5000));
            // The positions fit 12 bytes per stored pair: (15000,4) is the fourth pair at 3 × 12 =
            // 36, and (25000,5) is the fifth at 4 × 12 = 48.
            assertEquals(36, intervals.getStartIndexFP(15000));
            assertEquals(48, intervals.getStartIndexFP(25005));
            // a gap before the first pair of an interval falls back to the start of the file
            assertEquals(0, intervals.getStartIndexFP(12000));
            // beyond the last interval: not found
            assertEquals(-1, intervals.getStartIndexFP(40000));

            CombinedSparseIndexValueFile file = new CombinedSparseIndexValueFile(new SparseFile(sparse), DataType.INT, false);
            assertTrue(file.open());
            SparseArray range = file.getIndexValues(25000, 25010);
            assertEquals(pairs(25000, 5, 25010, 6), range.getIndexValuePairs());
            // The left neighbour of 25000..25010 is the pair just before it, (15000,4).
            assertEquals(new IndexValuePair(15000, 4), range.getLeftMostIndexValuePair());
            file.close();
        } finally {
            storage.initialise();
        }
    }

    // The recent-values list and queue serve ranges wholly inside what they hold, and keep
    // only the newest pairs once read past their limit.
    @Test
    void recentValuesCacheServesAndTrims() {
        RecentSparseValuesList list = new RecentSparseValuesList(DataType.INT);
        RecentSparseValuesQueue queue = new RecentSparseValuesQueue(DataType.INT);
        // Both caches are capped at four pairs yet keep all six after the adds, so trimming
        // happens on reads, not on adds.
        list.setMaxNumberElements(4);
        queue.setMaxNumberElements(4);
        assertTrue(list.getSparseArray(0, 10).isEmpty());
        assertTrue(queue.getSparseArray(0, 10).isEmpty());

        SparseArray first = new SparseArray(pairs(10, 1, 12, NAV, 13, 1), DataType.INT);
        SparseArray second = new SparseArray(pairs(15, 2, 18, 2, 20, 3), DataType.INT);
        list.addSparseArray(first);
        list.addSparseArray(second);
        queue.addSparseArray(first);
        queue.addSparseArray(second);
        assertEquals(10, list.getHeadIndex());
        // The list reports its first stored index, 10, and the queue its last, 20.
        assertEquals(20, queue.getTailIndex());

        // partly outside: empty
        assertTrue(list.getSparseArray(5, 12).isEmpty());
        assertTrue(queue.getSparseArray(18, 25).isEmpty());

        // a read trims to the newest 4 pairs, so the head moves on to 13
        assertEquals(pairs(12, NAV, 13, 1, 15, 2), list.getSparseArray(11, 16).getIndexValuePairs());
        assertEquals(pairs(12, NAV, 13, 1, 15, 2), queue.getSparseArray(11, 16).getIndexValuePairs());
        assertEquals(13, list.getHeadIndex());
        assertEquals(13, queue.getHeadIndex());
        assertEquals(4, list.size());
        assertEquals(4, queue.size());
        // After the trim, 11..16 starts before the new head 13, so the list gives nothing. The
        // queue still serves 13..20, which lies exactly within its four pairs.
        assertTrue(list.getSparseArray(11, 16).isEmpty());
        assertEquals(pairs(13, 1, 15, 2, 18, 2, 20, 3), queue.getSparseArray(13, 20).getIndexValuePairs());
    }
}
