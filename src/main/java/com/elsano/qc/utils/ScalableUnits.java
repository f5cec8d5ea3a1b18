package com.elsano.qc.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a units string such as "mV" into an SI prefix and a base unit. It builds display-unit
 * lists that step by factors of 1000 from that prefix.
 */
public class ScalableUnits {
    /**
     * The optional first character is one prefix letter, and the rest must start with a non-space.
     * "mA" splits into "m" and "A", and "min" splits into "m" and "in". A lone "m" is taken as the
     * unit, because the unit group needs at least one character.
     */
    private static final Pattern SOURCE_UNITS_PATTERN = Pattern.compile("(?<magnitude>[\\sZEPTGMkmunpfaz])?(?<unit>\\S.*)");
    /**
     * Runs from 10^-21 to 10^21 in steps of 1000. Index 7 is the empty prefix, so a difference of
     * one index means a factor of 1000.
     */
    private static final String[] unitModifiers = { "z", "a", "f", "p", "n", "u", "m", "", "k", "M", "G", "T", "P", "E", "Z" };

    private static final String[] peskyUnits = { "Hz", "VA" };

    private String units = "";
    private String shortUnits = "";

    private int initialUnitsModifierIdx;    // index to unitModifers[]
    private String unitsBase;
    private String initialUnitsModifier;    // value from [] at position unitsModifierIdx

    private boolean isCalculatedValue = false;

    private double maxDivisor = 1.0;

    private int precision = -1;

    private ArrayList<UnitsFormatRecord> unitsList;
    private int unitsListIdx = 0;

    private boolean usePrefixStr = true;


    public static final String typeDigitalSpecifierString = "(Digital)";
    public static final String typeDigitalString = "D";
    /**
     * Construct a Scaleable Units object with default parameters.
     * Base of units is set to {@code "?"}.
     */
    public ScalableUnits() {
        this("?");
    }

    /**
     * Construct a Scaleable Units object using specified value.
     * @param baseUnits the base unit used to set {@link #units} field. {@link #unitsBase} is derived from this value.
     */
    public ScalableUnits(String baseUnits) {
        setUnits(baseUnits);
        setBaseUnits(getUnits());
    }

    /**
     * A maxDivisor of 1.0 or less turns the prefix string off.
     */
    public ScalableUnits(String baseUnits, double maxDivisor) {
        setMaxDivisor(maxDivisor);
        if (maxDivisor <= 1.0) setUsePrefixStr(false);

        setUnits(baseUnits);
        setBaseUnits(getUnits());
    }

    /** Creates a new {@link ScalableUnits} by copying data from another {@link ScalableUnits}.
     * @param scalableUnits the scalableUnits to copy from.
     */
    public ScalableUnits(ScalableUnits scalableUnits) {
        initFrom(scalableUnits);
    }


    /** Creates a new {@link ScalableUnits} by copying data from another {@link ScalableUnits}.
     * @param scalableUnits the scalableUnits to copy from.
     */
    public ScalableUnits(ScalableUnits scalableUnits, boolean isCalculatedValue) {
        initFrom(scalableUnits);
        setCalculatedValue(isCalculatedValue);
    }

    /**
     * Initialise properties from the given {@link ScalableUnits} object.
     * @param scalableUnits An existing {@link ScalableUnits}.
     */
    private void initFrom(ScalableUnits scalableUnits) {
        setUnits(scalableUnits.getUnits());
        setShortUnits(scalableUnits.getShortUnits());
        setMaxDivisor(scalableUnits.getMaxDivisor());
        unitsBase = scalableUnits.unitsBase;
        initialUnitsModifierIdx = scalableUnits.initialUnitsModifierIdx;
        initialUnitsModifier = scalableUnits.initialUnitsModifier;

        setCalculatedValue(scalableUnits.isCalculatedValue());
        setUsePrefixStr(scalableUnits.isUsePrefixStr());
    }

