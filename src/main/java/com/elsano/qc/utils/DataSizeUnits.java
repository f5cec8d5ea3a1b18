/*
 * Size units whose multipliers are successive powers of 1024. Each carries a lookup code and a
 * display text, which are the same strings here.
 */
package com.elsano.qc.utils;

import java.util.ArrayList;
import java.util.EnumSet;

public enum DataSizeUnits {
    KB("KB", "KB", 1024L),
    MB("MB", "MB", 1048576L),
    GB("GB", "GB", 1073741824L),
    TB("TB", "TB", 1099511627776L);

    private String code;
    private String text;
    private long multiplier;

    DataSizeUnits(String code, String text, long multiplier) {
        this.code = code;
        this.text = text;
        this.multiplier = multiplier;
    }

    public String getCode() { return code; }

    public String getText() { return text; }

    public long getMultiplier() { return multiplier; }

    /**
     * The match is exact and case-sensitive, so "kb" returns null.
     */
    public static DataSizeUnits getByCode(String code) {
        for(DataSizeUnits units : values()) {
            if (units.code.equals(code)) return units;
        }
        return null;
    }

    /**
     * The list holds toString values, which are the text fields, in declaration order: KB, MB, GB,
     * TB.
     */
    public static ArrayList<String> getAllAsStringList() {
        ArrayList<String> retVal = new ArrayList<>();
        for(DataSizeUnits m : EnumSet.allOf(DataSizeUnits.class)) {
            retVal.add(m.toString());
        }
        return retVal;
    }

    @Override
    public String toString() {
        return text;
    }

}
