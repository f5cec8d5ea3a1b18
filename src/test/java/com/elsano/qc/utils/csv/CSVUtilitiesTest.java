/*
 * Checks the CSV helpers on files written into a JUnit temporary folder. One helper reads the
 * header line, as raw text or as trimmed column names. Another copies a file while multiplying one
 * column by a factor. Scaling reports success as a boolean and is expected to return false for a
 * missing file, a bad argument or a bad row rather than throw.
 */
package com.elsano.qc.utils.csv;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CSVUtilitiesTest {

    // Read a CSV header and scale one column into a new file.
    @Test
    void headerAndColumnScaling(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.csv");
        Files.write(in, List.of("time, volts ,amps", "0,2,5", "1,4,6"));
        Path out = dir.resolve("out.csv");

        // header returns the first line untouched, spaces included, while headerColumns splits it
        // on commas and trims each name.
        assertEquals("time, volts ,amps", CSVUtilities.header(in.toString()));
        assertArrayEquals(new String[]{"time", "volts", "amps"}, CSVUtilities.headerColumns(in.toString()));
        assertTrue(CSVUtilities.scaleColumnValues(in.toString(), out.toString(), 1, 1.5));
        // Only column 1 changes, and it is written as a double (2 × 1.5 = 3.0); the other fields
        // and the header are copied as text.
        assertEquals(List.of("time, volts ,amps", "0,3.0,5", "1,6.0,6"), Files.readAllLines(out));

        // The last column is rewritten without a trailing comma; a rerun replaces the output.
        assertTrue(CSVUtilities.scaleColumnValues(in.toString(), out.toString(), 2, 2));
        assertEquals(List.of("time, volts ,amps", "0,2,10.0", "1,4,12.0"), Files.readAllLines(out));
    }

    @Test
    void scalingRejectsBadArgumentsAndRows(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.csv");
        Files.write(in, List.of("a,b", "1,2", "3"));
        String out = dir.resolve("out.csv").toString();

        // A missing file gives a null header rather than an exception.
        assertNull(CSVUtilities.header(dir.resolve("missing.csv").toString()));
        assertFalse(CSVUtilities.scaleColumnValues(dir.resolve("missing.csv").toString(), out, 0, 2));
        // An output path ending in .txt is refused.
        assertFalse(CSVUtilities.scaleColumnValues(in.toString(), dir.resolve("out.txt").toString(), 0, 2));
        // A factor of 1e-7 is refused.
        assertFalse(CSVUtilities.scaleColumnValues(in.toString(), out, 0, 1e-7));
        // Index 2 lies past the last of the two columns, which are indexed 0 and 1.
        assertFalse(CSVUtilities.scaleColumnValues(in.toString(), out, 2, 2));
        assertFalse(CSVUtilities.scaleColumnValues(in.toString(), out, 0, 2)); // short row
        // The input is rewritten without the short row, so the non-numeric x is the only thing
        // left to cause the refusal.
        Files.write(in, List.of("a,b", "x,2"));
        assertFalse(CSVUtilities.scaleColumnValues(in.toString(), out, 0, 2));
    }

    // A row ending in an empty field keeps that field and still matches the header.
    @Test
    void rowWithEmptyLastFieldIsScaled(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.csv");
        Files.write(in, List.of("a,b,c", "1,2,", "3,4,5"));
        Path out = dir.resolve("out.csv");
        assertTrue(CSVUtilities.scaleColumnValues(in.toString(), out.toString(), 1, 2));
        // The middle column becomes 2 × 2 = 4.0 and 4 × 2 = 8.0, and the trailing comma survives
        // in the output.
        assertEquals(List.of("a,b,c", "1,4.0,", "3,8.0,5"), Files.readAllLines(out));
    }
}