    public boolean isPeskyUnits(String units) {
        String lowerCaseUnits = units.toLowerCase();
        for( String pUnits : peskyUnits) {

            if( pUnits.toLowerCase().equals(lowerCaseUnits)) return true;
        }

        return false;
    }

    // sets an internal variable pointing to the position of the
    // unit mutator: e.g. if units were V (volts), unitsModifierIdx
    // is set to 7, indicating the position of the "" modifier
    // in front on the base units.
    public void setBaseUnits(String units) {
        // After trim, every prefix the pattern accepts is in unitModifiers, so the index lands in
        // 0..14. An empty string does not match, which leaves prefix "" and index 7.
        Matcher matcher = SOURCE_UNITS_PATTERN.matcher(units.trim());
        if (matcher.matches()) {
            String magnitudeRaw = matcher.group("magnitude");
            if (magnitudeRaw == null) {
                magnitudeRaw = "";
            }
            String baseUnitRaw = matcher.group("unit");
            initialUnitsModifier = magnitudeRaw;
            unitsBase = baseUnitRaw;
        } else {
            initialUnitsModifier = "";
            unitsBase = units;
        }
        initialUnitsModifierIdx = 0;
        while (initialUnitsModifierIdx < unitModifiers.length && !unitModifiers[initialUnitsModifierIdx].equals(initialUnitsModifier)) {
            initialUnitsModifierIdx++;
        }

    }

    // returns an integer number representing the scale of a value
    // relative to the current unit. e.g. returns 0 if correct
    // units are mA, 1 if units should be A. For non-finite values,
    // returns 1.
    public static int getUnitModifier(double scaleFactor) {
        // Values below 1000, including zero and negatives, give 0. For example, 2.5e6 gives 2, so
        // getUnitsStringFor turns base "mA" into "kA" (index 6 + 2 = 8).
        int unitModifier = 0;

        if (Double.isFinite(scaleFactor)) {
            if(scaleFactor >= 1E15) {
                unitModifier = 5;
            } else if(scaleFactor >= 1E12) {
                unitModifier = 4;
            } else if(scaleFactor >= 1E9) {
                unitModifier = 3;
            } else if(scaleFactor >= 1E6) {
                unitModifier = 2;
            } else if(scaleFactor >= 1E3) {
                unitModifier = 1;
            } else {
                unitModifier = 0;
            }
        } else {
            // non-finite values
            unitModifier = 1;
        }

        return unitModifier;
    }
    /**
     * Gets the initial units modifier index.
     * e.g. if list of unit modifiers are {z, a, f, p, n, u, m, , k, M, G, T, P, E, Z}
     * and our initial units is 0.001 V, the initialUnitsModifier
     * will be "m" (milli) and the initialUnitsModifierIdx will be 6 (the index of "m" within the modifiers list).
     * @return the index of the initial units modifier relative to the list of unit modifiers.
     */
    public int getInitialUnitsModifierIdx() {
        return initialUnitsModifierIdx;
    }

    /**
     * Gets the initial units modifier.
     * e.g. if list of unit modifiers are {z, a, f, p, n, u, m, , k, M, G, T, P, E, Z}
     * and our initial units is 0.001 V, the initialUnitsModifier
     * will be "m" (milli) and the initialUnitsModifierIdx will be 6 (the index of "m" within the modifiers list).
     * @return the initial units modifier string.
     */
    public String getInitialUnitsModifier() {
        return initialUnitsModifier;
    }

    /**
     * Gets the units base string.
     * @return the units string. e.g If the initial units are mV, then this will be V, indicating "volts".
     */
    public String getUnitsBase() {
        return unitsBase;
    }

    // returns the unit modifier string that is the appropriate number
    // of steps above/below the current unit of measure. E.g. if
    // unitModifier is +1, and current unit is mA, this routine returns A.
    // If unitModifier is -1, and current units are mA, this returns uA.
    private String getUnitsModifierString(int unitModifier) {
        // Only the upper end falls back to "?"; initialUnitsModifierIdx + unitModifier must stay
        // at 0 or more.
        String retVal = "?";
        if (initialUnitsModifierIdx + unitModifier < unitModifiers.length) {
            retVal = unitModifiers[initialUnitsModifierIdx + unitModifier];
        }
        return retVal;
    }

