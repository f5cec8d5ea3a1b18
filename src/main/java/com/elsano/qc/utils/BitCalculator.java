package com.elsano.qc.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sizing helpers that map a bit count to the smallest standard Java primitive; the widths match
 * JAVA_PRIMITIVE_TYPE_BITS.
 */
public class BitCalculator {

    // This is the greatest amount of bits allowed by the supporting data type
    private static int maxBitCount = -1;
    /**
     * Insertion order is kept: integer types by width, then floating types. The map is public and
     * mutable.
     */
    public static final Map<String, Integer> JAVA_PRIMITIVE_TYPE_BITS;

    static {
        JAVA_PRIMITIVE_TYPE_BITS = new LinkedHashMap<>();
        JAVA_PRIMITIVE_TYPE_BITS.put("byte", 8);
        JAVA_PRIMITIVE_TYPE_BITS.put("short", 16);
        JAVA_PRIMITIVE_TYPE_BITS.put("int", 32);
        JAVA_PRIMITIVE_TYPE_BITS.put("long", 64);
        JAVA_PRIMITIVE_TYPE_BITS.put("float", 32);
        JAVA_PRIMITIVE_TYPE_BITS.put("double", 64);
    }

    /**
     * Calculates the minimum number of bits required to represent a number,
     * considering the specified bits constraints of the variable (signed or unsigned).
     *
     * @param value  The input value (as a long). Must be non-negative.
     * @param isSigned true if the value is for a signed number type, false for unsigned.
     * @return The minimum number of bits required. Returns 1 for a value of 0.
     * @throws IllegalArgumentException if the input value is negative.
     */
    public static int calculateRequiredBits(long value, boolean isSigned) {
        // Negative values are rejected in both modes, so two's-complement negatives cannot be
        // sized here.
        if (value < 0) {
            throw new IllegalArgumentException("Input 'value' must be non-negative.");
        }

        // Example: 127 needs 7 magnitude bits, so 8 signed or 7 unsigned; 128 needs 9 signed, 8
        // unsigned. Long.MAX_VALUE gives 64 signed and 63 unsigned, so the result is always
        // between 1 and 64.
        if (isSigned) {
            // For signed types (typically two's complement):
            // - If the value is 0, it requires at least 1 bit (the sign bit itself for the number '0').
            // - Otherwise, use one bit for the sign.
            if (value == 0) {
                return 1;
            }
            // Calculate bits for magnitude and add 1 for the sign bit.
            return 64 - Long.numberOfLeadingZeros(value) + 1;
        } else {
            // For unsigned types (value is guaranteed to be >= 0):
            // - If the value is 0, it requires at least 1 bit.
            if (value == 0) {
                return 1;
            }
            // The number of bits required is 64 minus the number of leading zeros
            // in its 64-bit representation.
            return 64 - Long.numberOfLeadingZeros(value);
        }
    }

    /**
     * Determines the appropriate standard Java primitive type to fit a given number of bits:
     * byte, short, int, long for integers, or float, double for floating-point.
     *
     * @param bitsRequired The number of bits required by a value.
     * @param requiresFloatingPoint true to select a floating-point type, false for an integer type.
     * @return The name of the smallest standard Java primitive type that can fit the bits.
     * e.g., "byte", "short", "int", "long", "float", "double".
     * @throws IllegalArgumentException if bitsRequired is less than or equal to 0,
     * or if it's too large for even the long or double type.
     */
    public static String getJavaTypeForBits(int bitsRequired, boolean requiresFloatingPoint) {
        if (bitsRequired <= 0) {
            throw new IllegalArgumentException("bitsRequired must be positive.");
        }

        // Selection is by width alone: 9 integer bits give "short", and any floating request up to
        // 32 bits gives "float", whatever precision the value needs.
        if (requiresFloatingPoint) {
            if (bitsRequired <= 32) {
                return "float";
            } else if (bitsRequired <= 64) {
                return "double";
            } else {
                throw new IllegalArgumentException("No standard Java primitive floating-point type can fit " + bitsRequired + " bits.");
            }
        } else {
            // Handle integer types
            if (bitsRequired <= 8) {
                return "byte";
            } else if (bitsRequired <= 16) {
                return "short";
            } else if (bitsRequired <= 32) {
                return "int";
            } else if (bitsRequired <= 64) {
                return "long";
            } else {
                // If we reach here, bits required exceed 64.
                throw new IllegalArgumentException("No standard Java primitive integer type can fit " + bitsRequired + " bits.");
            }
        }
    }

