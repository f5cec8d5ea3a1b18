/*
 * Exercises the dense file classes on temporary files. A dense file is one fixed-size value per
 * record, so the 10-value INT sample takes 40 bytes, stored as big-endian ints. DenseFileGenerator
 * writes the file. DenseFileReader streams it in DenseArray chunks, DenseFileSingleValueReader
 * seeks single records, and DenseFileProperties analyses it. The converter turns it into sparse
 * index-value pairs that the sparse readers read back, and OffsetDenseFile shifts it by whole
 * records. Missing samples are the NoValueAvailable markers.
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.files.sparse.CombinedSparseFileReader;
import com.elsano.qc.files.sparse.CombinedSparseIndexValueFile;
import com.elsano.qc.files.sparse.SparseFile;
import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Range;
import com.elsano.qc.utils.arrays.DenseArray;
import com.elsano.qc.utils.arrays.IntermediateValueType;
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
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test makes its own files, so the tests share no file state.
 */
class DenseFilesTest {

    /**
     * The int and double no-value markers differ, and the conversion tests check that one becomes
     * the other.
     */
    static final int NAV = NoValueAvailable.intNoValueAvailable();
    static final double DNAV = NoValueAvailable.doubleNoValueAvailable();
    // the sample file of DenseFileGenerator.generateIntDataFile
    static final int[] SAMPLE = {0, 3, 6, NAV, NAV, 8, 8, 9, 10, 10};

    /**
     * JUnit makes a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Writes the SAMPLE file fresh each time, and the assertion stops the test if generation
     * fails.
     */
    private File sampleFile() {
        File file = dir.resolve("dense_int").toFile();
        assertTrue(new DenseFileGenerator(file, DataType.INT).generateIntDataFile());
        return file;
    }

    /**
     * Drains the reader into one array, so the chunk sizes don't affect the comparison.
     */
    private static int[] readAll(DenseFileReader reader) {
        List<Integer> values = new ArrayList<>();
        while (reader.hasNext()) {
            DenseArray denseArray = reader.next();
            Arrays.stream(denseArray.getIntArray()).forEach(values::add);
        }
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Reads the raw bytes as big-endian ints without the reader classes. Any trailing bytes short
     * of 4 are dropped by the division.
     */
    private static int[] readInts(File file) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        int[] values = new int[bb.capacity() / 4];
        bb.asIntBuffer().get(values);
        return values;
    }

    // Generate a dense file, read it in chunks, by range, by single record, and analyse it.
    @Test
    void denseFileWritesAndReadsBack() {
        File file = sampleFile();
        // 10 ints at 4 bytes each.
        assertEquals(40, file.length());

        DenseFileReader reader = new DenseFileReader(file, DataType.INT);
        assertTrue(reader.open());
        assertArrayEquals(SAMPLE, readAll(reader));
        assertTrue(reader.close());

        // Range(2, 6) is inclusive: five records, and the chunk's start index is 2, not 0.
        DenseFileReader rangeReader = new DenseFileReader(file, DataType.INT, false, new Range(2, 6));
        assertTrue(rangeReader.open());
        DenseArray first = rangeReader.next();
        assertEquals(2, first.getStartIndex());
        assertArrayEquals(new int[]{6, NAV, NAV, 8, 8}, first.getIntArray());
        rangeReader.close();

        DenseFileSingleValueReader single = new DenseFileSingleValueReader(file, DataType.INT);
        assertTrue(single.open());
        // Values come back as doubles; record 7 of SAMPLE is 9, and a no-value int comes back as
        // the double marker.
        assertEquals(9.0, single.valueAtRecordNumber(7));
        assertEquals(DNAV, single.valueAtRecordNumber(3));
        assertEquals(0.0, single.valueAtRecordNumber(0));
        // past the end: no value
        assertEquals(DNAV, single.valueAtRecordNumber(10));
        assertTrue(single.close());
        // close also clears isOpen.
        assertFalse(single.isOpen());

        DenseFileProperties properties = new DenseFileProperties(file, DataType.INT);
        assertTrue(properties.analyse());
        // numberValues counts all 10 records, markers included, while a min of 0 shows that the
        // markers are not taken as values.
        assertEquals(10, properties.getFileProperties().numberValues);
        assertEquals(0.0, properties.getFileProperties().minMax.getMin());
        assertEquals(10.0, properties.getFileProperties().minMax.getMax());
        assertFalse(properties.getFileProperties().containsNonIntegerValues);
        // 7 changes in 10 values
        assertEquals(30.0, properties.getFileProperties().sparsenessPercentage, 1e-9);
    }

