/*
 * Holds a number with a UnitConverter.Unit and turns it into text, either plainly (rounded to
 * numberDecimalPlaces, or truncated when asInt is set) or after rescaling to a more readable unit.
 * The rescaling helpers reduce, expand, humanReadable and muliplierRelativeToNS first pass the
 * value through a UnitConverter built on nS or S. They then step it by a factor of 1000 at most
 * three times and pick a unit through makeUnit with the resulting multiplier. The formatted*
 * methods call reduce on the instance's own value and unit, so they never change the stored value.
 */
package com.elsano.qc.utils;

import com.elsano.qc.utils.pairs.ObjectObjectPair;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class ValueUnit {
    private double value;
    private UnitConverter.Unit unit;
    /**
     * The number of digits valueToDouble keeps after the point, and the most optional digits
     * formatDouble prints; the setter limits it to 1 through 6.
     */
    private int numberDecimalPlaces = 3;
    /**
     * When true, the value-to-text methods cast to int, which truncates toward zero, e.g. 2.9
     * gives "2" and -2.9 gives "-2".
     */
    private boolean asInt = false;

    public ValueUnit (String value, String unit) {
        // Double.parseDouble throws NumberFormatException for text that is not a number and
        // NullPointerException for null.
        this.value = Double.parseDouble(value);
        this.unit = UnitConverter.Unit.makeUnit(unit);
    }

    public ValueUnit (double value, String unit) {
        this.value = value;
        this.unit = UnitConverter.Unit.makeUnit(unit);
    }

    public ValueUnit (int value, String unit) {
        this.value = (double) value;
        this.unit = UnitConverter.Unit.makeUnit(unit);
    }

    public ValueUnit (String value, UnitConverter.Unit unit) {
        this.value = Double.parseDouble(value);
        this.unit = unit;
    }

    public ValueUnit (double value, UnitConverter.Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public ValueUnit (int value, UnitConverter.Unit unit) {
        this.value = (double) value;
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public UnitConverter.Unit getUnit() {
        return unit;
    }

    public void setUnit(UnitConverter.Unit unit) {
        this.unit = unit;
    }

    public int getNumberDecimalPlaces() {
        return numberDecimalPlaces;
    }

    public void setNumberDecimalPlaces(int numberDecimalPlaces) throws IllegalArgumentException {
        // Zero and negatives are rejected first, then anything above 6, so the accepted values are
        // 1 through 6; the field is left unchanged when either check throws.
        if (numberDecimalPlaces <= 0) throw new IllegalArgumentException("numberDecimalPlaces should be > 0");
        else if (numberDecimalPlaces > 6) throw new IllegalArgumentException("numberDecimalPlaces valid range [1:6]");
        this.numberDecimalPlaces = numberDecimalPlaces;
    }

    public boolean isAsInt() {
        return asInt;
    }

    public void setAsInt(boolean asInt) {
        this.asInt = asInt;
    }

    public String valueToString() {
        String str;

        if (asInt)  str = Integer.toString((int) value);
        else        str = Double.toString(valueToDouble());

        return str;
    }

    public int valueToInt() {
        return (int) value;
    }

    private double valueToDouble() {
        double factor = Math.pow(10, numberDecimalPlaces);
        // Math.round rounds half up to a long, and dividing by the factor restores the scale: with
        // 3 places, 1.23456 × 1000 = 1234.56, which rounds to 1235 and gives 1.235.
        return Math.round(value * factor) / factor;
    }

    public String unitToString() {
        return unit.toString();
    }

    public String valueUnit() {
        String str;

        // Appends unit.getUnit() directly, with no separator, to either the truncated int or the
        // rounded double.
        if (asInt)  str = valueToInt() + unit.getUnit();
        else        str = valueToDouble() + unit.getUnit();

        return str;
    }

    /**
     * Reads none of this instance's fields: it builds a converter on the given unit string,
     * converts the given value, and returns a new ValueUnit from the pair's number and its unit's
     * string.
     */
    public ValueUnit toThisUnit(double value, String unit)  {
        UnitConverter.Unit u = UnitConverter.Unit.makeUnit(unit);
        UnitConverter      uc = new UnitConverter(unit);
        ObjectObjectPair<Double, UnitConverter.Unit> converted = uc.convertToBaseUnits(value, u);

        return new ValueUnit(converted.getP(), converted.getQ().getUnit());
    }

    public ValueUnit toThisUnit(int value, String unit) {
        return toThisUnit((double) value, unit);
    }

    public ValueUnit toThisUnit (ValueUnit valueUnit) {
        return toThisUnit(valueUnit.getValue(), valueUnit.getUnit().getUnit());
    }

    public String formattedValue() {
        ObjectObjectPair<Double, String> pair = reduce(value, unit.getUnit());
        return formatDouble(pair.getP());
    }

    public String formattedValueUnit() {
        ObjectObjectPair<Double, String> pair = reduce(value, unit.getUnit());
        String valueFormatted = formatDouble(pair.getP());
        return valueFormatted + pair.getQ();
    }

    public String formattedUnit() {
        ObjectObjectPair<Double, String> pair = reduce(value, unit.getUnit());
        String unit = pair.getQ();
        UnitConverter uc = new UnitConverter(unit);
        // The reduced unit string is made into a converter again, so the result is its base unit's
        // formatted form rather than the raw string.
        return uc.getBaseUnit().formatted();
    }

    private String formatDouble(double number) {
        // Whole numbers skip the pattern and print with no decimal point; when asInt is set,
        // fractional numbers are truncated instead.
        if (Utilities.isInteger(number)) return String.valueOf((int) number);
        if (asInt) return String.valueOf((int) number);

        StringBuilder sb = new StringBuilder("#.");

        // Builds "#." followed by one "#" per decimal place, e.g. "#.###" for 3, so trailing zeros
        // are dropped and 2.50 prints as "2.5".
        for (int i = 0; i < numberDecimalPlaces; i++)   sb.append("#");
        String pattern = sb.toString();

        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(number);
    }

    public int muliplierRelativeToNS() {
        UnitConverter uc = new UnitConverter(UnitConverter.Unit.nS);
        ObjectObjectPair<Double, UnitConverter.Unit> timeNS = uc.convertToBaseUnits(value, unit);   // always in ns
        double newValue = timeNS.getP();
        int multiplier = 1;

        // Each step divides only while the value is still at least 1000, so the multiplier rises
        // 1, 1000, 1,000,000, 1,000,000,000 and stops there; 2,500,000 after conversion gives
        // 1,000,000.
        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1000;
        }
        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1000000;
        }
        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1000000000;
        }

        return multiplier;
    }

    public static ObjectObjectPair<Double, String> reduce(double value, String units) {
        UnitConverter.Unit unit = UnitConverter.Unit.makeUnit(units);
        UnitConverter uc = new UnitConverter(UnitConverter.Unit.nS);
        ObjectObjectPair<Double, UnitConverter.Unit> timeNS = uc.convertToBaseUnits(value, unit);   // always in ns
        double newValue = timeNS.getP();
        // This counts down as the value is scaled: it starts at 1,000,000,000 and falls to
        // 1,000,000, 1000, then 1 with each division, the reverse of muliplierRelativeToNS. For
        // 2,500,000 after conversion, two divisions leave 2.5 with multiplier 1000.
        int multiplier = 1000000000;

        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1000000;
        }
        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1000;
        }
        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1;
        }

        // The unit type is taken from the caller's unit string, so the type is kept while the
        // multiplier chooses the scale.
        UnitConverter.UnitType unitType = UnitConverter.UnitType.unitType(units);
        UnitConverter.Unit unitReduced = UnitConverter.Unit.makeUnit(unitType, multiplier);

        return new ObjectObjectPair<>(newValue, unitReduced.getUnit());
    }

    public static ObjectObjectPair<Double, String> expand(double value, String units) {
        UnitConverter.Unit unit = UnitConverter.Unit.makeUnit(units);
        UnitConverter uc = new UnitConverter(UnitConverter.Unit.S);
        ObjectObjectPair<Double, UnitConverter.Unit> timeNS = uc.convertToBaseUnits(value, unit);   // always in s
        double newValue = timeNS.getP();
        int multiplier = 1;

        // The test is <= 1, so exactly 1 is also expanded (1 becomes 1000, multiplier 1000), and
        // zero or negative values take all three steps and end at 1,000,000,000. For 0.0005, two
        // steps give 500 with multiplier 1,000,000.
        if (newValue <= 1) {
            newValue *= 1000.0;
            multiplier = 1000;
        }
        if (newValue <= 1) {
            newValue *= 1000.0;
            multiplier = 1000000;
        }
        if (newValue <= 1) {
            newValue *= 1000.0;
            multiplier = 1000000000;
        }

        UnitConverter.UnitType unitType = UnitConverter.UnitType.unitType(units);
        UnitConverter.Unit unitExpanded = UnitConverter.Unit.makeUnit(unitType, multiplier);

        return new ObjectObjectPair<>(newValue, unitExpanded.getUnit());
    }

    public static String humanReadable(long value, String units) {
        // A null precision leaves the formatter's default fraction-digit limits in place.
        return humanReadable(value, units, null);
    }

    public static String humanReadable(long value, String units, Integer precision) {
        UnitConverter.Unit unit = UnitConverter.Unit.makeUnit(units);
        UnitConverter uc = new UnitConverter(UnitConverter.Unit.nS);
        ObjectObjectPair<Double, UnitConverter.Unit> timeNS = uc.convertToBaseUnits(value, unit);   // always in ns
        double newValue = timeNS.getP();
        int multiplier = 1000000000;

        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1000000;
        }
        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1000;
        }
        if (newValue >= 1000.0) {
            newValue /= 1000.0;
            multiplier = 1;
        }

        UnitConverter.UnitType unitType = UnitConverter.UnitType.unitType(units);
        UnitConverter.Unit unitReduced = UnitConverter.Unit.makeUnit(unitType, multiplier);
        String newUnits = unitReduced.toString();
        String result;

        // Whole results bypass the formatter, so they never gain a decimal separator; 2.0 prints
        // as "2" followed by the unit.
        if (Utilities.isInteger(newValue)) {
            int newValueInt = (int) newValue;
            result = newValueInt + newUnits;
        }
        else {
            NumberFormat formatter = DecimalFormat.getInstance();
            if (precision != null) {        // If precision is supplied, use it - otherwise use the default format
                formatter.setMinimumFractionDigits(0);
                // A minimum of 0 drops trailing zeros; with precision 2, 1.2345 prints as "1.23".
                formatter.setMaximumFractionDigits(precision);
            }
            result = formatter.format(newValue) + newUnits;
        }

        return result;
    }
}
