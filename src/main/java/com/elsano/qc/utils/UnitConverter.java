package com.elsano.qc.utils;

import com.elsano.qc.utils.pairs.ObjectObjectPair;

/**
 * Converts values between units that differ by an SI prefix, for example "125uS" to 125000 in a
 * base unit of nS. Time units are written nS, uS, mS and S.
 */
public class UnitConverter {

    public enum UnitType {
        TIME("S"),
        VOLTAGE("V"),
        CURRENT("A"),
        POWER("W"),
        FREQUENCY("Hz");

        private final String symbol;

        UnitType(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }

        /**
         * The type of a unit string such as "mV"; throws IllegalArgumentException for an unknown unit.
         */
        public static UnitType unitType(String units) {
            return Unit.makeUnit(units).getUnitType();
        }

        private static UnitType fromSymbol(String symbol) {
            for (UnitType type : values()) {
                if (type.symbol.equalsIgnoreCase(symbol)) return type;
            }
            return null;
        }
    }

    public static final class Unit {
        private static final String PREFIXES = "pnum kMGT";

        public static final Unit nS = new Unit(UnitType.TIME, -9);
        public static final Unit uS = new Unit(UnitType.TIME, -6);
        public static final Unit mS = new Unit(UnitType.TIME, -3);
        public static final Unit S = new Unit(UnitType.TIME, 0);

        private final UnitType unitType;
        private final int power;

        private Unit(UnitType unitType, int power) {
            this.unitType = unitType;
            this.power = power;
        }

        /**
         * Splits a unit string into an optional SI prefix and a unit symbol: "uS", "µS" and "us" are
         * microseconds, "kHz" is kilohertz. Throws IllegalArgumentException for an unknown unit.
         */
        public static Unit makeUnit(String units) {
            String text = units == null ? "" : units.trim().replace('µ', 'u');
            UnitType type = UnitType.fromSymbol(text);
            if (type != null) return new Unit(type, 0);

            if (text.length() > 1) {
                int prefixIndex = PREFIXES.indexOf(text.charAt(0));
                type = UnitType.fromSymbol(text.substring(1));
                if (prefixIndex >= 0 && prefixIndex != PREFIXES.indexOf(' ') && type != null)
                    return new Unit(type, 3 * (prefixIndex - PREFIXES.indexOf(' ')));
            }
            throw new IllegalArgumentException("Unknown unit: " + units);
        }

        /**
         * The unit of the type whose count per whole unit is the multiplier: 1000000000 gives nano,
         * 1000 milli and 1 the whole unit.
         */
        public static Unit makeUnit(UnitType unitType, int multiplier) {
            return new Unit(unitType, -(int) Math.round(Math.log10(multiplier)));
        }

        public UnitType getUnitType() {
            return unitType;
        }

        public int getPower() {
            return power;
        }

        public String getUnit() {
            return prefix() + unitType.getSymbol();
        }

        /**
         * The unit for display, with the micro sign for micro.
         */
        public String formatted() {
            return getUnit().replace('u', 'µ');
        }

        private String prefix() {
            int index = power / 3 + PREFIXES.indexOf(' ');
            return (power % 3 != 0 || index < 0 || index >= PREFIXES.length()) ? "1e" + power : PREFIXES.substring(index, index + 1).trim();
        }

        public boolean is_nS() { return isTime(-9); }
        public boolean is_uS() { return isTime(-6); }
        public boolean is_mS() { return isTime(-3); }
        public boolean is_S() { return isTime(0); }

        private boolean isTime(int timePower) {
            return unitType == UnitType.TIME && power == timePower;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Unit unit && unit.unitType == unitType && unit.power == power;
        }

        @Override
        public int hashCode() {
            return 31 * unitType.hashCode() + power;
        }

        @Override
        public String toString() {
            return getUnit();
        }
    }

    private Unit baseUnit;

    public UnitConverter(Unit baseUnit) {
        this.baseUnit = baseUnit;
    }

    public UnitConverter(String baseUnit) {
        this(Unit.makeUnit(baseUnit));
    }

    public Unit getBaseUnit() {
        return baseUnit;
    }

    public void setBaseUnit(Unit baseUnit) {
        this.baseUnit = baseUnit;
    }

    public boolean isTime(Unit unit) {
        return unit.getUnitType() == UnitType.TIME;
    }

    /**
     * Scales the value by the difference of the SI prefixes; the unit type is not checked.
     */
    public ObjectObjectPair<Double, Unit> convertToBaseUnits(double value, Unit unit) {
        int shift = unit.getPower() - baseUnit.getPower();
        double converted = shift >= 0 ? value * Math.pow(10, shift) : value / Math.pow(10, -shift);
        return new ObjectObjectPair<>(converted, baseUnit);
    }

    /**
     * Converts text such as "125uS" to its value in the base unit.
     */
    public double convertToBaseUnits_ValueOnly(String valueUnit) {
        double value = Double.parseDouble(removeUnits(valueUnit));
        return convertToBaseUnits(value, Unit.makeUnit(removeNumber(valueUnit))).getP();
    }

    public static String removeUnits(String valueUnit) {
        return ScalableUnits.removeUnits(valueUnit);
    }

    /**
     * What is left once the digits, '.', '-' and spaces are taken out: "125 uS" gives "uS".
     */
    public static String removeNumber(String valueUnit) {
        return valueUnit.replaceAll("[\\d.\\s-]", "");
    }
}