    // The buffered single-value reader across buffer blocks, forwards and backwards.
    @Test
    void singleValueReaderSeeksAcrossBufferBlocks() {
        File file = dir.resolve("big_double").toFile();
        // 5000 doubles at i*0.5 are exact in binary, so the readback can be compared without a
        // tolerance.
        double[] values = IntStream.range(0, 5000).mapToDouble(i -> i * 0.5).toArray();
        assertTrue(new DenseFileGenerator(file, DataType.DOUBLE).generate(values));

        DenseFileSingleValueReader reader = new DenseFileSingleValueReader(file, DataType.DOUBLE);
        assertTrue(reader.open());
        // The order jumps from the last record to the first and then steps by single records
        // forward and back, so each read must reposition from wherever the previous one left off.
        for (long rec : new long[]{4999, 0, 1023, 1024, 1025, 3000, 2999, 4998}) {
            assertEquals(rec * 0.5, reader.valueAtRecordNumber(rec), "record " + rec);
        }
        reader.close();
    }

    // The end position counts from the initial position, so a later start gives its values.
    @Test
    void readerStartsAtInitialValuesIndex() {
        File file = sampleFile();
        DenseFileReader reader = new DenseFileReader(file, DataType.INT);
        assertTrue(reader.open());
        // Starting at record 5 leaves SAMPLE's last five values.
        assertTrue(reader.setInitialValuesIndex(5));
        assertArrayEquals(new int[]{8, 8, 9, 10, 10}, readAll(reader));
        // at or past the end of the file is rejected
        assertFalse(reader.setInitialValuesIndex(10));
        assertFalse(reader.setInitialValuesIndex(-1));
        reader.close();

        // The file does not exist yet; open creates it empty, so hasNext is false at once.
        File empty = dir.resolve("empty").toFile();
        DenseFileReader emptyReader = new DenseFileReader(empty, DataType.INT);
        assertTrue(emptyReader.open());
        assertTrue(empty.exists());
        assertFalse(emptyReader.hasNext());
        emptyReader.close();
    }

    /**
     * Collects every pair across the sparse reader's chunks and closes the file before returning.
     */
    private static List<IndexValuePair> sparsePairs(File sparse) {
        SparseFile sparseFile = new SparseFile(sparse);
        assertTrue(sparseFile.open());
        List<IndexValuePair> pairs = new ArrayList<>();
        CombinedSparseFileReader reader = new CombinedSparseFileReader(sparseFile, DataType.INT);
        while (reader.hasNext()) {
            pairs.addAll(reader.next().getIndexValuePairs());
        }
        sparseFile.close();
        return pairs;
    }

