package com.elsano.qc.utils;

import java.util.ArrayList;
import java.util.List;

public final class StringUtilities {

    private StringUtilities() {
    }

    /**
     * Every index at which part starts in text, in order; overlapping matches count.
     */
    public static List<Integer> allIndicesOf(String text, String part) {
        List<Integer> indices = new ArrayList<>();
        int index = text.indexOf(part);
        while (index >= 0) {
            indices.add(index);
            index = text.indexOf(part, index + 1);
        }
        return indices;
    }
}
