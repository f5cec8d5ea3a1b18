/*
 * Checks UnitConverter's conversion to base units, ValueUnit's scaling and formatting, Magnitude
 * prefixes, the choice of display units in ScalableUnits, and the Utilities value formatters. It
 * also checks the DataSize byte-size reporting and the bit counts from BitCalculator. Expected
 * strings show the rounding and trailing-zero rules, including places where different formatters
 * spell a prefix differently. Unknown units are refused with IllegalArgumentException, and text
 * with a unit but no number gives NumberFormatException.
 */
package com.elsano.qc.utils;

import com.elsano.qc.utils.pairs.ObjectObjectPair;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UnitsTest {

    // Values with units are converted, reduced, expanded and formatted.
    @Test
    void valuesWithUnitsConvertAndFormat() {
        // The base unit for time is nanoseconds and for voltage is volts, so 125uS gives 125000
        // and 250mV gives 0.25.
        assertEquals(125000.0, new UnitConverter(UnitConverter.Unit.nS).convertToBaseUnits_ValueOnly("125uS"));
        assertEquals(0.25, new UnitConverter("V").convertToBaseUnits_ValueOnly("250mV"));
        assertEquals(2000.0, new UnitConverter("Hz").convertToBaseUnits(2, UnitConverter.Unit.makeUnit("kHz")).getP());
        // µ and u name the same prefix.
        assertEquals(UnitConverter.Unit.uS, UnitConverter.Unit.makeUnit("µS"));
        assertEquals(UnitConverter.UnitType.POWER, UnitConverter.UnitType.unitType("mW"));

        // reduce moves to a larger unit while the value stays at least 1: 1500000 ns becomes 1.5
        // ms, not 0.0015 s.
        ObjectObjectPair<Double, String> reduced = ValueUnit.reduce(1500000, "nS");
        assertEquals(1.5, reduced.getP());
        assertEquals("mS", reduced.getQ());
        // expand goes the other way for small values: 0.0005 s becomes 500 µs.
        ObjectObjectPair<Double, String> expanded = ValueUnit.expand(0.0005, "S");
        assertEquals(500.0, expanded.getP(), 1e-9);
        assertEquals("uS", expanded.getQ());
        assertEquals("2.5mS", ValueUnit.humanReadable(2500, "uS", 2));
        // Without a decimal count, trailing zeros are dropped, so 3000 ms prints as 3S.
        assertEquals("3S", ValueUnit.humanReadable(3000, "mS"));
        ValueUnit vu = new ValueUnit(1.23456, "mV");
        // Three decimals round 1.23456 to 1.235.
        assertEquals("1.235mV", vu.valueUnit());
        assertEquals("mV", vu.unitToString());

        assertEquals(0.001, Magnitude.MILLI.unitMultiplier(), 1e-15);
        // Going from the plain unit to milli is a shift of three powers of ten.
        assertEquals(3, Magnitude.derivePowerShiftFromRequestedOutputMagnitude(Magnitude.UNIT, Magnitude.MILLI));

        // From mV up to 1e6, the candidates are mV, V and kV, and each divisor is relative to the
        // starting unit: V divides by 1000.
        List<UnitsFormatRecord> units = new ScalableUnits("mV").getUnitsList(1e6);
        assertEquals(List.of("mV", "V", "kV"), units.stream().map(r -> r.units).toList());
        assertEquals(1000.0, units.get(1).divisor);
        // For seconds the first display unit is hms.
        assertEquals("hms", new ScalableUnits("S").getUnitsList(1).get(0).units);

        assertEquals("1.500mV", Utilities.formatValue(0.0015, "V", 3));
        assertEquals("1.500A", Utilities.formatValue(1500, "mA", 3));
        // formatValue writes the kilo prefix as K, while ScalableUnits and readableFileSize use k.
        assertEquals("-2.00KV", Utilities.formatValue(-2000, "V", 2));
        assertEquals("1.50", Utilities.formatValue(1.5, 2));
        // readableFileSize steps by 1000 and prints a whole result with no decimals (4kB), but
        // keeps two places when there is a fraction (4.50kB).
        assertEquals("4kB", Utilities.readableFileSize(4000, 2));
        assertEquals("4.50kB", Utilities.readableFileSize(4500, 2));
        assertEquals("0B", Utilities.readableFileSize(0, 2));
        assertEquals("12B", Utilities.readableFileSize(12, 1));
    }

    @Test
    void unknownUnitsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> UnitConverter.Unit.makeUnit("xV"));
        assertThrows(IllegalArgumentException.class, () -> UnitConverter.Unit.makeUnit(""));
        assertThrows(IllegalArgumentException.class, () -> UnitConverter.Unit.makeUnit("Q"));
        assertThrows(IllegalArgumentException.class, () -> new ValueUnit(1.0, "furlongs"));
        assertThrows(IllegalArgumentException.class, () -> new UnitConverter("S").convertToBaseUnits_ValueOnly("12 parsecs"));
        // A unit with no number before it gives NumberFormatException rather than
        // IllegalArgumentException.
        assertThrows(NumberFormatException.class, () -> new UnitConverter("S").convertToBaseUnits_ValueOnly("mS"));
    }

    // Data sizes in binary units, and bits needed for a value.
    @Test
    void sizesAndBits() {
        // DataSize steps by 1024, and even 512 bytes is reported in KB, as 0.5.
        DataSize half = new DataSize(512);
        assertEquals("KB", half.units);
        assertEquals(0.5, half.value);
        // 3 MB plus one byte shows as 3.000 MB, and exactly 1048576 bytes is still reported as KB.
        DataSize mb = new DataSize(3L * 1048576 + 1);
        assertEquals("MB", mb.units);
        assertEquals("3.000", mb.valueStr);
        assertEquals("KB", new DataSize(1048576).units);
        assertEquals(2048.0, DataSize.getRawValue(2, "KB"));
        assertEquals(DataSizeUnits.GB, DataSizeUnits.getByCode("GB"));

        // 127 needs 7 bits unsigned and 8 signed. 128 needs 9 signed, zero still takes 1 bit, and
        // Long.MAX_VALUE needs the full 64 signed.
        assertEquals(8, BitCalculator.calculateRequiredBits(127, true));
        assertEquals(7, BitCalculator.calculateRequiredBits(127, false));
        assertEquals(9, BitCalculator.calculateRequiredBits(128, true));
        assertEquals(1, BitCalculator.calculateRequiredBits(0, false));
        assertEquals(64, BitCalculator.calculateRequiredBits(Long.MAX_VALUE, true));
        // A 9-bit unsigned value needs a Java short.
        assertEquals("short", BitCalculator.getJavaTypeForBits(9, false));
        assertThrows(IllegalArgumentException.class, () -> BitCalculator.calculateRequiredBits(-5, true));
    }

    @Test
    void bitCalculatorMainPrintsSampleResults() {
        // Both standard streams are swapped out to capture main's output, and they are restored in
        // finally so a failure cannot leave later tests writing into these buffers.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(bytes, true));
            System.setErr(new PrintStream(errBytes, true));
            BitCalculator.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String text = bytes.toString();
        assertTrue(text.contains("(2^31), Signed = true, Bits = 33"), text);
        assertTrue(text.contains("(2^32-1), Signed = false, Bits = 32"), text);
        assertTrue(text.contains("Value = Long.MAX_VALUE, Signed = false, Bits = 63"), text);
        // The negative sample in main is reported on standard error rather than ending the run.
        assertTrue(errBytes.toString().contains("Error for -5L"));
    }
}
