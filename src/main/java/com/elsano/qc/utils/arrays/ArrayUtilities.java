package com.elsano.qc.utils.arrays;

import com.elsano.qc.utils.NoValueAvailable;
import com.elsano.qc.utils.Utilities;

/**
 * Static helpers for comparing, converting and copying primitive arrays. Each toXxxArray method
 * allocates a new array of the source length and leaves the source untouched. Every method reads
 * array lengths first, so a null array argument throws NullPointerException.
 */
public class ArrayUtilities {

    /**
     * Checks if all values in an array are the same within a certain tolerance
     *
     * @param array     The array to check
     * @param tolerance Tolerance for values being the same
     * @return true, if all values are the same within the tolerance (false otherwise)
     */
    public static boolean isAllValuesSame(double[] array, double tolerance) {
        // An empty array has no pair to disagree, so it counts as all the same.
        if (array.length == 0) {
            return true;
        }
        // Every element, array[0] included, is compared with array[0] rather than with its
        // neighbours. The tolerance is therefore measured from the first element, and reordering
        // the array can change the result.
        return isAllValuesEqualToValue(array, array[0], tolerance);
    }

    /**
     * Checks if the values in a number array are equal to a value
     *
     * @param array     The array to check
     * @param value     The value to check equality against
     * @param tolerance Tolerance within which the values are considered equal
     * @return true if all values are within the tolerance, false otherwise
     */
    public static boolean isAllValuesEqualToValue(double[] array, double value, double tolerance) {
        for (double arrayValue : array) {
            // The tolerance is used only when both numbers are finite. Infinities and NaN take the
            // exact-match branch below.
            if (Double.isFinite(arrayValue) && Double.isFinite(value)) {
                if (!Utilities.eq(arrayValue, value, tolerance)) {
                    // Mismatch
                    return false;
                }
            } else {
                // A finite value never matches a non-finite one, whatever the tolerance is.
                if (!Double.isFinite(arrayValue) && Double.isFinite(value)) {
                    return false;
                } else if (Double.isFinite(arrayValue) && !Double.isFinite(value)) {
                    return false;
                } else {
                    // Both values are non-finite, so they must match exactly. An infinity matches
                    // only the same signed infinity. NaN != NaN is always true, so a NaN on either
                    // side gives false.
                    if (arrayValue != value) {
                        // Mismatch
                        return false;
                    }
                }
            }
        }
        // Reached for an empty array, so any value, NaN included, reports true.
        return true;
    }