    /**
     * Finds the highest theoretical value that can be represented by a given number of bits
     * in standard Java primitive types (byte, short, int, long for integers;
     * float, double for floating-point).
     * <p>
     * For example:
     * - 8 bits for an integer returns 127 (for byte)
     * - 16 bits for an integer returns 32767 (for short)
     * - 32 bits for an integer returns 2147483647 (for int)
     * - 64 bits for an integer returns 9223372036854775807 (for long)
     * - 32 bits for a float returns the bit representation of the max float
     * - 64 bits for a float returns the bit representation of the max double
     *
     * @param bitCount The number of bits.
     * @param isFloatingPoint true if the value is for float or double, false for integer types.
     * @return The highest theoretical value that can fit in the given bit count,
     * returned as a long. For floating-point types, the bit representation is stored in a long.
     * @throws IllegalArgumentException if bitCount is less than or equal to 0,
     * or if bitCount is too large for standard Java types (e.g., > 64).
     */
    public static long getMaxTheoreticalValue(int bitCount, boolean isFloatingPoint) {
        if (bitCount <= 0) {
            throw new IllegalArgumentException("bitCount must be positive.");
        }

        // Floating results are raw IEEE 754 bit patterns, not numeric maxima; the float case is
        // the int pattern widened to a positive long. Decode with Float.intBitsToFloat or
        // Double.longBitsToDouble before comparing with data values.
        if (isFloatingPoint) {
            if (bitCount <= 32) {
                // For 32 bits, this corresponds to Java's float type
                return Float.floatToIntBits(Float.MAX_VALUE);
            } else if (bitCount <= 64) {
                // For 64 bits (and up to 64), this corresponds to Java's double type
                return Double.doubleToLongBits(Double.MAX_VALUE);
            } else {
                throw new IllegalArgumentException("bitCount > 64 is not supported for standard Java floating-point types.");
            }
        } else {
            // Handle integer types
            if (bitCount > 64) {
                throw new IllegalArgumentException("bitCount > 64: No standard Java primitive integer type fits this many bits.");
            }

            // Integer results are always the signed maximum of the rounded-up type, even for
            // unsigned data: 9 bits give 32767, not 511.
            if (bitCount <= 8) {
                return Byte.MAX_VALUE; // 127
            } else if (bitCount <= 16) {
                return Short.MAX_VALUE; // 32767
            } else if (bitCount <= 32) {
                return Integer.MAX_VALUE; // 2147483647
            } else {
                // This covers bitCount from 33 to 64
                return Long.MAX_VALUE; // 9223372036854775807
            }
        }
    }

    /**
     * Prints sample results; the trailing comments give the expected counts, and the negative
     * input shows the exception path.
     */
    public static void main(String[] args) {
        System.out.println("--- Using long for values ---");

        // Signed examples
        System.out.println("Signed Tests (long input):");
        System.out.println("Value = 0L, Signed = true, Bits = " + calculateRequiredBits(0L, true));

        // A value just over Integer.MAX_VALUE (2^31 - 1)
        long largeSignedVal = (long)Integer.MAX_VALUE + 1L; // Equivalent to 2^31
        System.out.println("Value = " + largeSignedVal + "L (2^31), Signed = true, Bits = " + calculateRequiredBits(largeSignedVal, true)); // Expected: 33

        System.out.println("Value = Long.MAX_VALUE, Signed = true, Bits = " + calculateRequiredBits(Long.MAX_VALUE, true)); // Expected: 64


        // Unsigned examples
        System.out.println("\nUnsigned Tests (long input):");
        System.out.println("Value = 0L, Signed = false, Bits = " + calculateRequiredBits(0L, false)); // Expected: 1

        // A value that would exceed a signed 32-bit int but fits an unsigned 32-bit (max value 2^32 - 1)
        long largeUnsignedVal = (1L << 32) - 1L; // Equivalent to 2^32 - 1
        System.out.println("Value = " + largeUnsignedVal + "L (2^32-1), Signed = false, Bits = " + calculateRequiredBits(largeUnsignedVal, false)); // Expected: 32

        System.out.println("Value = Long.MAX_VALUE, Signed = false, Bits = " + calculateRequiredBits(Long.MAX_VALUE, false)); // Expected: 63

        // Error case: negative value
        try {
            System.out.println(calculateRequiredBits(-5L, true)); // This will throw
        } catch (IllegalArgumentException e) {
            System.err.println("Error for -5L (signed): " + e.getMessage());
        }
    }

    /**
     * -1 means no limit has been set; the value is static and shared by every caller.
     */
    public static int getMaxBitCount() {
        return maxBitCount;
    }

    /**
     * Any int is stored unchecked; isMaxBitCountValid treats values below 1 as unset.
     */
    public static void setMaxBitCount(int maxBitCount) {
        BitCalculator.maxBitCount = maxBitCount;
    }

    public static boolean isMaxBitCountValid() {
        return (maxBitCount >= 1);
    }

}
