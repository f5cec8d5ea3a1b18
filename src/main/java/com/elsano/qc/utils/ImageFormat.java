/*
 * Image file formats, each with a short lowercase code and a descriptive name. The code serves as
 * both the lookup key and the string form.
 */
package com.elsano.qc.utils;

import java.util.ArrayList;
import java.util.EnumSet;

public enum ImageFormat {
    JPG("jpg", "Joint Photographic Experts Group"),
    PNG("png", "Portable Network Graphics");

    private String code;
    private String text;

    ImageFormat(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() { return code; }

    public String getText() { return text; }

    /**
     * The comparison is case-sensitive, so "jpg" finds JPG but "JPG" returns null.
     */
    public static ImageFormat getByCode(String code) {
        for(ImageFormat format : values()) {
            if (format.code.equals(code)) return format;
        }
        return null;
    }

    /**
     * Because toString returns the code, this list is jpg, png.
     */
    public static ArrayList<String> getAllAsStringList() {
        ArrayList<String> retVal = new ArrayList<>();
        for(ImageFormat m : EnumSet.allOf(ImageFormat.class)) {
            retVal.add(m.toString());
        }
        return retVal;
    }

    @Override
    public String toString() {
        return code;
    }

}