    /**
     * Checks if all the values in an array are the same
     *
     * @param array1 Array of first values
     * @param array2 Array of second values to check against
     * @return true if values are the same (false otherwise)
     */
    public static boolean isSameValues(boolean[] array1, boolean[] array2) {
        // Arrays of different lengths never match, and two empty arrays always do. Matching is
        // element by element, in order.
        int numElements = array1.length;
        if (array2.length != numElements) {
            return false;
        }
        for (int i = 0; i < numElements; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all the values in an array are the same
     *
     * @param array1 Array of first values
     * @param array2 Array of second values to check against
     * @return true if values are the same (false otherwise)
     */
    public static boolean isSameValues(byte[] array1, byte[] array2) {
        int numElements = array1.length;
        if (array2.length != numElements) {
            return false;
        }
        for (int i = 0; i < numElements; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all the values in an array are the same
     *
     * @param array1 Array of first values
     * @param array2 Array of second values to check against
     * @return true if values are the same (false otherwise)
     */
    public static boolean isSameValues(short[] array1, short[] array2) {
        int numElements = array1.length;
        if (array2.length != numElements) {
            return false;
        }
        for (int i = 0; i < numElements; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all the values in an array are the same
     *
     * @param array1 Array of first values
     * @param array2 Array of second values to check against
     * @return true if values are the same (false otherwise)
     */
    public static boolean isSameValues(int[] array1, int[] array2) {
        int numElements = array1.length;
        if (array2.length != numElements) {
            return false;
        }
        for (int i = 0; i < numElements; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all the values in an array are the same
     *
     * @param array1 Array of first values
     * @param array2 Array of second values to check against
     * @return true if values are the same (false otherwise)
     */
    public static boolean isSameValues(long[] array1, long[] array2) {
        int numElements = array1.length;
        if (array2.length != numElements) {
            return false;
        }
        for (int i = 0; i < numElements; i++) {
            if (array1[i] != array2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all the values in an array are the same
     *
     * @param array1    Array of first values
     * @param array2    Array of second values to check against
     * @param tolerance Tolerance for values being the same
     * @return true if values are the same, within the tolerance, (false otherwise)
     */
    public static boolean isSameValues(float[] array1, float[] array2, float tolerance) {
        int numElements = array1.length;
        if (array2.length != numElements) {
            return false;
        }
        for (int i = 0; i < numElements; i++) {
            // A difference exactly equal to the tolerance still counts as the same. For example,
            // 1.0f and 1.5f with a tolerance of 0.5f match. NaN matches only NaN.
            if (Math.abs(array1[i] - array2[i]) > tolerance || Float.isNaN(array1[i]) != Float.isNaN(array2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if all the values in an array are the same
     *
     * @param array1    Array of first values
     * @param array2    Array of second values to check against
     * @param tolerance Tolerance for values being the same
     * @return true if values are the same, within the tolerance, (false otherwise)
     */
    public static boolean isSameValues(double[] array1, double[] array2, double tolerance) {
        int numElements = array1.length;
        if (array2.length != numElements) {
            return false;
        }
        for (int i = 0; i < numElements; i++) {
            // The boundary is inclusive, so 2.0 and 2.25 with a tolerance of 0.25 match. A zero
            // tolerance requires equal values. Unlike isAllValuesEqualToValue, there is no
            // separate branch for non-finite values, but NaN matches only NaN.
            if (Math.abs(array1[i] - array2[i]) > tolerance || Double.isNaN(array1[i]) != Double.isNaN(array2[i])) {
                return false;
            }
        }
        return true;
    }

    /////////////////// Array Conversions to doubles

    /**
     * Converts byte[] to double[]
     *
     * @param bArray The source byte array
     * @return The output double[]
     */
    public static double[] toDoubleArray(byte[] bArray) {
        double[] dArray = new double[bArray.length];
        for (int i=0; i < bArray.length; i++) {
            dArray[i] = (double) bArray[i];
        }
        return dArray;
    }

    /**
     * Converts byte[] to double[], replacing values equal to the notAValue with doubleNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with doubleNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param bArray The source byte array
     * @param bNotAValue The value to check for unsuitable values
     * @param doubleNotAValue The value to substitute instead of unsuitable values
     * @return The output double[]
     */
    public static double[] toDoubleArray(byte[] bArray, byte bNotAValue, double doubleNotAValue) {
        // The source marker comes before the destination marker here. This is the opposite order
        // from the toByteArray, toShortArray, toIntArray, toLongArray and toFloatArray overloads.
        double[] dArray = new double[bArray.length];
        for (int i=0; i < bArray.length; i++) {
            dArray[i] = NoValueAvailable.toDouble(bArray[i], bNotAValue, doubleNotAValue);
        }
        return dArray;
    }

    /**
     * Converts short[] to double[]
     *
     * @param sArray The source shorts array
     * @return The output double[]
     */
    public static double[] toDoubleArray(short[] sArray) {
        double[] dArray = new double[sArray.length];
        for (int i=0; i < sArray.length; i++) {
            dArray[i] = (double) sArray[i];
        }
        return dArray;
    }

    /**
     * Converts short[] to double[], replacing values equal to the notAValue with doubleNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with doubleNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param sArray The source short array
     * @param sNotAValue The value to check for unsuitable values
     * @param doubleNotAValue The value to substitute instead of unsuitable values
     * @return The output double[]
     */
    public static double[] toDoubleArray(short[] sArray, short sNotAValue, double doubleNotAValue) {
        double[] dArray = new double[sArray.length];
        for (int i=0; i < sArray.length; i++) {
            dArray[i] = NoValueAvailable.toDouble(sArray[i], sNotAValue, doubleNotAValue);
        }
        return dArray;
    }

    /**
     * Converts int[] to double[]
     *
     * @param iArray The source int array
     * @return The output double[]
     */
    public static double[] toDoubleArray(int[] iArray) {
        double[] dArray = new double[iArray.length];
        for (int i=0; i < iArray.length; i++) {
            dArray[i] = (double) iArray[i];
        }
        return dArray;
    }

    /**
     * Converts int[] to double[], replacing values equal to the notAValue with doubleNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with doubleNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param iArray The source int array
     * @param iNotAValue The value to check for unsuitable values
     * @param doubleNotAValue The value to substitute instead of unsuitable values
     * @return The output double[]
     */
    public static double[] toDoubleArray(int[] iArray, int iNotAValue, double doubleNotAValue) {
        double[] dArray = new double[iArray.length];
        for (int i=0; i < iArray.length; i++) {
            dArray[i] = NoValueAvailable.toDouble(iArray[i], iNotAValue, doubleNotAValue);
        }
        return dArray;
    }

    /**
     * Converts long[] to double[]
     *
     * @param lArray The source long array
     * @return The output double[]
     */
    public static double[] toDoubleArray(long[] lArray) {
        double[] dArray = new double[lArray.length];
        for (int i=0; i < lArray.length; i++) {
            // Longs above 2^53 in magnitude round to the nearest double. For example,
            // 9007199254740993 becomes 9007199254740992.0.
            dArray[i] = (double) lArray[i];
        }
        return dArray;
    }

    /**
     * Converts long[] to double[], replacing values equal to the notAValue with doubleNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with doubleNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param lArray The source long array
     * @param lNotAValue The value to check for unsuitable values
     * @param doubleNotAValue The value to substitute instead of unsuitable values
     * @return The output double[]
     */
    public static double[] toDoubleArray(long[] lArray, long lNotAValue, double doubleNotAValue) {
        double[] dArray = new double[lArray.length];
        for (int i=0; i < lArray.length; i++) {
            dArray[i] = NoValueAvailable.toDouble(lArray[i], lNotAValue, doubleNotAValue);
        }
        return dArray;
    }

    /**
     * Converts float[] to double[]
     *
     * @param fArray The source float array
     * @return The output double[]
     */
    public static double[] toDoubleArray(float[] fArray) {
        double[] dArray = new double[fArray.length];
        for (int i=0; i < fArray.length; i++) {
            dArray[i] = (double) fArray[i];
        }
        return dArray;
    }

    /**
     * Converts float[] to double[], replacing values equal to the notAValue with doubleNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with doubleNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param fArray The source float array
     * @param fNotAValue The value to check for unsuitable values
     * @param doubleNotAValue The value to substitute instead of unsuitable values
     * @return The output double[]
     */
    public static double[] toDoubleArray(float[] fArray, float fNotAValue, double doubleNotAValue) {
        double[] dArray = new double[fArray.length];
        for (int i=0; i < fArray.length; i++) {
            dArray[i] = NoValueAvailable.toDouble(fArray[i], fNotAValue, doubleNotAValue);
        }
        return dArray;
    }

    /////////////////// Array Conversions to bytes

    /**
     * Converts shorts[] to byte[], replacing values equal to the notAValue with byteNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with byteNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param sArray The source short array
     * @param byteNotAValue Unsuitable value in destination
     * @param shortNotAValue Unsuitable value in source
     * @return the output byte[]
     */
    public static byte[] toByteArray(short[] sArray, byte byteNotAValue, short shortNotAValue) {
        byte[] bArray = new byte[sArray.length];
        for (int i=0; i<sArray.length; i++) {
            short sValue = sArray[i];
            // Only the exact source marker is replaced. Any other source value that narrows onto
            // byteNotAValue also ends up as the marker. For example, 256 narrows to 0 and so
            // matches a byte marker of 0.
            if (sValue == shortNotAValue) {
                // Unsuitable value
                bArray[i] = byteNotAValue;
            } else {
                // Suitable value
                bArray[i] = (byte) sValue;
            }
        }
        return bArray;
    }

    /**
     * Converts int[] to byte[], replacing values equal to the notAValue with byteNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with byteNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param iArray The source int array
     * @param byteNotAValue Unsuitable value in destination
     * @param intNotAValue Unsuitable value in source
     * @return The output byte[]
     */
    public static byte[] toByteArray(int[] iArray, byte byteNotAValue, int intNotAValue) {
        byte[] bArray = new byte[iArray.length];
        for (int i=0; i<iArray.length; i++) {
            int iValue = iArray[i];
            if (iValue == intNotAValue) {
                // Unsuitable value
                bArray[i] = byteNotAValue;
            } else {
                // Suitable value
                bArray[i] = (byte) iValue;
            }
        }
        return bArray;
    }

    /**
     * Converts long[] to byte[], replacing values equal to the notAValue with byteNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with byteNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param lArray The source long array
     * @param byteNotAValue Unsuitable value in destination
     * @param longNotAValue Unsuitable value in source
     * @return The output byte[]
     */
    public static byte[] toByteArray(long[] lArray, byte byteNotAValue, long longNotAValue) {
        byte[] bArray = new byte[lArray.length];
        for (int i=0; i<lArray.length; i++) {
            long lValue = lArray[i];
            if (lValue == longNotAValue) {
                // Unsuitable value
                bArray[i] = byteNotAValue;
            } else {
                // Suitable value
                bArray[i] = (byte) lValue;
            }
        }
        return bArray;
    }

    /**
     * Converts float[] to byte[], replacing values equal to the notAValue with byteNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with byteNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param fArray The source float array
     * @param byteNotAValue Unsuitable value in destination
     * @param floatNotAValue Unsuitable value in source
     * @return The output byte[]
     */
    public static byte[] toByteArray(float[] fArray, byte byteNotAValue, float floatNotAValue) {
        byte[] bArray = new byte[fArray.length];
        for (int i=0; i<fArray.length; i++) {
            float fValue = fArray[i];
            // Matching uses ==. A NaN marker therefore never matches any element, including NaN
            // elements, which pass through the cast instead and become 0.
            if (fValue == floatNotAValue) {
                // Unsuitable value
                bArray[i] = byteNotAValue;
            } else {
                // Suitable value
                bArray[i] = (byte) fValue;
            }
        }
        return bArray;
    }

    /**
     * Converts double[] to byte[]
     *
     * @param dArray The source double array
     * @return The output byte[]
     */
    public static byte[] toByteArray(double[] dArray) {
        byte[] bArray = new byte[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            // A double narrows to byte in two steps: it is first truncated toward zero into int
            // range, then reduced to its low 8 bits. For example, 200.7 gives 200, which gives
            // -56, and NaN gives 0.
            bArray[i] =  (byte) dArray[i];
        }
        return bArray;
    }

    /**
     * Converts double[] to byte[], replacing values equal to the notAValue with byteNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with byteNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param dArray The source double array
     * @param byteNotAValue Unsuitable value in destination
     * @param doubleNotAValue Unsuitable value in source
     * @return The output byte[]
     */
    public static byte[] toByteArray(double[] dArray, byte byteNotAValue, double doubleNotAValue) {
        byte[] bArray = new byte[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            double dValue = dArray[i];
            // Matching uses ==, so a marker of 0.0 also matches -0.0. A NaN marker matches
            // nothing, and NaN elements then cast to 0.
            if (dValue == doubleNotAValue) {
                // Unsuitable value
                bArray[i] = byteNotAValue;
            } else {
                // Suitable value
                bArray[i] = (byte) dValue;
            }
        }
        return bArray;
    }

    /////////////////// Array Conversions to shorts

    /**
     * Converts byte[] to short[], replacing values equal to the notAValue with shortNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with shortNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param bArray The source byte array
     * @param shortNotAValue Unsuitable value in destination
     * @param byteNotAValue Unsuitable value in source
     * @return The output short[]
     */
    public static short[] toShortArray(byte[] bArray, short shortNotAValue, byte byteNotAValue) {
        short[] sArray = new short[bArray.length];
        for (int i=0; i<bArray.length; i++) {
            byte bValue = bArray[i];
            if (bValue == byteNotAValue) {
                // Unsuitable value
                sArray[i] = shortNotAValue;
            } else {
                // Suitable value
                sArray[i] = (short) bValue;
            }
        }
        return sArray;
    }

    /**
     * Converts int[] to short[], replacing values equal to the notAValue with shortNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with shortNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param iArray The source int array
     * @param shortNotAValue Unsuitable value in destination
     * @param intNotAValue Unsuitable value in source
     * @return The output short[]
     */
    public static short[] toShortArray(int[] iArray, short shortNotAValue, int intNotAValue) {
        short[] sArray = new short[iArray.length];
        for (int i=0; i<iArray.length; i++) {
            int iValue = iArray[i];
            if (iValue == intNotAValue) {
                // Unsuitable value in source
                sArray[i] = shortNotAValue;
            } else {
                // Suitable value
                sArray[i] = (short) iValue;
            }
        }
        return sArray;
    }

    /**
     * Converts long[] to short[], replacing values equal to the notAValue with shortNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with shortNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param lArray The source long array
     * @param shortNotAValue Unsuitable value in destination
     * @param longNotAValue Unsuitable value in source
     * @return The output short[]
     */
    public static short[] toShortArray(long[] lArray, short shortNotAValue, long longNotAValue) {
        short[] sArray = new short[lArray.length];
        for (int i=0; i<lArray.length; i++) {
            long lValue = lArray[i];
            if (lValue == longNotAValue) {
                // Unsuitable value
                sArray[i] = shortNotAValue;
            } else {
                // Suitable value
                sArray[i] = (short) lValue;
            }
        }
        return sArray;
    }

    /**
     * Converts float[] to short[], replacing values equal to the notAValue with shortNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with shortNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param flArray The source float array
     * @param shortNotAValue Unsuitable value in destination
     * @param floatNotAValue Unsuitable value in source
     * @return The output short[]
     */
    public static short[] toShortArray(float[] flArray, short shortNotAValue, float floatNotAValue) {
        short[] sArray = new short[flArray.length];
        for (int i=0; i<flArray.length; i++) {
            float fValue = flArray[i];
            if (fValue == floatNotAValue) {
                // Unsuitable value
                sArray[i] = shortNotAValue;
            } else {
                // Suitable value
                sArray[i] = (short) fValue;
            }
        }
        return sArray;
    }

    /**
     * Converts double[] to short[]
     *
     * @param dArray The source double array
     * @return The output short[]
     */
    public static short[] toShortArray(double[] dArray) {
        short[] sArray = new short[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            // A double narrows to short via int: it is truncated toward zero, then the low 16 bits
            // are kept. For example, 40000.9 gives 40000, which gives -25536.
            sArray[i] =  (short) dArray[i];
        }
        return sArray;
    }

    /**
     * Converts double[] to short[], replacing values equal to the notAValue with shortNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with shortNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param dlArray The source double array
     * @param shortNotAValue Unsuitable value in destination
     * @param doubleNotAValue Unsuitable value in source
     * @return The output short[]
     */
    public static short[] toShortArray(double[] dlArray, short shortNotAValue, double doubleNotAValue) {
        short[] sArray = new short[dlArray.length];
        for (int i=0; i<dlArray.length; i++) {
            double dValue = dlArray[i];
            if (dValue == doubleNotAValue) {
                // Unsuitable value
                sArray[i] = shortNotAValue;
            } else {
                // Suitable value
                sArray[i] = (short) dValue;
            }
        }
        return sArray;
    }

    /////////////////// Array Conversions to ints

    /**
     * Converts byte[] to int[], replacing values equal to the notAValue with intNotAValue.
     *
     * @param bArray The source byte array
     * @param intNotAValue Unsuitable value in destination
     * @param byteNotAValue Unsuitable value in source
     * @return The output int[]
     */
    public static int[] toIntArray(byte[] bArray, int intNotAValue, byte byteNotAValue) {
        int[] iArray = new int[bArray.length];
        for (int i=0; i<bArray.length; i++) {
            byte bValue = bArray[i];
            if (bValue == byteNotAValue) {
                // Unsuitable value
                iArray[i] = intNotAValue;
            } else {
                // Suitable value
                iArray[i] = bValue;
            }
        }
        return iArray;
    }

    /**
     * Converts short[] to int[], replacing values equal to the notAValue with intNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with intNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param sArray The source short array
     * @param intNotAValue Unsuitable value in destination
     * @param shortNotAValue Unsuitable value in source
     * @return The output int[]
     */
    public static int[] toIntArray(short[] sArray, int intNotAValue, short shortNotAValue) {
        int[] iArray = new int[sArray.length];
        for (int i=0; i<sArray.length; i++) {
            short sValue = sArray[i];
            if (sValue == shortNotAValue) {
                // Unsuitable value
                iArray[i] = intNotAValue;
            } else {
                // Suitable value
                iArray[i] = sValue;
            }
        }
        return iArray;
    }

    /**
     * Converts long[] to int[], replacing values equal to the notAValue with intNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with intNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param lArray The source long array
     * @param intNotAValue Unsuitable value in destination
     * @param longNotAValue Unsuitable value in source
     * @return The output int[]
     */
    public static int[] toIntArray(long[] lArray, int intNotAValue, long longNotAValue) {
        int[] iArray = new int[lArray.length];
        for (int i=0; i<lArray.length; i++) {
            long lValue = lArray[i];
            if (lValue == longNotAValue) {
                // Unsuitable value
                iArray[i] = intNotAValue;
            } else {
                // Suitable value
                iArray[i] = (int) lValue;
            }
        }
        return iArray;
    }

    /**
     * Converts float[] to int[], replacing values equal to the notAValue with intNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with intNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param fArray        Source array
     * @param intNotAValue  Destination value that is not a value
     * @param floatNotAValue Source value that is not a value
     * @return The output int[]
     */
    public static int[] toIntArray(float[] fArray, int intNotAValue, float floatNotAValue) {
        int[] iArray = new int[fArray.length];
        for (int i=0; i<fArray.length; i++) {
            float fValue = fArray[i];
            if (fValue == floatNotAValue) {
                // Unsuitable value
                iArray[i] = intNotAValue;
            } else {
                // Suitable value
                iArray[i] = (int) fValue;
            }
        }
        return iArray;
    }

    /**
     * Converts double[] to int[]
     *
     * @param dArray The source double array
     * @return The output int[]
     */
    public static int[] toIntArray(double[] dArray) {
        int[] iArray = new int[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            // Truncates toward zero. Values beyond the int range clamp to Integer.MIN_VALUE or
            // Integer.MAX_VALUE, and NaN gives 0. For example, -2.9 gives -2.
            iArray[i] =  (int) dArray[i];
        }
        return iArray;
    }

    /**
     * Converts double[] to int[], replacing values equal to the notAValue with intNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with intNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param dArray The source double array
     * @param intNotAValue  Destination value that is not a value
     * @param doubleNotAValue Source value that is not a value
     * @return The output int[]
     */
    public static int[] toIntArray(double[] dArray, int intNotAValue, double doubleNotAValue) {
        int[] iArray = new int[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            double dValue = dArray[i];
            if (dValue == doubleNotAValue) {
                // Unsuitable value
                iArray[i] = intNotAValue;
            } else {
                // Suitable value
                iArray[i] = (int) dValue;
            }
        }
        return iArray;
    }

    /////////////////// Array Conversions to longs

    /**
     * Converts byte[] to long[], replacing values equal to the notAValue with longNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with longNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param bArray The source byte array
     * @param longNotAValue Value in destination array for unsuitable value
     * @param byteNotAValue Value in source array for unsuitable value
     * @return The output long[]
     */
    public static long[] toLongArray(byte[] bArray, long longNotAValue, byte byteNotAValue) {
        long[] lArray = new long[bArray.length];
        for (int i=0; i<bArray.length; i++) {
            byte bValue = bArray[i];
            if (bValue == byteNotAValue) {
                // Unsuitable value
                lArray[i] = longNotAValue;
            } else {
                // Suitable value
                lArray[i] = bValue;
            }
        }
        return lArray;
    }

    /**
     * Converts short[] to long[], replacing values equal to the notAValue with longNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with longNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param sArray The source short array
     * @param longNotAValue Unsuitable value in destination
     * @param shortNotAvalue Unsuitable value in source
     * @return The output long[]
     */
    public static long[] toLongArray(short[] sArray, long longNotAValue, short shortNotAvalue) {
        long[] lArray = new long[sArray.length];
        for (int i=0; i<sArray.length; i++) {
            short sValue = sArray[i];
            if (sValue == shortNotAvalue) {
                // Unsuitable value
                lArray[i] = longNotAValue;
            } else {
                // Suitable value
                lArray[i] = sValue;
            }
        }
        return lArray;
    }

    /**
     * Converts int[] to long[], replacing values equal to the notAValue with longNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with longNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param iArray The source int array
     * @param longNotAValue Unsuitable value in destination
     * @param intNotAvalue Unsuitable value in source
     * @return the long[]
     */
    public static long[] toLongArray(int[] iArray, long longNotAValue, int intNotAvalue) {
        long[] lArray = new long[iArray.length];
        for (int i=0; i<iArray.length; i++) {
            int iValue = iArray[i];
            if (iValue == intNotAvalue) {
                // Unsuitable value
                lArray[i] = longNotAValue;
            } else {
                // Suitable value
                lArray[i] = (long) iValue;
            }
        }
        return lArray;
    }

    /**
     * Converts float[] to long[], replacing values equal to the notAValue with longNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with longNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param fArray The source float array
     * @param longNotAValue Unsuitable value in destination
     * @param floatNotAvalue Unsuitable value in source
     * @return The output long[]
     */
    public static long[] toLongArray(float[] fArray, long longNotAValue, float floatNotAvalue) {
        long[] lArray = new long[fArray.length];
        for (int i=0; i<fArray.length; i++) {
            float fValue = fArray[i];
            if (fValue == floatNotAvalue) {
                // Unsuitable value
                lArray[i] = longNotAValue;
            } else {
                // Suitable value
                lArray[i] = (long) fValue;
            }
        }
        return lArray;
    }

    /**
     * Converts double[] to long[]
     *
     * @param dArray The source double array
     * @return The output long[]
     */
    public static long[] toLongArray(double[] dArray) {
        long[] lArray = new long[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            // Truncates toward zero. Values beyond the long range clamp to Long.MIN_VALUE or
            // Long.MAX_VALUE, and NaN gives 0.
            lArray[i] =  (long) dArray[i];
        }
        return lArray;
    }

    /**
     * Converts double[] to long[], replacing values equal to the notAValue with longNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with longNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param dArray The source double array
     * @param longNotAValue Unsuitable value in destination
     * @param doubleNotAValue   Unsuitable value in source
     * @return The output long[]
     */
    public static long[] toLongArray(double[] dArray, long longNotAValue, double doubleNotAValue) {
        long[] lArray = new long[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            double dValue = dArray[i];
            if (dValue == doubleNotAValue) {
                // Unsuitable value
                lArray[i] = longNotAValue;
            } else {
                // Suitable value
                lArray[i] = (long) dValue;
            }
        }
        return lArray;
    }

    /////////////////// Array Conversions to floats

    /**
     * Converts byte[] to float[], replacing values equal to the notAValue with floatNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with floatNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param bArray The source byte array
     * @param floatNotAValue The value to apply to unsuitable values
     * @param byteNotAValue The value to check for unsuitable values
     * @return float[]
     */
    public static float[] toFloatArray(byte[] bArray, float floatNotAValue, byte byteNotAValue) {
        float[] fArray = new float[bArray.length];
        for (int i=0; i<bArray.length; i++) {
            byte bValue = bArray[i];
            if (bValue == byteNotAValue) {
                // Unsuitable value
                fArray[i] = floatNotAValue;
            } else {
                // Suitable value
                fArray[i] = (float) bValue;
            }
        }
        return fArray;
    }

    /**
     * Converts short[] to float[], replacing values equal to the notAValue with floatNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with floatNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param sArray The source short array
     * @param floatNotAValue Value in destination replacing unsuitable value
     * @param shortNotAValue value in source that is unsuitable
     * @return float[]
     */
    public static float[] toFloatArray(short[] sArray, float floatNotAValue, short shortNotAValue) {
        float[] fArray = new float[sArray.length];
        for (int i=0; i<sArray.length; i++) {
            short sValue = sArray[i];
            if (sValue == shortNotAValue) {
                // Unsuitable value
                fArray[i] = floatNotAValue;
            } else {
                // Suitable value
                fArray[i] = (float) sValue;
            }
        }
        return fArray;
    }

    /**
     * Converts int[] to float[], replacing values equal to the notAValue with floatNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with floatNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param iArray The source int array
     * @param floatNotAValue Value in destination for unsuitable value
     * @param intNotAValue  Value in source for unsuitable value
     * @return float[]
     */
    public static float[] toFloatArray(int[] iArray, float floatNotAValue, int intNotAValue) {
        float[] fArray = new float[iArray.length];
        for (int i=0; i<iArray.length; i++) {
            int iValue = iArray[i];
            if (iValue == intNotAValue) {
                // Unsuitable value
                fArray[i] = floatNotAValue;
            } else {
                // Suitable value
                fArray[i] = (float) iValue;
            }
        }
        return fArray;
    }

    /**
     * Converts long[] to float[], replacing values equal to the notAValue with floatNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with floatNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param lArray The source long array
     * @param floatNotAValue Value in destination substitute for unsuitable value
     * @param longNotAvalue Unsuitable value in source
     * @return float[]
     */
    public static float[] toFloatArray(long[] lArray, float floatNotAValue, long longNotAvalue) {
        float[] fArray = new float[lArray.length];
        for (int i=0; i<lArray.length; i++) {
            long lValue = lArray[i];
            // The comparison uses the long value before rounding. A source value that differs from
            // the marker but rounds to the same float is kept as a value, not replaced.
            if (lValue == longNotAvalue) {
                // Unsuitable value
                fArray[i] = floatNotAValue;
            } else {
                // Suitable value
                fArray[i] = (float) lValue;
            }
        }
        return fArray;
    }

    /**
     * Converts double[] to float[].
     *
     * @param dArray The source double array
     * @return The output float[]
     */
    public static float[] toFloatArray(double[] dArray) {
        float[] fArray = new float[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            // Rounds to the nearest float. Magnitudes beyond the float range become infinite, and
            // NaN stays NaN.
            fArray[i] =  (float) dArray[i];
        }
        return fArray;
    }

    /**
     * Converts double[] to float[], replacing values equal to the notAValue with floatNotAValue.
     * Replacements is in the flavour commonly required. I.e. smoothing algorithms ignoring
     * NA values, and replacing with floatNotAValue. This can be converted further to indicate
     * other destination types as NA values, if appropriate.
     *
     * @param dArray The source double array
     * @param floatNotAValue Value in destination replacing unsuitable value
     * @param doubleNotAvalue Unsuitable value in source
     * @return float[]
     */
    public static float[] toFloatArray(double[] dArray, float floatNotAValue, double doubleNotAvalue) {
        float[] fArray = new float[dArray.length];
        for (int i=0; i<dArray.length; i++) {
            double dValue = dArray[i];
            if (dValue == doubleNotAvalue) {
                // Unsuitable value
                fArray[i] = floatNotAValue;
            } else {
                // Suitable value
                fArray[i] = (float) dValue;
            }
        }
        return fArray;
    }

    /////////////////////// Copy array values into new positions, converting between possible value spans ////////////////

    public static void copyArray (byte[] src, double[] dst, int dstOffset, int dstLength)
            throws ArrayIndexOutOfBoundsException {
        // The offset applies to dst only; src is always read from index 0. Exactly dstLength
        // elements are copied, so src needs at least dstLength elements and dst needs at least
        // dstOffset + dstLength. If either bound is short, ArrayIndexOutOfBoundsException is
        // thrown after the earlier elements have already been written.
        for (int i=dstOffset, j=0; i<dstOffset+dstLength; i++, j++) {
            // Byte to double widening is exact and keeps the sign, so -1 becomes -1.0.
            dst[i] = (double) src[j];
        }
    }

    public static void copyArray (byte[] src, byte[] dst, int dstOffset, int dstLength)
            throws ArrayIndexOutOfBoundsException {
        // Elements are copied forward, one at a time. If src and dst are the same array and
        // dstOffset is greater than zero, elements are overwritten before they are read. For
        // example, {1,2,3,4} with offset 1 and length 3 becomes {1,1,1,1}.
        for (int i=dstOffset, j=0; i<dstOffset+dstLength; i++, j++) {
            dst[i] = src[j];
        }
    }

    public static void copyArray (short[] src, short[] dst, int dstOffset, int dstLength)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i<dstOffset+dstLength; i++, j++) {
            dst[i] = src[j];
        }
    }

    public static void copyArray (int[] src, int[] dst, int dstOffset, int dstLength)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i<dstOffset+dstLength; i++, j++) {
            dst[i] = src[j];
        }
    }

    public static void copyArray (long[] src, long[] dst, int dstOffset, int dstLength)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i<dstOffset+dstLength; i++, j++) {
            dst[i] = src[j];
        }
    }

    public static void copyArray (float[] src, float[] dst, int dstOffset, int dstLength)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i<dstOffset+dstLength; i++, j++) {
            dst[i] = src[j];
        }
    }

    public static void copyArray (double[] src, double[] dst, int dstOffset, int dstLength)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i<dstOffset+dstLength; i++, j++) {
            dst[i] = src[j];
        }
    }

    public static void copyArray(short[] src, byte[] dst, int dstOffset, int dstLength, short shNA, byte byteNA)
            throws ArrayIndexOutOfBoundsException {
        // A zero or negative dstLength copies nothing. If dstOffset + dstLength overflows int, the
        // sum is negative and the loop also copies nothing. For example, an offset of
        // Integer.MAX_VALUE with length 1 is a no-op.
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == shNA) {
                dst[i] = byteNA;
            } else {
                // Non-marker values narrow to their low 8 bits. For example, 300 becomes 44.
                dst[i] = (byte) src[j];
            }
        }
    }

    public static void copyArray(short[] src, int[] dst, int dstOffset, int dstLength, short shNA, int iNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == shNA) {
                dst[i] = iNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(short[] src, long[] dst, int dstOffset, int dstLength, short shNA, long lNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == shNA) {
                dst[i] = lNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(short[] src, float[] dst, int dstOffset, int dstLength, short shNA, float fNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == shNA) {
                dst[i] = fNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(int[] src, byte[] dst, int dstOffset, int dstLength, int iNA, byte byteNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == iNA) {
                dst[i] = byteNA;
            } else {
                dst[i] = (byte) src[j];
            }
        }
    }

    public static void copyArray(long[] src, byte[] dst, int dstOffset, int dstLength, long lNA, byte byteNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == lNA) {
                dst[i] = byteNA;
            } else {
                dst[i] = (byte) src[j];
            }
        }
    }

    public static void copyArray(long[] src, short[] dst, int dstOffset, int dstLength, long lNA, short shNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == lNA) {
                dst[i] = shNA;
            } else {
                dst[i] = (short) src[j];
            }
        }
    }

