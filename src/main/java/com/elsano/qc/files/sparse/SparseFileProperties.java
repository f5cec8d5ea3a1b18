package com.elsano.qc.files.sparse;

import com.elsano.qc.files.FileProperties;
import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.Utilities;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.DoubleMinMax;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparseFileProperties {

    private static final Logger LOGGER = LoggerFactory.getLogger( SparseFileProperties.class);

    private final File dataFile;

    private final DataType valueType;

    private FileProperties fileProperties;

    public SparseFileProperties( final File dataFile, final DataType valueType ){
        this.dataFile = dataFile;
        this.valueType = valueType;
    }

    public FileProperties getFileProperties() {
        return fileProperties;
    }

    /**
     * Determine the properties of the file - and call close on the file
     */
    public boolean analyse(){

        SparseFile sparseFile = new SparseFile( dataFile );
        boolean openOK = sparseFile.open();

        // On failure, fileProperties keeps its previous value, which is null before any successful
        // analysis.
        if( !openOK )
            return false;

        // We want to examine the file progressively to avoid storing too much in memory

        CombinedSparseFileReader reader = new CombinedSparseFileReader(sparseFile, valueType );

        fileProperties = new FileProperties();

        fileProperties.file = dataFile;

        fileProperties.valueType = valueType;

        fileProperties.fileSizeBytes = reader.fileSizeBytes();
        fileProperties.isDense = false;

        // Calculate number of values based on size of file rather than reading all data
        int pairSizeBytes = 8 + valueType.dataSizeBytes();
        // The count comes from the file size, not from reading, assuming an 8-byte index in each
        // pair. For example, 4-byte values give 12-byte pairs, so 1200 bytes means 100 values.
        // Integer division drops any trailing partial pair.
        fileProperties.numberValues = fileProperties.fileSizeBytes / pairSizeBytes;

        // Seeded inverted so the first real value replaces both ends.
        fileProperties.minMax = new DoubleMinMax( Double.MAX_VALUE, -Double.MAX_VALUE );

        fileProperties.containsNonIntegerValues = false;

        long firstIndex = Long.MAX_VALUE;
        long lastIndex = -Long.MAX_VALUE;

        /// we want to work our way through the file - get the min and max, check if it's all integer, check potential sparseness

        // go through the file - get the min and max - check if it's integer, check if it's sparse
        while( reader.hasNext() ){

            // take the next set of data...
            SparseArray sparseArray = reader.next();

            if( sparseArray.isEmpty() )
                continue;

            DoubleMinMax minMax = sparseArray.minMax();

            // compare the min and max to the previous one...

            if( minMax.getMin() != Double.MAX_VALUE )
                fileProperties.minMax.updateMinMax( minMax.getMin() );

            // The sentinels mean this array had no comparable value, so they are kept out of the
            // overall bounds.
            if( minMax.getMax() != -Double.MAX_VALUE )
                fileProperties.minMax.updateMinMax( minMax.getMax() );

            // see if the current bounds increase/decrease to record the overall bounds
            if( sparseArray.getFirst().getIndex() < firstIndex )
                firstIndex =  sparseArray.getFirst().getIndex();

            // Only the first and last pairs are compared, so each array is taken to be in
            // ascending index order.
            if( sparseArray.getLast().getIndex() > lastIndex )
                lastIndex = sparseArray.getLast().getIndex();

            // check each value of this sparse array for non-int...
            for( IndexValuePair indexValuePair: sparseArray.getIndexValuePairs() ){

                // NaN and infinities are skipped, so they never set the non-integer flag.
                double value = indexValuePair.getValueAsDouble();

                // we can only check finite numbers for integer.
                if( Double.isFinite( value ) && !Utilities.isInteger( value )) {
                    fileProperties.containsNonIntegerValues = true;
                }
            }
        }

        // get the total file index range (even though we might not have that many records)
        long indexRange = lastIndex - firstIndex;
        // The index range is inclusive: indices 10 to 19 give 10 dense records.
        long denseNumberRecords = indexRange + 1;

        // How sparse is it...
        double sparseness = 1.0 - ((double)fileProperties.numberValues / (double)denseNumberRecords);

        fileProperties.sparsenessPercentage = sparseness * 100.0;

        return sparseFile.close();
    }
}
