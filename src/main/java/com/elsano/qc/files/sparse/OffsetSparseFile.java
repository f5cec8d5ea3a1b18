/*
 * Writes a copy of a sparse file of index-value pairs with its indexes shifted, reading the source
 * chunk by chunk and writing each shifted chunk to the destination. offset() empties or creates
 * the destination, opens both files, picks a strategy by the sign of offset_uS and closes both
 * files afterwards. A zero offset copies the bytes unchanged, a negative one subtracts
 * offsetRecords and clamps results below zero to zero, and a positive one adds offsetRecords. When
 * progressState is set, progress runs from 0.0 to 1.0 as pairs written over the estimated source
 * pair count.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.files.dense.OffsetFile;
import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class OffsetSparseFile extends OffsetFile {

    /**
     * Estimated pair count of the source, used only as the progress denominator.
     */
    private final long srcFileNumberPairs;

    public OffsetSparseFile(final File srcDataFile, final File dstDataFile, final DataType dataType, final int dt_uS, final int offset_uS) {
        super(srcDataFile, dstDataFile, dataType, dt_uS, offset_uS);

        final long srcFileSizeBytes = srcDataFile.length();
        // Each record is taken as an 8-byte index followed by one value; for a 4-byte type a
        // 1200-byte file gives 1200 / 12 = 100 pairs, and the integer division drops a trailing
        // partial record.
        final long srcRecordSizeBytes = 8 + dataType.dataSizeBytes();
        srcFileNumberPairs = srcFileSizeBytes / srcRecordSizeBytes;
    }

    @Override
    public boolean offset() throws IOException {

        // An existing destination is cut to zero length so no old pairs remain; otherwise it is
        // created, and a failed creation returns false before either file is opened.
        if (dstDataFile.exists()) {
            FileChannel.open(dstDataFile.toPath(), StandardOpenOption.WRITE).truncate(0).close();
        } else {
            boolean createOK = dstDataFile.createNewFile();
            if (!createOK) {
                return false;
            }
        }

        SparseFile srcSparseFile = new SparseFile(srcDataFile);
        boolean openOK = srcSparseFile.open();
        if (!openOK) {
            return false;
        }

        SparseFile dstSparseFile = new SparseFile(dstDataFile);
        openOK = dstSparseFile.open();
        if (!openOK) {
            return false;
        }

        boolean result;

        // The finally block closes both files whichever branch runs or throws; offset_zero does
        // its copy while both are still open.
        try {
            if (offset_uS == 0) {
                result = offset_zero();
            } else if (offset_uS < 0) {
                result = offset_left(srcSparseFile, dstSparseFile);
            } else {
                result = offset_right(srcSparseFile, dstSparseFile);
            }
        } finally {
            srcSparseFile.close();
            dstSparseFile.close();
        }

        return result;

    }

    /**
     * Copies the source file byte for byte, so the destination matches the source exactly.
     */
    private boolean offset_zero() throws IOException {
        FileUtils.copyFile(srcDataFile, dstDataFile);
        return true;
    }


    private boolean offset_left(final SparseFile srcSparseFile, final SparseFile dstSparseFile) throws IOException {

        CombinedSparseIndexValueFile dstFile = new CombinedSparseIndexValueFile(dstSparseFile, dataType, false);
        SparseArray dstSparseArray = new SparseArray(dataType);


        // Counts pairs actually written; pairs collapsed at index 0 keep it below the source
        // count, so the final set(1.0) is what marks completion.
        long dstFileNumberPairsWritten = 0;

        if (progressState != null) {
            progressState.set(0.0);
        }

        CombinedSparseFileReader srcReader = new CombinedSparseFileReader(srcSparseFile, dataType);

        while (srcReader.hasNext()) {

            SparseArray srcSparseArray = srcReader.next();
            List<IndexValuePair> srcSparseArrayPairs = srcSparseArray.getIndexValuePairs();
            int numberPairs = (int) srcSparseArray.numberSparseValues();

            for (int i = 0; i < numberPairs; ++i) {

                IndexValuePair srcIndexValuePair = srcSparseArrayPairs.get(i);
                long srcIndex = srcIndexValuePair.getIndex();
                Number srcValue = srcIndexValuePair.getValue();
                // Example with offsetRecords 5: source indexes 2, 4 and 7 give -3, -1 and 2, clamp
                // to 0, 0 and 2, and leave two pairs, index 0 holding the value from index 4, and
                // index 2.
                long dstIndex = srcIndex - offsetRecords;

                if (dstIndex < 0) {
                    dstIndex = 0;
                }

                boolean isZeroIndexPair = false;
                IndexValuePair dstIndexValuePair = new IndexValuePair(dstIndex, srcValue);
                // Several source pairs can clamp to index 0, in one chunk or in several. They
                // collapse into a single pair that keeps the latest value.
                if (!dstSparseArray.isEmpty() && dstIndex == 0) {
                    IndexValuePair dstSparseArrayFirst = dstSparseArray.getFirst();
                    if (dstSparseArrayFirst.getIndex() == 0) {
                        dstSparseArrayFirst.setValue(srcValue);
                        isZeroIndexPair = true;
                    }
                }
                if (!isZeroIndexPair) {
                    dstSparseArray.add(dstIndexValuePair);
                }
            }

            // A chunk whose pairs all clamp to index 0 is held back, so the pairs of the next chunk
            // that clamp to 0 can still replace its value.
            if (!dstSparseArray.isEmpty() && dstSparseArray.getLast().getIndex() == 0) {
                continue;
            }

            // A failed write stops the whole offset with false, leaving the destination partly
            // written.
            boolean addOK = dstFile.addNewValues(dstSparseArray);
            if (!addOK) {
                return false;
            }

            if (progressState != null) {
                dstFileNumberPairsWritten += dstSparseArray.numberSparseValues();
                double progressValue = (double) dstFileNumberPairsWritten / (double) srcFileNumberPairs;
                progressState.set(progressValue);
            }

            // Clearing only after a write lets a held-back chunk carry its index-0 pair into the
            // next iteration.
            dstSparseArray.clear();
        }

        // A held-back pair at 0 is written once the source ends.
        boolean addOK = dstFile.addNewValues(dstSparseArray);
        if (!addOK) {
            return false;
        }

        if (progressState != null) {
            progressState.set(1.0);
        }

        return true;
    }



    /**
     * Adds offsetRecords to every index with no clamping, so each source pair maps to exactly one
     * destination pair and each chunk is written as it arrives.
     */
    private boolean offset_right(final SparseFile srcSparseFile, final SparseFile dstSparseFile) throws IOException {

        CombinedSparseIndexValueFile dstFile = new CombinedSparseIndexValueFile(dstSparseFile, dataType, false);
        SparseArray dstSparseArray = new SparseArray(dataType);


        long dstFileNumberPairsWritten = 0;

        if (progressState != null) {
            progressState.set(0.0);
        }

        CombinedSparseFileReader srcReader = new CombinedSparseFileReader(srcSparseFile, dataType);

        while (srcReader.hasNext()) {

            SparseArray srcSparseArray = srcReader.next();
            List<IndexValuePair> srcSparseArrayPairs = srcSparseArray.getIndexValuePairs();
            int numberPairs = srcSparseArrayPairs.size();

            // Cleared at the start of each chunk rather than the end, so the progress step below
            // can still count this chunk's pairs.
            dstSparseArray.clear();

            for (int i = 0; i < numberPairs; ++i) {

                IndexValuePair srcIndexValuePair = srcSparseArrayPairs.get(i);
                long srcIndex = srcIndexValuePair.getIndex();
                Number srcValue = srcIndexValuePair.getValue();
                long dstIndex = srcIndex + offsetRecords;

                IndexValuePair dstIndexValuePair = new IndexValuePair(dstIndex, srcValue);

                dstSparseArray.add(dstIndexValuePair);
            }

            // Empty chunks are skipped rather than passed to addNewValues.
            if (!dstSparseArray.isEmpty()) {
                boolean addOK = dstFile.addNewValues(dstSparseArray);
                if (!addOK) {
                    return false;
                }
            }

            if (progressState != null) {
                dstFileNumberPairsWritten += dstSparseArray.numberSparseValues();
                double progressValue = (double) dstFileNumberPairsWritten / (double) srcFileNumberPairs;
                progressState.set(progressValue);
            }

        }

        if (progressState != null) {
            progressState.set(1.0);
        }

        return true;
    }
}