    public static void copyArray(long[] src, int[] dst, int dstOffset, int dstLength, long lNA, int iNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == lNA) {
                dst[i] = iNA;
            } else {
                dst[i] = (int) src[j];
            }
        }
    }

    public static void copyArray(long[] src, float[] dst, int dstOffset, int dstLength, long lNA, float fNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == lNA) {
                dst[i] = fNA;
            } else {
                // The implicit long-to-float widening rounds to the nearest float. Distinct longs
                // can therefore land on the same value, for example 16777217 and 16777216.
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(float[] src, byte[] dst, int dstOffset, int dstLength, float fNA, byte bNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == fNA) {
                dst[i] = bNA;
            } else {
                dst[i] = (byte) src[j];
            }
        }
    }

    public static void copyArray(float[] src, int[] dst, int dstOffset, int dstLength, float fNA, int iNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == fNA) {
                dst[i] = iNA;
            } else {
                // A float narrows to int by truncating toward zero and clamping to the int range.
                // NaN gives 0 when it is not the marker, and a NaN marker matches nothing.
                dst[i] = (int) src[j];
            }
        }
    }

    public static void copyArray(float[] src, long[] dst, int dstOffset, int dstLength, float fNA, long lNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == fNA) {
                dst[i] = lNA;
            } else {
                dst[i] = (long) src[j];
            }
        }
    }

    public static void copyArray(double[] src, byte[] dst, int dstOffset, int dstLength, double dNA, byte bNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == dNA) {
                dst[i] = bNA;
            } else {
                dst[i] = (byte) src[j];
            }
        }
    }

    public static void copyArray(double[] src, short[] dst, int dstOffset, int dstLength, double dNA, short shNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == dNA) {
                dst[i] = shNA;
            } else {
                dst[i] = (short) src[j];
            }
        }
    }

    public static void copyArray(double[] src, int[] dst, int dstOffset, int dstLength, double dNA, int iNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == dNA) {
                dst[i] = iNA;
            } else {
                dst[i] = (int) src[j];
            }
        }
    }

    public static void copyArray(double[] src, long[] dst, int dstOffset, int dstLength, double dNA, long lNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == dNA) {
                dst[i] = lNA;
            } else {
                dst[i] = (long) src[j];
            }
        }
    }

    public static void copyArray(double[] src, float[] dst, int dstOffset, int dstLength, double dNA, float fNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == dNA) {
                dst[i] = fNA;
            } else {
                dst[i] = (float) src[j];
            }
        }
    }

    /**
     * The marker is a double, so each int is widened to double for the comparison. Every int
     * widens exactly, so the match is exact. A marker with a fractional part never matches.
     */
    public static void copyArray(int[] src, short[] dst, int dstOffset, int dstLength, double iNA, short shNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == iNA) {
                dst[i] = shNA;
            } else {
                dst[i] = (short) src[j];
            }
        }
    }

    /**
     * The int source is compared against a double marker; see the int-to-short overload above. The
     * copied value widens to long without loss.
     */
    public static void copyArray(int[] src, long[] dst, int dstOffset, int dstLength, double iNA, long lNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == iNA) {
                dst[i] = lNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    /**
     * The int source is compared against a double marker. The implicit int-to-float widening
     * rounds magnitudes above 2^24; for example, 16777217 becomes 16777216.0f.
     */
    public static void copyArray(int[] src, float[] dst, int dstOffset, int dstLength, double iNA, float fNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == iNA) {
                dst[i] = fNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(byte[] src, short[] dst, int dstOffset, int dstLength, byte bNA, short shNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == bNA) {
                dst[i] = shNA;
            } else {
                dst[i] = (short) src[j];
            }
        }
    }

    public static void copyArray(byte[] src, int[] dst, int dstOffset, int dstLength, byte bNA, int iNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == bNA) {
                dst[i] = iNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(byte[] src, long[] dst, int dstOffset, int dstLength, byte bNA, long lNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == bNA) {
                dst[i] = lNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(byte[] src, float[] dst, int dstOffset, int dstLength, byte bNA, float fNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == bNA) {
                dst[i] = fNA;
            } else {
                dst[i] = src[j];
            }
        }
    }

    public static void copyArray(byte[] src, double[] dst, int dstOffset, int dstLength, byte bNA, double doubleNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = NoValueAvailable.toDouble(src[j], bNA, doubleNA);
        }
    }

    /**
     * Widening from short to double is exact, so no marker handling is needed.
     */
    public static void copyArray(short[] src, double[] dst, int dstOffset, int dstLength) throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = (double) src[j];
        }
    }

    public static void copyArray(short[] src, double[] dst, int dstOffset, int dstLength,
                          short shortNA, double doubleNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = NoValueAvailable.toDouble(src[j], shortNA, doubleNA);
        }
    }

    public static void copyArray(int[] src, double[] dst, int dstOffset, int dstLength) throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = (double) src[j];
        }
    }

    public static void copyArray(int[] src, double[] dst, int dstOffset, int dstLength,
                          int intNA, double doubleNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = NoValueAvailable.toDouble(src[j], intNA, doubleNA);
        }
    }

    public static void copyArray(long[] src, double[] dst, int dstOffset, int dstLength) throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = (double) src[j];
        }
    }

    public static void copyArray(long[] src, double[] dst, int dstOffset, int dstLength,
                          long longNA, double doubleNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == longNA) {
                // Not a value
                dst[i] = doubleNA;
            } else {
                dst[i] = (double) src[j];
            }
        }
    }

    public static void copyArray(float[] src, short[] dst, int dstOffset, int dstLength,
                          float floatNA, short shortNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            if (src[j] == floatNA) {
                // Not a value
                dst[i] = shortNA;
            } else {
                // A float narrows to short via int: it is truncated, then the low 16 bits are
                // kept. For example, 70000.0f becomes 4464.
                dst[i] = (short) src[j];
            }
        }
    }

    public static void copyArray(float[] src, double[] dst, int dstOffset, int dstLength) throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = (double) src[j];
        }
    }

    public static void copyArray(float[] src, double[] dst, int dstOffset, int dstLength,
                          float floatNA, double doubleNA)
            throws ArrayIndexOutOfBoundsException {
        for (int i=dstOffset, j=0; i < dstOffset + dstLength; i++, j++) {
            dst[i] = NoValueAvailable.toDouble(src[j], floatNA, doubleNA);
        }
    }

    /**
     * Fills the whole array with evenly spaced fractions t = i / (n - 1) between the two values.
     * The array length sets the number of steps.
     */
    public static void fillInterpolated(double[] array, double startValue, double endValue) {
        int numberValues = array.length;
        for (int i=0; i<numberValues; i++) {
            // The cast to double is required. Integer division would give t = 0 for every index
            // but the last. For example, n = 5 gives t = 0, 0.25, 0.5, 0.75 and 1.
            double t = (double) i / (numberValues - 1);
            double interpolatedValue = Utilities.lerp(startValue, endValue, t);
            array[i] = interpolatedValue;
        }
        // Cull any slight imprecisions for the limits
        array[0] = startValue;
        // This write comes after the write to index 0. For a one-element array, the loop computes
        // t = 0/0 = NaN, and this line then overwrites that element with endValue. An empty array
        // throws ArrayIndexOutOfBoundsException at the index 0 write above.
        array[numberValues - 1] = endValue;
    }

}