    // A dense file converted to a sparse file, whole and by range; a destination that exists.
    @Test
    void denseFileConvertsToSparseFile() {
        File src = sampleFile();
        File dst = dir.resolve("sparse_all").toFile();
        DenseFileToSparseFileConverter converter =
                new DenseFileToSparseFileConverter(src, dst, DataType.INT, DataType.INT, true, null);
        assertTrue(converter.convert());
        assertEquals("OK", converter.getErrorMsg());
        // Only changes give pairs: the runs of NAV at 3-4, 8 at 5-6 and 10 at 8-9 each give one
        // pair at their first index, so 10 values become 7 pairs.
        assertEquals(List.of(new IndexValuePair(0, 0), new IndexValuePair(1, 3), new IndexValuePair(2, 6),
                new IndexValuePair(3, NAV), new IndexValuePair(5, 8), new IndexValuePair(7, 9),
                new IndexValuePair(8, 10)), sparsePairs(dst));

        File dstRange = dir.resolve("sparse_range").toFile();
        assertTrue(new DenseFileToSparseFileConverter(src, dstRange, DataType.INT, DataType.INT, false,
                new Range(2, 7)).convert());
        // Pairs keep their file indices, not indices counted from the range start, and nothing
        // past record 7 appears.
        assertEquals(List.of(new IndexValuePair(2, 6), new IndexValuePair(3, NAV), new IndexValuePair(5, 8),
                new IndexValuePair(7, 9)), sparsePairs(dstRange));

        // an existing destination is not overwritten
        DenseFileToSparseFileConverter again =
                new DenseFileToSparseFileConverter(src, dst, DataType.INT, DataType.INT, true, null);
        assertFalse(again.convert());
        // The error message names the destination that blocked the conversion.
        assertTrue(again.getErrorMsg().contains(dst.getAbsolutePath()));
    }

    // An int no-value pair is written into a double file as the double no-value marker.
    @Test
    void intNoValueConvertsToDoubleNoValue() {
        File dst = dir.resolve("sparse_double").toFile();
        assertTrue(new DenseFileToSparseFileConverter(sampleFile(), dst, DataType.INT, DataType.DOUBLE, true, null).convert());
        SparseFile sparseFile = new SparseFile(dst);
        assertTrue(sparseFile.open());
        // The fourth pair of the first chunk is index 3, the first no-value record.
        List<IndexValuePair> pairs = new CombinedSparseFileReader(sparseFile, DataType.DOUBLE).next().getIndexValuePairs();
        sparseFile.close();
        assertEquals(new IndexValuePair(3, DNAV), pairs.get(3));
    }

    // A leading no-value run is kept, so its indices read back as the no-value marker.
    @Test
    void converterKeepsLeadingNoValueRun() throws IOException {
        File src = dir.resolve("dense_nav").toFile();
        double[] values = {DNAV, DNAV, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};
        assertTrue(new DenseFileGenerator(src, DataType.DOUBLE).generate(values));
        File dst = dir.resolve("sparse_nav").toFile();
        assertTrue(new DenseFileToSparseFileConverter(src, dst, DataType.DOUBLE, DataType.DOUBLE, true, null).convert());
        CombinedSparseIndexValueFile sparse = new CombinedSparseIndexValueFile(new SparseFile(dst), DataType.DOUBLE, false);
        assertTrue(sparse.open());
        // Expanding over records 0 to 9 inclusive must give back all ten values, the two leading
        // markers included.
        assertArrayEquals(values, sparse.getDenseValuesAsDoubles(0, 9, IntermediateValueType.VALUE));
        sparse.close();
    }

    // A read failure returns false, and the message no longer says OK.
    @Test
    void converterReportsUnreadableSource() {
        File missing = dir.resolve("missing").toFile();
        DenseFileToSparseFileConverter converter = new DenseFileToSparseFileConverter(missing,
                dir.resolve("out").toFile(), DataType.INT, DataType.INT, true, null);
        // The source does not exist, so the read fails.
        assertFalse(converter.convert());
        assertNotEquals("OK", converter.getErrorMsg());
    }