    /**
     * A step of 0 uses the stored initialUnitsModifier rather than the table, so a prefix set
     * through setInitialUnitsModifier is kept.
     */
    public String getUnitsStringFor(int unitModifier) {
        if(unitModifier != 0) {
            String modifier = getUnitsModifierString(unitModifier);
            return modifier + unitsBase;
        } else {
            return initialUnitsModifier + unitsBase;
        }
    }

    public String getUnitsStringFor(double value) {
        int unitModifier = getUnitModifier(value);

        if(unitModifier != 0) {
            String modifier = getUnitsModifierString(unitModifier);
            return modifier + unitsBase;
        } else {
            return initialUnitsModifier + unitsBase;
        }
    }

    public String getUnits() {
        return units;
    }


    public boolean isTypeDigital = false;  //todo - remove this battle hack

    /**
     * Recomputed on every call from an exact, case-sensitive match of "(Digital)" or "D". units
     * must be non-null.
     */
    public void setUnits(String units) {

        isTypeDigital = ((units.equals(typeDigitalSpecifierString)) || (units.equals(typeDigitalString)));

        this.units = units;
    }

    public String getShortUnits() {
        return shortUnits;
    }

    public void setShortUnits(String shortUnits) {
        this.shortUnits = shortUnits;
    }

    /**
     * resetInitialUnitsModifier clears unitsBase, so unitsBase must be assigned after it. The
     * reset leaves index 7 and an empty prefix, so the whole string becomes the base and "mV" is
     * not split.
     */
    public void forceBaseUnits(String baseUnitsStr){
        setUnits(baseUnitsStr);
        resetInitialUnitsModifier();
        unitsBase = baseUnitsStr;
    }
    private void resetInitialUnitsModifier(){
        initialUnitsModifierIdx =0;
        for (String s:
             unitModifiers) {
            if(s.isEmpty()) {
                break;
            }
            initialUnitsModifierIdx++;
        }
        initialUnitsModifier ="";
        unitsBase="";
    }

    /**
     * Not implemented; always returns null.
     *
     * @return null
     */

    public ScalableUnits copy() {
        return null;
    }

    public boolean isCalculatedValue() {
        return isCalculatedValue;
    }

    public void setCalculatedValue(boolean calculatedValue) {
        isCalculatedValue = calculatedValue;
    }


    /**
     * Adds one record per factor of 1000, starting from the initial prefix, while divisor is at
     * most maxDivisor. For example, "mV" with 1e6 gives mV (1), V (1000) and kV (1e6). For base
     * unit "s", an extra "hms" record comes before the plain seconds entry.
     */
    public ArrayList<UnitsFormatRecord> getUnitsList(double maxDivisor) {
        ArrayList<UnitsFormatRecord> retVal = new ArrayList<>();
        double divisor = 1.0;
        String currentUnitName, formatStr;
        int modifierIdx = initialUnitsModifierIdx;


        // Measured values use max(precision, 0) decimals for the first entry only. For example,
        // precision -1 gives "#,##0" and then "#,##0.000". Calculated values use precision, or 3,
        // for every entry.
        if (isCalculatedValue()) {
            int decimalPlaces = (precision >= 0) ? precision : 3;
            formatStr = getFormatString(true, decimalPlaces);
        } else {
            int decimalPlaces = Math.max(precision, 0);
            formatStr = getFormatString(true, decimalPlaces);
        }
        // entries after the base unit use the default decimal places
        while(divisor <= maxDivisor) {
            UnitsFormatRecord ufr = null;
            // Stops at "Z" even when maxDivisor would allow further steps.
            if(modifierIdx >= unitModifiers.length) {
                break;
            }
            currentUnitName = unitModifiers[modifierIdx] + unitsBase;
            ufr = new UnitsFormatRecord(currentUnitName, divisor, formatStr);
            if (unitsBase != null && currentUnitName.trim().equalsIgnoreCase("s")) {
                retVal.add(new UnitsFormatRecord("hms", divisor, "hms"));
            }

            if( divisor == 1.0 && !isCalculatedValue()) {
                int decimalPlaces = (precision >= 0) ? precision : 3;
                formatStr = getFormatString(true, decimalPlaces);
            }
            retVal.add(ufr);

            divisor *= 1000.0;
            modifierIdx++;
        }
        return retVal;
    }

