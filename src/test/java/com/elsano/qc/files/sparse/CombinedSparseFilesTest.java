/*
 * Exercises the single-file sparse store from generation to read-back. A generator writes
 * index/value pairs into a JUnit temporary directory, and the store opens that file. The tests
 * then query single pairs and ranges, expand ranges into dense arrays, append values and drain the
 * file chunk by chunk. The sample and allPairs helpers are shared by several tests, and allPairs
 * is also called from SparseStoresTest. The reader test closes its store before reading so that
 * the read fails.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.arrays.IntermediateValueType;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.DoubleMinMax;
import com.elsano.qc.utils.pairs.IndexValuePair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CombinedSparseFilesTest {

    /**
     * Markers come from the library rather than literals, so assertions hold whatever values the
     * integer and double no-value markers take.
     */
    static final int NAV = NoValueAvailable.intNoValueAvailable();
    static final double DNAV = NoValueAvailable.doubleNoValueAvailable();
    /**
     * Aliases for the two expansion modes. As the sample shows, VALUE holds the last stored value
     * across a gap, and INTERPOLATED draws a line between neighbouring pairs.
     */
    static final IntermediateValueType VALUE = IntermediateValueType.VALUE;
    static final IntermediateValueType INTERPOLATED = IntermediateValueType.INTERPOLATED;

    /**
     * JUnit injects a fresh directory for each test and removes it afterwards, so tests can reuse
     * file names without seeing each other's files.
     */
    @TempDir
    Path dir;

    /** The sample of SparseFileGenerator.generateIntDataFile: (0,0) (1,3) (2,6) (3,nav) (5,8) (7,9) (8,10). */
    private CombinedSparseIndexValueFile sample() {
        // The generator must report success before the store opens. Open is asserted too, so no
        // test runs against an unopened store.
        File file = dir.resolve("sparse_int").toFile();
        assertTrue(new SparseFileGenerator(file, DataType.INT).generateIntDataFile());
        CombinedSparseIndexValueFile combined = new CombinedSparseIndexValueFile(new SparseFile(file), DataType.INT, false);
        assertTrue(combined.open());
        return combined;
    }

    /**
     * Drains a new reader chunk by chunk, appending the pairs of each chunk in file order. The
     * reader reads through the given SparseFile, so the caller must have it open, as the
     * failed-read test shows.
     */
    static List<IndexValuePair> allPairs(SparseFile sparseFile, DataType type) {
        List<IndexValuePair> pairs = new ArrayList<>();
        CombinedSparseFileReader reader = new CombinedSparseFileReader(sparseFile, type);
        // hasNext turns false when the pairs run out and also after a failed read, so this loop
        // ends in both cases.
        while (reader.hasNext()) {
            pairs.addAll(reader.next().getIndexValuePairs());
        }
        return pairs;
    }

    // The generated sample read back as pairs, queried, expanded to dense values (VALUE and
    // INTERPOLATED, no-value marker kept, not interpolated through), min/max, CSV and properties.
    @Test
    void combinedSparseFileQueriesAndExpands() throws IOException {
        CombinedSparseIndexValueFile file = sample();
        // Seven stored pairs, the no-value pair at index 3 included; indices 4 and 6 hold no pair
        // of their own.
        assertEquals(7, file.numberValues());
        assertEquals(new IndexValuePair(5, 8), file.getIndexValue(5));
        assertEquals(new IndexValuePair(3, NAV), file.getIndexValue(3));
        // getIndexValue matches stored indices only. Index 4 lies in a gap and 9 lies past the
        // last pair, so both give null rather than a held value.
        assertNull(file.getIndexValue(4));
        assertNull(file.getIndexValue(9));
        assertEquals(new IndexValuePair(8, 10), file.lastIndexValue());
        assertEquals(7, allPairs(file.getIndexValueFile(), DataType.INT).size());

        // Inclusive range 0..8 gives nine slots. In VALUE, index 4 holds the marker from (3,nav)
        // and 6 holds 8 from (5,8). In INTERPOLATED, 6 becomes (8+9)/2 = 8.5.
        assertArrayEquals(new double[]{0, 3, 6, DNAV, DNAV, 8, 8, 9, 10}, file.getDenseValuesAsDoubles(0, 8, VALUE));
        assertArrayEquals(new double[]{0, 3, 6, DNAV, DNAV, 8, 8.5, 9, 10}, file.getDenseValuesAsDoubles(0, 8, INTERPOLATED));
        assertArrayEquals(new double[]{6, DNAV, DNAV, 8, 8}, file.getDenseValuesAsDoubles(2, 6, VALUE));
        // ranges at the file's ends
        assertArrayEquals(new double[]{0, 0, 0, 3}, file.getDenseValuesAsDoubles(-2, 1, VALUE));
        assertArrayEquals(new double[]{8, 9, 10, 10, 10}, file.getDenseValuesAsDoubles(6, 10, VALUE));
        // A range wholly past the last index 8 gets 10 in all three slots.
        assertArrayEquals(new double[]{10, 10, 10}, file.getDenseValuesAsDoubles(20, 22, VALUE));

        // Nine ints of four bytes each. The returned 36 is the number of bytes written, and the
        // int form carries NAV where the double form carries DNAV.
        ByteBuffer buffer = ByteBuffer.allocate(9 * 4);
        assertEquals(36, file.getDenseValuesAsBuffer(0, 8, VALUE, buffer));
        int[] ints = new int[9];
        buffer.asIntBuffer().get(ints);
        assertArrayEquals(new int[]{0, 3, 6, NAV, NAV, 8, 8, 9, 10}, ints);

        DoubleMinMax minMax = file.minMaxValues();
        assertEquals(0.0, minMax.getMin());
        assertEquals(10.0, minMax.getMax());

        File csv = dir.resolve("out.csv").toFile();
        // A header line, then one line per stored pair in index order, with the no-value marker
        // written as its raw integer.
        file.toCSV(csv);
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(List.of("index,value", "0,0", "1,3", "2,6", "3," + NAV, "5,8", "7,9", "8,10"), lines);
        file.close();

        // The properties are analysed from the file on disk after the store is closed.
        SparseFileProperties properties = new SparseFileProperties(file.getIndexValueFile().getFile(), DataType.INT);
        assertTrue(properties.analyse());
        assertEquals(7, properties.getFileProperties().numberValues);
        assertEquals(0.0, properties.getFileProperties().minMax.getMin());
        assertEquals(10.0, properties.getFileProperties().minMax.getMax());
        // The expected figure is the two indices without a stored pair (4 and 6) out of the nine
        // in 0..8, as a percentage. It is compared within 1e-9 because 22.22… is not exact in
        // binary.
        assertEquals(100.0 * 2 / 9, properties.getFileProperties().sparsenessPercentage, 1e-9);
    }

    // Writing: only changes are stored, including the no-value marker, and read back.
    @Test
    void combinedSparseFileStoresOnlyChanges() throws IOException {
        // No file exists at this path before open, yet open succeeds and the store starts empty.
        SparseFile sparseFile = new SparseFile(dir.resolve("added").toFile());
        CombinedSparseIndexValueFile file = new CombinedSparseIndexValueFile(sparseFile, DataType.INT, false);
        assertTrue(file.open());
        assertTrue(file.isEmpty());
        // Trace: 5 at 0 is stored, 5 again at 1 repeats and is dropped, then 7 at 2 and NAV at 3
        // are changes and are stored.
        assertTrue(file.addValue(0, 5));
        assertTrue(file.addValue(1, 5));
        assertTrue(file.addValue(2, 7));
        assertTrue(file.addValue(3, NAV));
        // The array starts at index 4. NAV there repeats the previous value and is dropped; 9 at 5
        // is stored, 9 at 6 is dropped and 4 at 7 is stored.
        assertTrue(file.addValues(4, new int[]{NAV, 9, 9, 4}));
        assertEquals(List.of(new IndexValuePair(0, 5), new IndexValuePair(2, 7), new IndexValuePair(3, NAV),
                new IndexValuePair(5, 9), new IndexValuePair(7, 4)), allPairs(sparseFile, DataType.INT));
        assertEquals(new IndexValuePair(5, 9), file.getIndexValue(5));
        // Dropped indices read back held values: 1 gives 5, 4 gives the held marker and 6 gives 9.
        assertArrayEquals(new double[]{5, 5, 7, DNAV, DNAV, 9, 9, 4}, file.getDenseValuesAsDoubles(0, 7, VALUE));
        file.close();
    }

    // On an empty file the search finds no pair.
    @Test
    void emptyFileHasNoPairs() throws IOException {
        CombinedSparseIndexValueFile file = new CombinedSparseIndexValueFile(
                new SparseFile(dir.resolve("empty").toFile()), DataType.INT, false);
        assertTrue(file.open());
        assertNull(file.getIndexValue(0));
        assertNull(file.firstIndexValue());
        // With no pair to hold from, both slots are the double no-value marker.
        assertArrayEquals(new double[]{DNAV, DNAV}, file.getDenseValuesAsDoubles(0, 1, VALUE));
        // An empty file reports 0 as its max.
        assertEquals(0.0, file.minMaxValues().getMax());
        // A new reader on an empty file has nothing to read from the start.
        assertFalse(new CombinedSparseFileReader(file.getIndexValueFile(), DataType.INT).hasNext());
        file.close();
    }

    // The right neighbour of a range holding the last pair is the current one.
    @Test
    void rightNeighbourAtLastPairIsThatPair() throws IOException {
        CombinedSparseIndexValueFile file = sample();
        // The range 6..12 returns stored pairs 7 and 8, plus (5,8), the nearest pair before the
        // range, as its left neighbour.
        SparseArray range = file.getIndexValues(6, 12);
        assertEquals(List.of(new IndexValuePair(7, 9), new IndexValuePair(8, 10)), range.getIndexValuePairs());
        assertEquals(new IndexValuePair(5, 8), range.getLeftMostIndexValuePair());
        assertEquals(new IndexValuePair(8, 10), range.getRightMostIndexValuePair());
        // inside the file the right neighbour is the next pair
        assertEquals(new IndexValuePair(5, 8), file.getIndexValues(2, 4).getRightMostIndexValuePair());
        file.close();
    }

    // With no pair inside the window the end pair stands in for a missing outer neighbour, so an
    // index reads back the same wherever the window starts.
    @Test
    void windowWithNoPairTakesEndPair() throws IOException {
        // Three pairs ten indices apart, so windows can lie wholly before, inside or after them.
        File ends = dir.resolve("ends").toFile();
        assertTrue(new SparseFileGenerator(ends, DataType.INT).generate(List.of(new IndexValuePair(10, 7),
                new IndexValuePair(20, 2), new IndexValuePair(30, 4))));
        CombinedSparseIndexValueFile file = new CombinedSparseIndexValueFile(new SparseFile(ends), DataType.INT, false);
        assertTrue(file.open());
        double[] fours = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        // Slots 6..15 of the window 25..40 are indices 31..40, after (30,4). The window 31..40
        // holds no pair, and both must read 4.
        assertArrayEquals(fours, Arrays.copyOfRange(file.getDenseValuesAsDoubles(25, 40, INTERPOLATED), 6, 16));
        assertArrayEquals(fours, file.getDenseValuesAsDoubles(31, 40, INTERPOLATED));
        // Slots 0..3 of the window 5..15 are indices 5..8, before (10,7). The window 5..8 has no
        // pair and must give the same 7s.
        assertArrayEquals(new double[]{7, 7, 7, 7}, Arrays.copyOfRange(file.getDenseValuesAsDoubles(5, 15, VALUE), 0, 4));
        assertArrayEquals(new double[]{7, 7, 7, 7}, file.getDenseValuesAsDoubles(5, 8, VALUE));
        file.close();
    }

    // After an append through an instance opened on a file with pairs, ranges before the first
    // appended index still give their pairs.
    @Test
    void appendKeepsEarlierPairsInRange() throws IOException {
        CombinedSparseIndexValueFile file = sample();
        // Index 20 lies past the sample's last index 8, so this append extends the file.
        assertTrue(file.addValue(20, 11));
        assertEquals(List.of(new IndexValuePair(1, 3), new IndexValuePair(2, 6)), file.getIndexValues(1, 2).getIndexValuePairs());
        file.close();
    }

    // A range wholly outside the pairs appended through an instance gives the end pair's value,
    // as a reopened file does.
    @Test
    void rangeOutsideAppendedPairsTakesEndPair() throws IOException {
        CombinedSparseIndexValueFile file = new CombinedSparseIndexValueFile(
                new SparseFile(dir.resolve("appended").toFile()), DataType.INT, false);
        assertTrue(file.open());
        // Nothing lies before 10 or after 20: the range 5..6 takes the first value 3, and 25..26
        // takes the last value 5.
        assertTrue(file.addValue(10, 3));
        assertTrue(file.addValue(20, 5));
        assertArrayEquals(new double[]{3, 3}, file.getDenseValuesAsDoubles(5, 6, VALUE));
        assertArrayEquals(new double[]{5, 5}, file.getDenseValuesAsDoubles(25, 26, VALUE));
        file.close();
    }

    // Generating over a longer file leaves none of its old pairs behind the new ones.
    @Test
    void generatorReplacesLongerFile() throws IOException {
        File file = dir.resolve("regen").toFile();
        // The first run writes seven pairs. The second writes one and must leave nothing of the
        // longer file after it.
        assertTrue(new SparseFileGenerator(file, DataType.INT).generateIntDataFile());
        assertTrue(new SparseFileGenerator(file, DataType.INT).generate(List.of(new IndexValuePair(4, 1))));
        SparseFile sparseFile = new SparseFile(file);
        assertTrue(sparseFile.open());
        assertEquals(List.of(new IndexValuePair(4, 1)), allPairs(sparseFile, DataType.INT));
        sparseFile.close();
    }

    // A failed read sets hasNext false, so a reading loop ends.
    @Test
    void failedReadEndsReader() throws IOException {
        CombinedSparseIndexValueFile file = sample();
        // The reader is built while the store is open. Closing the store first makes the reader's
        // first next fail and return an empty chunk.
        CombinedSparseFileReader reader = new CombinedSparseFileReader(file.getIndexValueFile(), DataType.INT);
        file.close();
        assertTrue(reader.next().isEmpty());
        assertFalse(reader.hasNext());
    }

    // Dense slots of indices past the int range map back to their own sparse indices, in gaps
    // held and interpolated.
    @Test
    void denseArrayOfIndicesPastIntRange() {
        // 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so an int cast of these indices
        // would wrap.
        long t = 3_000_000_000L;
        // Fully qualified names select this package's SparseArray and IntermediateValueType, which
        // share simple names with the imported utility classes.
        com.elsano.qc.files.sparse.SparseArray sparse = new com.elsano.qc.files.sparse.SparseArray(List.of(
                new IndexValuePair(t, 1), new IndexValuePair(t + 2, 2), new IndexValuePair(t + 4, 3)), DataType.INT);
        EquivalentDenseArray dense = new EquivalentDenseArray(sparse, com.elsano.qc.files.sparse.IntermediateValueType.VALUE);
        dense.convert();
        // Five slots for t..t+4: VALUE holds 1 at t+1 and 2 at t+3.
        assertArrayEquals(new double[]{1, 1, 2, 2, 3}, dense.getDenseArray());
        dense = new EquivalentDenseArray(sparse, com.elsano.qc.files.sparse.IntermediateValueType.INTERPOLATED);
        dense.convert();
        // Interpolation gives midpoints: (1+2)/2 = 1.5 at t+1 and (2+3)/2 = 2.5 at t+3.
        assertArrayEquals(new double[]{1, 1.5, 2, 2.5, 3}, dense.getDenseArray());
    }
}