    // Shift right and left by whole records, vacated records get the no-value marker,
    // an existing longer destination is replaced, progress ends at 1.
    @Test
    void denseFileShiftsLeftAndRight() throws IOException {
        File src = sampleFile();
        File dst = dir.resolve("shifted").toFile();
        // The 400-byte destination already exists, so a 10-int result shows the file was replaced,
        // not overwritten in place.
        Files.write(dst.toPath(), new byte[400]);

        SimpleDoubleProperty progress = new SimpleDoubleProperty(-1);
        // With 1000 per record, 2500 moves the data right by 2 whole records: two NAVs lead and
        // the last two values drop off.
        OffsetDenseFile right = new OffsetDenseFile(src, dst, DataType.INT, 1000, 2500);
        right.setProgressState(progress);
        assertTrue(right.offset());
        assertArrayEquals(new int[]{NAV, NAV, 0, 3, 6, NAV, NAV, 8, 8, 9}, readInts(dst));
        // The progress property starts at -1 and ends at 1 once the offset is done.
        assertEquals(1.0, progress.get());

        // -3000 moves the data left by three records: records 3 to 9 become 0 to 6, and the last
        // three become NAV. The leading NAVs here are SAMPLE's own.
        assertTrue(new OffsetDenseFile(src, dst, DataType.INT, 1000, -3000).offset());
        assertArrayEquals(new int[]{NAV, NAV, 8, 8, 9, 10, 10, NAV, NAV, NAV}, readInts(dst));

        // A zero offset copies the file unchanged.
        assertTrue(new OffsetDenseFile(src, dst, DataType.INT, 1000, 0).offset());
        assertArrayEquals(SAMPLE, readInts(dst));
    }

    // setValues with an offset copies numValues values.
    @Test
    void denseArraySetValuesFromOffset() {
        // setValues(source, offset, count) copies count values from source index offset, so
        // {1,2,3,4} from index 2 gives {3,4}. The same call is checked for each primitive type.
        ByteDenseArray b = new ByteDenseArray(2);
        b.setValues(new byte[]{1, 2, 3, 4}, 2, 2);
        ShortDenseArray s = new ShortDenseArray(2);
        s.setValues(new short[]{1, 2, 3, 4}, 2, 2);
        IntDenseArray i = new IntDenseArray(2);
        i.setValues(new int[]{1, 2, 3, 4}, 2, 2);
        LongDenseArray l = new LongDenseArray(2);
        l.setValues(new long[]{1, 2, 3, 4}, 2, 2);
        FloatDenseArray f = new FloatDenseArray(2);
        f.setValues(new float[]{1, 2, 3, 4}, 2, 2);
        DoubleDenseArray d = new DoubleDenseArray(2);
        d.setValues(new double[]{1, 2, 3, 4}, 2, 2);
        // assertAll reports a mismatch for every type, not only the first.
        assertAll(() -> assertArrayEquals(new byte[]{3, 4}, b.getValues()),
                () -> assertArrayEquals(new short[]{3, 4}, s.getShortArray()),
                () -> assertArrayEquals(new int[]{3, 4}, i.getIntArray()),
                () -> assertArrayEquals(new long[]{3, 4}, l.getLongArray()),
                () -> assertArrayEquals(new float[]{3, 4}, f.getFloatArray()),
                () -> assertArrayEquals(new double[]{3, 4}, d.getDoubleArray()));
        // minMax reads the stored values only, not the unused zero slots.
        DoubleDenseArray w = new DoubleDenseArray(4);
        // Slots 2 and 3 stay 0, so a min of 3 rather than 0 depends on minMax stopping after the
        // two stored values.
        w.setValues(new double[]{3, 4}, 0, 2);
        assertEquals(3.0, w.minMax().getMin());
    }

    // Generating over a longer existing file keeps none of its old trailing bytes.
    @Test
    void generatorReplacesLongerFile() throws IOException {
        File file = dir.resolve("dense_old").toFile();
        Files.write(file.toPath(), new byte[400]);
        assertTrue(new DenseFileGenerator(file, DataType.INT).generateIntDataFile());
        // 10 ints, so 40 bytes, not the old 400.
        assertEquals(40, file.length());
    }
}
