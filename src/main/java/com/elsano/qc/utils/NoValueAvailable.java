package com.elsano.qc.utils;

/**
 * Holds "no value available" markers for each primitive type. Each marker is the type's minimum,
 * except for float and double. The static conversions and isNAV checks always use the static
 * markers and never read the instance fields.
 */
public class NoValueAvailable {
    private byte byteNoValueAvailable = Byte.MIN_VALUE;
    private short shortNoValueAvailable = Short.MIN_VALUE;
    private int intNoValueAvailable = Integer.MIN_VALUE;
    private long longNoValueAvailable = Long.MIN_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not the most negative one.
     * The float overloads compare against exactly that value.
     */
    private float floatNoValueAvailable = Float.MIN_VALUE;
    /**
     * Negative infinity sorts below every finite value and can still be tested with ==, which
     * would not work with NaN.
     */
    private double doubleNoValueAvailable = Double.NEGATIVE_INFINITY;

    public byte getByteNoValueAvailable() {
        return byteNoValueAvailable;
    }

    public void setByteNoValueAvailable(byte byteNoValueAvailable) {
        this.byteNoValueAvailable = byteNoValueAvailable;
    }

    public short getShortNoValueAvailable() {
        return shortNoValueAvailable;
    }

    public void setShortNoValueAvailable(short shortNoValueAvailable) {
        this.shortNoValueAvailable = shortNoValueAvailable;
    }

    public int getIntNoValueAvailable() {
        return intNoValueAvailable;
    }

    public void setIntNoValueAvailable(int intNoValueAvailable) {
        this.intNoValueAvailable = intNoValueAvailable;
    }

    public long getLongNoValueAvailable() {
        return longNoValueAvailable;
    }

    public void setLongNoValueAvailable(long longNoValueAvailable) {
        this.longNoValueAvailable = longNoValueAvailable;
    }

    public float getFloatNoValueAvailable() {
        return floatNoValueAvailable;
    }

    public void setFloatNoValueAvailable(float floatNoValueAvailable) {
        this.floatNoValueAvailable = floatNoValueAvailable;
    }

    public double getDoubleNoValueAvailable() {
        return doubleNoValueAvailable;
    }

    public void setDoubleNoValueAvailable(double doubleNoValueAvailable) {
        this.doubleNoValueAvailable = doubleNoValueAvailable;
    }

    public static byte byteNoValueAvailable() {
        return Byte.MIN_VALUE;
    }

    public static short shortNoValueAvailable() {
        return Short.MIN_VALUE;
    }

    public static int intNoValueAvailable() {
        return Integer.MIN_VALUE;
    }

    public static long longNoValueAvailable() {
        return Long.MIN_VALUE;
    }

    public static float floatNoValueAvailable() {
        return Float.MIN_VALUE;
    }

    public static double doubleNoValueAvailable() {
        return Double.NEGATIVE_INFINITY;
    }



    /*
    Converting from numerics with the possibility of NAV
     */
    public static double toDouble(byte value) {
        return toDouble(value, byteNoValueAvailable(), doubleNoValueAvailable());
    }

    public static double toDouble(short value) {
        return toDouble(value, shortNoValueAvailable(), doubleNoValueAvailable());
    }

    public static double toDouble(int value) {
        return toDouble(value, intNoValueAvailable(), doubleNoValueAvailable());
    }

    public static double toDouble(long value) {
        return toDouble(value, longNoValueAvailable(), doubleNoValueAvailable());
    }

    public static double toDouble(float value) {
        return toDouble(value, floatNoValueAvailable(), doubleNoValueAvailable());
    }

    /**
     * The double marker already is negative infinity, so it passes through unchanged.
     */
    public static double toDouble(double value) {
        // no NAV double here - just return the value
        return value;
    }
    /*
    Utility functions
     */
    public static double toDouble(byte value,
                                  byte byteNotAValue, double doubleNotAValue) {
        double retval;
        // compare value with the not-a-value representation
        if (value == byteNotAValue) {
            // if it is not a value, return the double not a value instead
            // of the integer value
            retval = doubleNotAValue;
        } else {
            // it is, return the value directly cast to a double
            retval= value;
        }
        return retval;
    }

    public static double toDouble(short value, short shortNotAValue, double doubleNotAValue) {
        double retval;
        // compare value with the not-a-value representation
        if (value == shortNotAValue) {
            // if it is not a value, return the double not a value instead
            // of the integer value
            retval = doubleNotAValue;
        } else {
            // it is, return the value directly cast to a double
            retval= value;
        }
        return retval;
    }

    public static double toDouble(int value, int intNotAValue, double doubleNotAValue) {
        double retval;
        // compare value with the not-a-value representation
        if (value == intNotAValue) {
            // if it is not a value, return the double not a value instead
            // of the integer value
            retval = doubleNotAValue;
        } else {
            // it is, return the value directly cast to a double
            retval= value;
        }
        return retval;
    }

    /**
     * Any other long is widened to double, which rounds above 2^53. For example, 2^53 + 1 becomes
     * 2^53.
     */
    public static double toDouble(long value, long longNotAValue, double doubleNotAValue) {
        double retval;
        // compare value with the not-a-value representation
        if (value == longNotAValue) {
            // if it is not a value, return the double not a value instead
            // of the integer value
            retval = doubleNotAValue;
        } else {
            // it is, return the value directly cast to a double
            retval= value;
        }
        return retval;
    }

    /**
     * Compared with ==, so a NaN input never matches the marker and is returned as NaN.
     */
    public static double toDouble(float value, float floatNotAValue, double doubleNotAValue) {
        double retval;
        // compare value with the not-a-value representation
        if (value == floatNotAValue) {
            // if it is not a value, return the double not a value instead
            // of the integer value
            retval = doubleNotAValue;
        } else {
            // it is, return the value directly cast to a double
            retval= value;
        }
        return retval;
    }

    /*
    Questions about NAV
     */
    public static boolean isNAV(byte value) {
        // compare value with the not-a-value representation
        return (value == byteNoValueAvailable());
    }

    public static boolean isNAV(short value) {
        // compare value with the not-a-value representation
        return (value == shortNoValueAvailable());
    }

    public static boolean isNAV(int value) {
        // compare value with the not-a-value representation
        return (value == intNoValueAvailable());
    }

    public static boolean isNAV(long value) {
        // compare value with the not-a-value representation
        return (value == longNoValueAvailable());
    }

    public static boolean isNAV(float value) {
        // compare value with the not-a-value representation
        return (value == floatNoValueAvailable());
    }

    /**
     * NaN gives false, since NaN is never equal to anything. Only negative infinity counts as no
     * value.
     */
    public static boolean isNAV(double value) {
        // compare value with the not-a-value representation
        return (value == doubleNoValueAvailable());
    }

}