    /**
     * For example, (true, 3) gives "#,##0.000" and (false, 0) gives "0". The char array holds
     * decimalPlaces NUL characters, and each becomes '0'.
     */
    public static String getFormatString(boolean useThousandSeparator, int decimalPlaces) {
        String lhs = "0", rhs = "";
        if(useThousandSeparator) {
            lhs = "#,##" + lhs;
        }
        if(decimalPlaces > 0) {
            rhs = "." + new String(new char[decimalPlaces]).replace("\0", "0");
        }
        return lhs + rhs;
    }

    /**
     * A maxDivisor of 0 or 1.0 means up to 1e9. Any other value below 1.0 gives an empty list,
     * because the first divisor, 1.0, already exceeds it.
     */
    public ArrayList<UnitsFormatRecord> getUnitsList() {
        if(maxDivisor != 0) {
            if(maxDivisor == 1.0) {
                return getUnitsList(1000.0 * 1000.0 * 1000.0);
            } else {
                return getUnitsList(maxDivisor);
            }
        } else {
            return getUnitsList(1000.0 * 1000.0 * 1000.0);
        }
    }

    public double getMaxDivisor() {
        return maxDivisor;
    }

    public void setMaxDivisor(double maxDivisor) {
        this.maxDivisor = maxDivisor;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setUnitsList(ArrayList<UnitsFormatRecord> unitsList) {
        this.unitsList = unitsList;
    }

    /**
     * return the list index of the selected item
     *
     * @return the index of the selected item
     */
    public int getUnitsListIdx() {
        return unitsListIdx;
    }

    /**
     * Sets the selected item of the selectable list via the index of the item
     *
     * @param newIdx index within the units list of items
     */
    public void setUnitsListIdx(int newIdx) {
        unitsListIdx = newIdx;
    }

    /**
     * adjust selected item index and wrap to start of list if already at end of the list
     */
    public void incUnitsListIdx() {
        unitsListIdx++;
        if (unitsListIdx >= unitsList.size()) {
            unitsListIdx = 0;
        }
    }

    /**
     * adjust selected item index and wrap to end of list if already at start of the list
     */
    public void decUnitsListIdx() {
        unitsListIdx--;
        if (unitsListIdx < 0) {
            unitsListIdx = unitsList.size() - 1;
        }
    }

    public void setUsePrefixStr(boolean usePrefixStr) {
        this.usePrefixStr = usePrefixStr;
    }

    /**
     * Sets the initial units modifier index.
     *
     * @param initialUnitsModifierIdx new value of the initial units modifier index
     */
    public void setInitialUnitsModifierIdx(int initialUnitsModifierIdx) {
        this.initialUnitsModifierIdx = initialUnitsModifierIdx;
    }

    /**
     * Sets the initial units modifier.
     *
     * @param initialUnitsModifier new value of the initial units modifier
     */
    public void setInitialUnitsModifier(String initialUnitsModifier) {
        this.initialUnitsModifier = initialUnitsModifier;
    }

    public boolean isUsePrefixStr() {
        return usePrefixStr;
    }

    /**
     * Keeps only digits, '.' and '-'. For example, "-1.5 mV" gives "-1.5", while "1e3 V" gives
     * "13" because the exponent letter is dropped.
     */
    public static String removeUnits(String string) {
        return string.replaceAll("[^\\d.-]", "");
    }
}
