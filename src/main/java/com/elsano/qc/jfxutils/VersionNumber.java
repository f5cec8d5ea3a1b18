/*
 * Turns a dotted version string into an int array, compares two such arrays part by part, and
 * prints them back with dots. Parts are cut at a hyphen and parts that are not integers are
 * dropped, so the stored array may be shorter than the input.
 */
package com.elsano.qc.jfxutils;

import com.elsano.qc.utils.Utilities;

import java.util.ArrayList;

public class VersionNumber implements Comparable<VersionNumber> {
    public final int[] version;

    public VersionNumber(int[] version) {
        this.version = new int[version.length];
        for (int i = 0; i < version.length; i++) {
            this.version[i] = version[i];
        }
    }

    public VersionNumber(String ver) throws NumberFormatException {

        String[] sub_ver = ver.split("\\.");    // "\\." but not ".", as the latter is a special character
        for (int i = 0; i < sub_ver.length; i++) {
            final String s = sub_ver[i];
            // Drops everything from the first hyphen onwards, so "2-beta" becomes "2".
            int hyphenIndex = s.indexOf('-');
            if (hyphenIndex != -1) {
                sub_ver[i] = s.substring(0, hyphenIndex);
            }
        }

        // count number of integers available - anything after a hyphen
        // in each part has already been stripped
        int numberInts = 0;

        // A first pass counts the usable parts so the array can be sized; the second pass fills it
        // in the same order.
        for (int v = 0; v < sub_ver.length; v++) {

            if (Utilities.isInteger(sub_ver[v])) {
                numberInts++;
            }
        }

        version = new int[numberInts];

        int n = 0;
        for (int v = 0; v < sub_ver.length; v++) {
            if (Utilities.isInteger(sub_ver[v])) {
                version[n++] = Integer.parseInt(sub_ver[v].trim());
            }
        }
    }

    @Override
    public int compareTo(VersionNumber other) {
        int otherPart;
        int depth;

        // Compares up to the longer length and treats missing parts as 0, so "1.2" and "1.2.0"
        // compare equal.
        if (other.version.length > version.length) {
            depth = other.version.length;
        } else {
            depth = version.length;
        }

        for (int i = 0; i < depth; i++) {

            if (i >= other.version.length) {
                otherPart = 0;
            } else {
                otherPart = other.version[i];
            }

            int thisPart;
            if (i >= version.length) {
                thisPart = 0;
            } else {
                thisPart = version[i];
            }

            // The first differing part decides: 1.2.3 against 1.3 gives -1 at index 1.
            if (otherPart > thisPart) {
                return -1;
            }
            if (otherPart < thisPart) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {

        // Stripped suffixes are not restored, so a version parsed from "1.2-rc" prints "1.2".
        ArrayList<String> numbers = new ArrayList<String>(version.length);
        for (int n = 0; n < version.length; n++) {
            numbers.add(Integer.toString(version[n]));
        }
        return String.join(".", numbers);
    }
}
