package com.elsano.qc.utils;

import com.google.common.math.DoubleMath;
import com.elsano.qc.utils.pairs.IntIntPair;
import com.elsano.qc.utils.pairs.ObjectObjectPair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers with no state apart from the logger.
 */
public final class Utilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(Utilities.class);

    public static final OSInfo OS = new OSInfo(System.getProperty("os.name"), System.getProperty("os.version"),
            System.getProperty("os.arch"), System.getProperty("os.name"));

    private Utilities() {
        // Ensures only static methods can be called for this class
    }

    /**
     * Smallest power of two at or above n for 1 <= n <= 2^30. Example: 17 gives 32 and 16 gives
     * 16. Zero and negative n, apart from Integer.MIN_VALUE, give 0. An n above 2^30 wraps to
     * Integer.MIN_VALUE.
     */
    public static int nextPowerOf2(int n) {
        int v = n;
        // Decrementing first makes an exact power return itself. 16 becomes 15 (0b01111), which
        // smears and rounds back up to 16 rather than 32.
        v--;
        // The five shifts copy the highest set bit into every lower position, covering all 32
        // bits. 17 - 1 = 16 (0b10000) becomes 31 (0b11111), and the final +1 gives 32.
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        v += 1;
        return v;
    }

    /**
     * Largest power of two at or below n for positive n: 20 gives 16, and 16 gives 16. Zero and
     * any negative n give 0, because the signed shift smears the sign bit into -1, and -1 - (-1 >>
     * 1) is 0.
     */
    public static int prevPowerOf2(int n) {
        int v = n;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        // Subtracting the value shifted right once leaves only the top bit: 31 - 15 = 16.
        return v - (v >> 1);
    }

    /**
     * Returns a String representing the averaging setting for a given averaging
     * number
     *
     * @param n averaging number
     *
     * @return a String representing the averaging setting for a number of
     * samples averaged, with the number of samples averaged the nearest power
     * of 2 at or below the actual value
     */
    public static String averagingNumberSamplesNearestPowerOf2(int n) {
        // Example: n = 3000 gives 2048 and the string "2k". n = 40000 is lowered to 32768 and
        // gives "32k". Both 0 and 1 give "0", as does any negative n, because prevPowerOf2 returns
        // 0 for it.
        int prevPowerOf2 = prevPowerOf2(n);
        if (prevPowerOf2 > 32768) { // coerced to the largest supported setting
            prevPowerOf2 = 32768;
        }
        String s;
        switch (prevPowerOf2) {
            case 0 -> s = "0";
            case 1 -> s = "0";
            case 2 -> s = "2";
            case 4 -> s = "4";
            case 8 -> s = "8";
            case 16 -> s = "16";
            case 32 -> s = "32";
            case 64 -> s = "64";
            case 128 -> s = "128";
            case 256 -> s = "256";
            case 512 -> s = "512";
            case 1024 -> s = "1k";
            case 2048 -> s = "2k";
            case 4096 -> s = "4k";
            case 8192 -> s = "8k";
            case 16384 -> s = "16k";
            case 32768 -> s = "32k";
            default -> s = null;
        }
        return s;
    }

    /**
     * Parses a language-specific formatted number (ie. String) and returns the
     * value as a String, converted according to the given number class.
     *
     * @param stringNumber the String number to parse
     * @param numberClass Class type of the number
     *
     * @return the String version of the parsed number, or null if it cannot
     * be parsed or the class is not supported
     * @see java.text.NumberFormat
     */
    public static String parseNumber(String stringNumber, Class<?> numberClass) {
        String s;
        try {
            NumberFormat format = NumberFormat.getInstance();
            // NumberFormat uses the default locale's separators and parses only a leading number,
            // ignoring trailing text, so "12abc" gives 12. ParseException arises only when no
            // number starts the string.
            Number number = format.parse(stringNumber);
            // Matching is by simple name. A primitive class such as double.class ("double") falls
            // to the default and yields null, and a null numberClass throws NullPointerException.
            s = switch (numberClass.getSimpleName()) {
                case "Double" -> Double.toString(number.doubleValue());
                case "Float" -> Double.toString(number.floatValue());
                // byteValue narrows, so 300 becomes 44.
                case "Byte" -> Byte.toString(number.byteValue());
                case "Integer" -> Double.toString(number.intValue());
                case "Long" -> Double.toString(number.longValue());
                case "Short" -> Double.toString(number.shortValue());
                default -> null;
            };
        } catch (ParseException e) {
            return null;
        }
        return s;
    }

    /**
     * Determines if an int value is even or not
     *
     * @param number number to determine if it is even or not
     *
     * @return {@code true} if the given number is even, otherwise returns
     * {@code false} if the number is odd.
     */
    public static boolean isEven(int number) {
        // Testing the low bit also works for negative numbers: -3 & 1 is 1, whereas -3 % 2 is -1.
        return (number & 1) == 0;
    }

    /**
     * Determines if an int value is odd or not
     *
     * @param number number to determine if it is odd or not
     *
     * @return {@code true} if the given number is odd, otherwise returns
     * {@code false} if the number is even.
     */
    public static boolean isOdd(int number) {
        return !Utilities.isEven(number);
    }

    /**
     * Determines if a double value is an integer or not &mdash; Note uses the
     * Guava DoubleMath class (com.google.common.math), an external dependency
     *
     * @param number number to determine if it is an integer or not
     *
     * @return {@code true} if the given number is an integer, otherwise returns
     * {@code false} if the number is not an integer.
     */
    public static boolean isInteger(double number) {
        // NaN and the infinities are not integers here; -0.0 and 1E20 are.
        return DoubleMath.isMathematicalInteger(number);
    }

    /**
     * Returns true if a String can be parsed as an integer number, otherwise
     * returns false
     *
     * @param string String to check if it is an integer or not.  May contain
     * leading/trailing whitespace.
     *
     * @return true if the String can be parsed as an integer
     */
    public static boolean isInteger(String string) {
        if (string == null) {
            return false;
        }

        String stringTrimmed = string.trim();
        if (stringTrimmed.isEmpty()) {
            return false;
        }
        boolean retVal;
        // A lone "-" leaves an empty remainder, which fails the "+" pattern. A leading "+" is not
        // accepted.
        if (stringTrimmed.startsWith("-")) {
            retVal = stringTrimmed.substring(1).matches("[0-9]+");
        } else {
            // The star also matches an empty string, but empty input has already returned false,
            // so at least one digit is required. Only the characters are checked, not the int
            // range: "99999999999" returns true.
            retVal = stringTrimmed.matches("[0-9]*");
        }
        return retVal;
    }

    /**
     * Returns the given String parsed as an Integer.  Note if the string is NOT
     * a valid Integer, null will be returned.
     *
     * @param string String to convert to an Integer
     *
     * @return Integer representation of the String or null
     * @see Integer
     */
    public static Integer toInteger(String string) {
        Optional<Integer> result = Optional.ofNullable(string)
                .filter(Utilities::isInteger)
                .map(Integer::parseInt);
        return result.orElse(null);
    }

    /**
     * Determines if a double value, x, is zero according to:<br> <i>if
     * |x-0|<epsilon then x is 0</i><br> where epsilon is the zero tolerance
     * value, eg. 1E-6, 1E-20. If necessary, you can test for a zero difference
     * between two values, a,b by testing the difference:<br>
     * <strong>isZero(a-b, epsilon)</strong>, where epsilon is the zero
     * tolerance value, eg. 1E-6, 1E-20.
     *
     * @param value number to determine if it is zero or not
     *
     * @param tolerance tolerance value of zero to test against
     *
     * @return {@code true} if the given number is zero according to the zero
     * tolerance value
     */
    public static boolean isZero(double value, double tolerance) {
        // Strictly less than: a value equal to tolerance is not zero, a tolerance of 0 never
        // reports zero, and NaN is never zero.
        return Math.abs(value) < tolerance;
    }

    /**
     * Returns the extension portion of a filename (the text after the last
     * period), with any double quotes removed.
     *
     * @param filename filename to return the extension for
     *
     * @return extension for the filename
     */
    public static Optional<String> extension(String filename) {
        // Quotes are removed before the search. A quoted "a.tar.gz" gives "gz" from the last
        // period, "name." gives an empty string, and a name with no period gives an empty
        // Optional. A null filename throws NullPointerException.
        String filenameNoQuotes = filename.replace("\"", "");
        return Optional.of(filenameNoQuotes).filter(f -> f.contains("."))
                .map(f -> f.substring(filenameNoQuotes.lastIndexOf(".") + 1));
    }

    /**
     * Returns the filename with the extension removed.<br> <em>Note:</em>
     * Uses the String "replace" method; may cause problems if the filename
     * contains the same text as the extension elsewhere within the filename
     *
     * @param filename filename to return the name portion
     *
     * @return filename without the extension
     */
    public static String filenameNoExtension(String filename) {
        Optional<String> ext = extension(filename);
        // With no period the result is null, not the filename. The replacement runs on the name as
        // given and removes every occurrence of "." plus the extension.
        return ext.map(s -> filename.replace("." + s, "")).orElse(null);
    }

    /**
     * Returns the given String with the first letter capitalised f.substring(0,
     * 1).toUpperCase() + f.substring(1) where f is the method argument
     * {@code str}
     *
     * @param str String to capitalise the first character in
     *
     * @return String with the first letter capitalised
     */
    public static String capitaliseFirstLetter(String str) {
        if (( str == null ) || str.isEmpty()) {
            return str;
        }
        // toUpperCase uses the default locale; only the first UTF-16 unit is changed.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Returns true if the given Strings are considered the same String, case
     * sensitive; otherwise returns false. For example, {@code "STRING"} vs.
     * {@code "String"} would return false, while {@code "STRING"} vs.
     * {@code "STRING"} would return true.
     *
     * @param s1 first String
     * @param s2 second String to compare for case-sensitive equals
     *
     * @return true if the first and second Strings are equal using case
     * sensitive comparison
     */
    public static boolean isSameCaseSensitive(String s1, String s2) {
        // s1 must not be null; a null s2 gives false.
        return s1.equals(s2);
    }

    /**
     * Returns true if the given Strings are considered the same String, case
     * insensitive; otherwise returns false.
     *
     * @param s1 first String
     * @param s2 second String to compare for case-insensitive equals
     *
     * @return true if the first and second Strings are equal using case
     * insensitive comparison
     */
    public static boolean isSameCaseInsensitive(String s1, String s2) {
        // s1 must not be null; a null s2 gives false.
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Returns true if the first String contains the second String,
     * case-sensitive.
     *
     * @param s1 first String
     * @param s2 the substring to test for in the first String
     *
     * @return true if the first String contains the substring {@code s2}
     */
    public static boolean containsCaseSensitive(String s1, String s2) {
        return s1.contains(s2);
    }

    /**
     * Returns true if the first String contains the second String,
     * case-insensitive.
     *
     * @param s1 first String
     * @param s2 the substring to test for in the first String
     *
     * @return true if the first String contains the substring {@code s2}
     */
    public static boolean containsCaseInsensitive(String s1, String s2) {
        // Both sides are upper-cased with the default locale before the search, so they are
        // converted the same way. Neither may be null.
        return s1.toUpperCase().contains(s2.toUpperCase());
    }

    /**
     * Returns true if the given double precision values are equal within the
     * specified percentage tolerance value, false otherwise.
     *
     * @param value1 first double precision value
     *
     * @param value2 second double precision value
     *
     * @param percentageTolerance percentage tolerance value
     *
     * @return true if the given values are equal within the percentage
     * tolerance
     */
    public static boolean eqWithinPercentageTolerance(double value1, double value2, double percentageTolerance) {
        // The error is relative to value2, so the test is not symmetric: 110 against 100 is 10%,
        // while 100 against 110 is about 9.09%. A NaN gives 100 and passes only a tolerance of 100
        // or more.
        return percentageError(value1, value2) <= percentageTolerance;
    }

    /**
     * Returns true if the given double precision values are equal within the
     * specified mean percentage tolerance value, false otherwise.
     *
     * @param value1 first double precision value
     *
     * @param value2 second double precision value
     *
     * @param percentageTolerance percentage tolerance value
     *
     * @return true if the given values are equal within the mean percentage
     * tolerance
     */
    public static boolean eqWithinMeanPercentageTolerance(double value1, double value2, double percentageTolerance) {
        // Symmetric, because the error is relative to the mean magnitude: 110 and 100 give about
        // 9.52% in either order.
        return meanPercentageError(value1, value2) <= percentageTolerance;
    }

    /**
     * Returns true if the given double precision values are equal within the
     * specified tolerance value, false otherwise.
     *
     * @param value1 first double precision value
     *
     * @param value2 second double precision value
     *
     * @param tolerance tolerance value for equality
     *
     * @return true if the given values are equal within the zero tolerance
     * values
     */
    public static boolean eq(double value1, double value2, double tolerance) {
        // Compare with tolerance only when both values are finite
        if (Double.isFinite(value1) && Double.isFinite(value2)) {
            // Inclusive: a difference exactly equal to tolerance counts as equal.
            return Math.abs(value1 - value2) <= tolerance;
        } else {
            // NaN is never equal, not even to NaN, and a finite value never equals an infinity.
            return value1 == value2; // Checks if both are positive or negative infinity
        }
    }

    /**
     * Returns true if the given double precision values are less than or equal
     * within the specified tolerance value, false otherwise.
     *
     * @param value1 first double precision value
     *
     * @param value2 second double precision value
     *
     * @param tolerance tolerance value for equality
     *
     * @return true if the two values are less than or equal, or within the zero
     * tolerance values
     */
    public static boolean lteq(double value1, double value2, double tolerance) {
        // A value1 slightly above value2 still passes when within tolerance: lteq(1.0000005, 1.0,
        // 1E-6) is true. A NaN argument always gives false.
        return (value1 < value2) || eq(value1, value2, tolerance);
    }

    /**
     * Returns true if the given double precision values are greater than or
     * equal within the specified tolerance value, false otherwise.
     *
     * @param value1 first double precision value
     *
     * @param value2 second double precision value
     *
     * @param tolerance tolerance value for equality
     *
     * @return true if the two values are greater than or equal, or within the
     * zero tolerance values
     */
    public static boolean gteq(double value1, double value2, double tolerance) {
        // A value1 slightly below value2 still passes when within tolerance. A NaN argument always
        // gives false.
        return (value1 > value2) || eq(value1, value2, tolerance);
    }

    /**
     * Returns integer {@code val} constrained to fall within interval
     * [{@code min},{@code max}].
     *
     * @param val value to clamp, constraining to within the interval [min,max]
     *
     * @param min lower-bound of range to clamp to, including
     *
     * @param max upper-bound of range to clamp to, including
     *
     * @see Utilities#clamp(long, long, long)
     * @see Utilities#clamp(double, double, double)
     *
     * @return integer value constrained to fall within interval
     * [{@code min},{@code max}].
     */
    public static int clamp(int val, int min, int max) {
        // If min > max, min wins: clamp(5, 10, 0) is 10.
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Returns long {@code val} constrained to fall within interval
     * [{@code min},{@code max}].
     *
     * @param val value to clamp, constraining to within the interval [min,max]
     *
     * @param min lower-bound of range to clamp to, including
     *
     * @param max upper-bound of range to clamp to, including
     *
     * @see Utilities#clamp(int, int, int)
     * @see Utilities#clamp(double, double, double)
     *
     * @return long value constrained to fall within interval
     * [{@code min},{@code max}].
     */
    public static long clamp(long val, long min, long max) {
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Returns double {@code val} constrained to fall within interval
     * [{@code min},{@code max}].
     *
     * @param val value to clamp, constraining to within the interval [min,max]
     *
     * @param min lower-bound of range to clamp to, including
     *
     * @param max upper-bound of range to clamp to, including
     *
     * @see Utilities#clamp(int, int, int)
     * @see Utilities#clamp(long, long, long)
     *
     * @return double value constrained to fall within interval
     * [{@code min},{@code max}].
     */
    public static double clamp(double val, double min, double max) {
        // A NaN val passes through as NaN, because Math.min and Math.max return NaN when either
        // argument is NaN. If min > max, min wins.
        return Math.max(min, Math.min(max, val));
    }

    /**
     * Returns a human-readable representation of the time in as short a string
     * as possible, eg. for a time of 500uS, the string returned would be
     * {@code "500uS"}. For a time of 100mS, the string returned would be
     * {@code "100mS"}. For a time of 1S, the string returned would be
     * {@code "1S"}.
     *
     * @param time value of time in {@code units}
     *
     * @param units the units of the {@code time}
     *
     * @param numDecimalPlaces number of decimal places to display for
     * non-integer times
     *
     * @return human-readable String of {@code time} with {@code units}
     */
    public static String timeHumanReadable(long time, String units, int numDecimalPlaces) {
        UnitConverter uc = new UnitConverter(UnitConverter.Unit.nS);
        ObjectObjectPair<Double, UnitConverter.Unit> timeNS = uc.convertToBaseUnits(time, UnitConverter.Unit.makeUnit(units));
        // From here on the value is treated as nanoseconds. Each step below divides by 1000 and
        // runs only if the previous one did, so seconds is the largest unit and 5000 S stays
        // "5000S".
        double newValue = timeNS.getP();
        String newUnits = "nS";
        if (newValue >= 1000) {
            newValue = newValue / 1000.0;
            newUnits = "uS";
        }
        if (newValue >= 1000) {
            newValue = newValue / 1000.0;
            newUnits = "mS";
        }
        if (newValue >= 1000) {
            newValue = newValue / 1000.0;
            newUnits = "S";
        }
        String retVal;
        // Example: 2,500,000 nS becomes 2.5 mS, and with numDecimalPlaces 3 the result is
        // "2.500mS". 1,000 nS becomes exactly 1 and prints "1uS" with no decimals.
        if (isInteger(newValue)) {
            int newValueInt = (int) newValue;
            retVal = newValueInt + newUnits;
        } else {
            retVal = toNDecimalPlaces(newValue, numDecimalPlaces) + newUnits;
        }
        return retVal;
    }

    /**
     * Returns an {@code ArrayList} of the given files sorted by timestamp.
     *
     * @param files {@code File[]} of files to sort
     *
     * @param lastModifiedTime if true sort elements by file last modified time;
     * otherwise sort by file creation time
     *
     * @return sorted {@code ArrayList&lt;File&gt;} of files
     * @see Files#readAttributes(Path, Class, java.nio.file.LinkOption...)
     */
    public static ArrayList<File> sortByTimestamp(File[] files, boolean lastModifiedTime) {

        ArrayList<File> filesSorted = new ArrayList<>();
        if (( files == null ) || ( files.length == 0 )) {
            return filesSorted;
        }
        if (files.length == 1) {
            filesSorted.add(files[0]);
            return filesSorted;
        }
        // The files are copied into a new list, so the caller's array keeps its order.
        filesSorted.addAll(Arrays.asList(files));

        // Ascending, so the oldest file comes first. Attributes are read again on every
        // comparison, once for each side.
        filesSorted.sort((file1, file2) -> {
            try {
                Path file1Path = Paths.get(file1.getAbsolutePath());
                BasicFileAttributes file1Attributes = Files.readAttributes(file1Path, BasicFileAttributes.class);

                Path file2Path = Paths.get(file2.getAbsolutePath());
                BasicFileAttributes file2Attributes = Files.readAttributes(file2Path, BasicFileAttributes.class);

                long file1MS;
                long file2MS;
                if (lastModifiedTime) {
                    file1MS = file1Attributes.lastModifiedTime().toMillis();
                    file2MS = file2Attributes.lastModifiedTime().toMillis();
                } else {
                    file1MS = file1Attributes.creationTime().toMillis();
                    file2MS = file2Attributes.creationTime().toMillis();
                }
                return Long.compare(file1MS, file2MS);
            } catch (IOException e) {
                // A file whose attributes cannot be read compares as equal to the other file. The
                // exception is not reported, and the stable List.sort keeps equal elements in
                // input order.
                return 0;
            }
        });
        return filesSorted;
    }

    /**
     * Returns the value of the given {@code value} as a String, formatted to
     * display the parameter {@code valuePrecision} number of decimal places.
     *
     * @param value the numeric value to format into a String
     *
     * @param valuePrecision value precision parameter specifying the number of
     * decimal places
     *
     * @return String of value formatted to display the
     * {@code valuePrecision} number of decimal places
     */
    public static String formatValue(double value, int valuePrecision) {
        // The "," flag adds grouping separators. Both they and the decimal point follow the
        // default locale: 1234.5 with precision 2 gives "1,234.50" in an English locale.
        String valuePrecisionFormatStr = "%,." + valuePrecision + "f"; // grouping separators, no padding
        return String.format(valuePrecisionFormatStr, value);
    }

    /**
     * Formats a value string such that the units are displayed as prefix values
     * with the main units.<br><br> eg. for the value of 1mV the string returned
     * will be <strong>1.000mV</strong> for the given parameter {@code
     * valuePrecision} of 3 <em>(with no space between number and
     * unit)</em>.<br><br>
     * Note: In general, this method expects the unit parameter to be a single
     * character prefix and a single character unit, with the exception of a
     * String parameter that is "(Digital)", which is appended to the value
     * unchanged.
     *
     * @param value the numeric value in terms of the {@code unit} parameter
     * @param unitString the unit for the given numeric value
     * @param valuePrecision value precision parameter specifying the number of
     * decimal places
     *
     * @return String of value formatted to display the
     * {@code valuePrecision} number of decimal places and with the units
     * displayed as prefix values with the main units
     */
    public static String formatValue(double value, String unitString, int valuePrecision) {
        String unit = "";
        String baseUnit = unitString;
        boolean negativeValue = false;
        if (unitString.equalsIgnoreCase("(Digital)")) {
            String formatString = "%." + valuePrecision + "f" + "%s" + "%s"; // '.' decimal point, no padding
            // The unit string is appended with no prefix scaling; a negative value keeps its sign.
            return String.format(formatString, value, "", unitString);
        }
        // Scaling works on the magnitude. The sign is restored after the loop, so a negative value
        // scales the same way as a positive one.
        if (value < 0) {
            value = Math.abs(value);
            negativeValue = true;
        }
        // A unit of two or more characters is read as a one-character prefix plus the base unit,
        // so "mV" gives prefix "m" and base "V". A single character is a base unit with no prefix.
        if (unitString.length() > 1) {
            unit = String.valueOf(unitString.toCharArray()[0]);
            baseUnit = unitString.substring(1);
        }
        String[] units = new String[]{
            "n",
            "u",
            "m",
            "",
            "K",
            "M",
            "G",
            "T",
            "P",
            "E",
            "Z",
            "Y",};
        int unitIndex = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i].equals(unit)) {
                unitIndex = i;
                break;
            }
        }
        // Scaling up stops at the last prefix. Scaling down stops at index 2 ("m") and never
        // reaches "u" or "n". Example: 0.0015 with "V" becomes 1.5 with "m", giving "1.500mV" at
        // precision 3. 1500 with "mA" gives "1.500A". 0 with "V" ends as "0.000mV".
        while (((value >= 1000) && ( unitIndex < (units.length - 1) )) || ((value < 1) && ( unitIndex > 2 ))) {
            if (value >= 1000) {
                value = value / 1000.0;
                unitIndex++;
            } else {
                value = value * 1000.0;
                unitIndex--;
            }
        }
        if (negativeValue) {
            value = value * -1.0;
        }
        String formatString = "%." + valuePrecision + "f" + "%s" + "%s"; // '.' decimal point, no padding
        return String.format(formatString, value, units[unitIndex], baseUnit);
    }

    /**
     * Returns true if the given String is a valid hexadecimal colour code.
     *
     * @param hexString candidate hex string
     *
     * @return true if the given String is a valid hexadecimal colour code,
     * false otherwise
     */
    public static boolean isValidHexCode(String hexString) {
        // must be preceded with a hash
        if (hexString.charAt(0) != '#') {
            return false;
        }
        // support both short (#rgb) and long (#rrggbb) forms
        if (( hexString.length() != 4 ) && ( hexString.length() != 7 )) {
            return false;
        }
        // The hash test runs before the length test, so hexString must be non-empty: "" throws
        // StringIndexOutOfBoundsException at charAt(0). Each remaining character must be a hex
        // digit of either case, so "#ABC" and "#a1b2c3" pass.
        for (int i = 1; i < hexString.length(); i++) {
            if (!(( ( hexString.charAt(i) >= '0' ) && ( hexString.charAt(i) <= '9' ) )
                    || ( ( hexString.charAt(i) >= 'a' ) && ( hexString.charAt(i) <= 'f' ) )
                    || ( ( hexString.charAt(i) >= 'A' ) && ( hexString.charAt(i) <= 'F' ) ))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the given String is a valid IPv4, dot-decimal-format
     * IP address, otherwise returns false if this is not the case.<br> The four
     * octets (numbers between 0 to 255, split by the period separator) must
     * each be in range.
     *
     * @param ipAddress candidate IPv4, dot-decimal-format IP address
     *
     * @return true if the given String is a valid IPv4, dot-decimal-format
     * IP address, otherwise returns false if this is not the case
     */
    public static boolean isValidIPAddress(String ipAddress) {
        if (( ipAddress == null ) || ipAddress.isEmpty()) {
            return false;
        }
        String IPADDRESS_PATTERN
                = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
        // Surrounding whitespace is trimmed before matching.
        return ipAddress.trim().matches(IPADDRESS_PATTERN);
    }

    /**
     * Returns true if the given String is a valid email address, otherwise
     * returns false if this is not the case.
     *
     * @param emailAddress candidate email address
     *
     * @return true if the given String is a valid email address, otherwise
     * returns false if this is not the case
     */
    public static boolean isValidEmailAddress(String emailAddress) {
        if (( emailAddress == null ) || emailAddress.isEmpty()) {
            return false;
        }
        // The only rule is at least one character, an "@", then one or more non-whitespace
        // characters. "a@b@c" matches, while a trailing space fails because the input is not
        // trimmed.
        String regexPattern = "^(.+)@(\\S+)$";
        return Pattern.compile(regexPattern)
                .matcher(emailAddress)
                .matches();
    }

    //------------------------------------------------------------------------
    // "Math" utility functions relating to lerp()
    //------------------------------------------------------------------------
    /**
     * Returns a point between v0 and v1 given the parametric relationship t,
     * where 0 &leq; t &leq; 1, ideally. Note that the value t as 0 maps to v0,
     * and a value t as 1 maps to v1. The formula to be used for this method is:
     * v0 + t&times;(v1-v0).
     *
     * @param v0 value at parametric relationship of 0
     *
     * @param v1 value at parametric relationship of 1
     *
     * @param t parametric relationship to map Value (v) onto
     *
     * @return Point between v0 and v1 at the relationship t
     */
    public static double lerp(double v0, double v1, double t) {
        // A t outside [0, 1] extrapolates: lerp(10, 20, 1.5) is 25.
        return v0 + (t * (v1 - v0));
    }

    /**
     * As lerp(v0, v1, t), but a t within 0.001 of 0 or below returns v0 and one within 0.001 of 1
     * or above returns v1. Between those, a non-finite v0 gives nav, and a non-finite v1 alone
     * holds v0.
     */
    public static double lerp(double v0, double v1, double t, double nav) {
        if (lteq(t, 0.0d, .001d)) return v0;
        if (gteq(t, 1.0d, .001d)) return v1;
        if (!Double.isFinite(v0)) return nav;
        if (!Double.isFinite(v1)) return v0;
        return lerp(v0, v1, t);
    }

    /**
     * Returns the parametric relationship, t, which determines the given value
     * based on the given value range of [v0, v1], with the parametric mapping
     * of t, where v0 has a t-value of 0, and v1 has a t-value of 1. Note that
     * {@code t} is clamped into range [0,1] only if {@code clamp_t} is true.
     *
     * @param v0 value at parametric relationship of 0
     *
     * @param v1 value at parametric relationship of 1
     *
     * @param v Value to determine the parametric relationship from
     *
     * @param clamp_t if true clamp the parametric relationship value to within
     * range [0,1]
     *
     * @return parametric relationship of the value to the parametric range [v0,
     * v1]
     */
    public static double parametric_t(double v0, double v1, double v, boolean clamp_t) {
        double t;
        // A span under 1E-6 in magnitude is treated as degenerate, and t is 1.0 whatever v is.
        // Example: v0 = 0, v1 = 10, v = 15 gives 1.5, or 1.0 with clamp_t.
        if (Math.abs(v1 - v0) < 1E-6) {
            /* Avoid division by zero */
            t = 1.0;
        } else {
            t = (v - v0) / (v1 - v0);
        }
        if (clamp_t) {
            t = Utilities.clamp(t, 0.0, 1.0);    // constrain to valid parametric range
        }
        return t;
    }

    /**
     * Returns the Java remainder of the (double) arguments {@code x%n}; the
     * result has the sign of {@code x}.
     *
     * @param x dividend
     *
     * @param n divisor
     *
     * @return remainder of arguments {@code x} and {@code n}
     * @throws java.lang.IllegalArgumentException if the divisor, n, is zero
     */
    public static double mod(double x, double n) throws IllegalArgumentException {
        // Divisors within 1E-6 of zero are rejected, not only exact zero, so mod(5, 1E-7) throws.
        // The % operator keeps the dividend's sign: mod(-7, 3) is -1.
        if (Math.abs(n) < 1E-6) {
            throw new IllegalArgumentException("mod(...,n,...); n=0");
        }
        return x % n;
    }

    /**
     * Returns the absolute value of the fractional part of the argument
     * {@code n}, eg. 0.2 for both 3.2 and -3.2.
     *
     * @param n value to determine the fractional part of
     *
     * @return fractional part of {@code n}
     * @see Utilities#mod(double, double)
     */
    public static double fractionalPart(double n) {
        // Binary rounding shows through: 3.2 gives about 0.20000000000000018, not exactly 0.2. An
        // infinite or NaN n gives NaN.
        return Math.abs(mod(n, 1.0)); // note mod(-3.2,1.0) returns -.2
    }

    /**
     * Returns the given double <em>{@code number}</em> as a String rounded to
     * the parameter <em>{@code numberDecimalPlaces}</em> number of decimal
     * places.
     *
     * @param number the double number to convert to a rounded String
     *
     * @param numberDecimalPlaces the number of decimal places to round to
     *
     * @return the given double number as a String rounded to the parameter
     * {@code numberDecimalPlaces} number of decimal places
     */
    public static String toNDecimalPlaces(double number, int numberDecimalPlaces) {
        char[] chars = new char[numberDecimalPlaces];
        Arrays.fill(chars, '0');
        String digits = new String(chars);
        // The pattern is "0." followed by N zeros, so a leading zero is always shown and exactly N
        // decimals are printed. DecimalFormat rounds half-even and takes its symbols from the
        // default locale: 0.125 to 2 places gives "0.12", and the separator may be a comma. A
        // negative count throws NegativeArraySizeException.
        String pattern = "0." + digits;
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(number);
    }

    /**
     * Returns the number of lines for the given {@code file}; a return value of
     * 0 will indicate the {@code file} is empty.
     *
     * @param file the file to return the number of lines for
     *
     * @return number of lines for the given {@code file}
     */
    public static int numberLinesInFile(File file) {
        int lines = 0;
        // A last line without a terminating newline is still counted. FileReader decodes with the
        // default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while (reader.readLine() != null) {
                lines++;
            }
        } catch (IOException exception) {
            // On a read failure the count reached so far is returned, so 0 also comes back for a
            // file that could not be opened.
            LOGGER.error("Error while determining lines in file", exception);
        }
        return lines;
    }

    /**
     * Returns the given {@code file} as a {@code String}, including newlines,
     * or null if the file cannot be read.
     *
     * @param file file to read for String contents
     *
     * @return file as a String or {@code null} if the file cannot be read
     */
    public static String fileToString(File file) {
        Path filePath = file.toPath();
        StringBuilder contentBuilder = new StringBuilder();
        try (Stream<String> stream = Files.lines(filePath, StandardCharsets.UTF_8)) {
            // Every line, including the last, gets "\n" appended. The result therefore ends with a
            // newline unless the file is empty, and "\r\n" endings become "\n".
            stream.forEach(s -> contentBuilder.append(s).append("\n"));
        } catch (IOException exception) {
            return null;
        }
        return contentBuilder.toString();
    }

    /**
     * Returns an array of two double values containing the minimum and maximum
     * values in the given array.
     *
     * @param array the given array to return the min and max values
     *
     * @return array of two double values containing the min and max
     * values in the given {@code array}
     */
    public static double[] min_max(double[] array) {
        // The seeds are the extreme finite doubles; Double.MIN_VALUE is the smallest positive
        // double and could not seed the maximum. An empty array returns {MAX_VALUE, -MAX_VALUE},
        // with min above max. NaN elements are skipped because every comparison with NaN is false.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double v : array) {
            if (v < min) {
                min = v;
            }
            if (v > max) {
                max = v;
            }
        }
        return new double[]{min, max};
    }

    /**
     * Returns an integer object reference string; retained for troubleshooting
     * purposes.
     *
     * @param object object to return the reference value for
     *
     * @return hex string of the identity hash code of the given
     * {@code object}
     */
    public static String objectReference(Object object) {
        // Identity hash codes are not guaranteed unique, so two live objects can share a reference
        // string.
        return Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * Returns the number of occurrences of the given character {@code ch} in
     * the given String {@code string}.
     *
     * @param string the String to count the number of occurrences of the
     * character {@code ch}
     *
     * @param ch occurrence character to count
     *
     * @return number of occurrences of the character {@code ch} in the String
     * {@code string}
     */
    public static int numberOccurrencesOf(String string, char ch) {
        int count = 0;
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == ch) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the resulting string of the replacement of the substring of the
     * given {@code string} between the given {@code startIndex} and {@code
     * endIndex}, inclusive of the {@code startIndex} and exclusive of the {@code
     * endIndex}, replaced by the given {@code newSubstring}<br><br> NOTE: This
     * method will not account for an out of range index exception if the
     * {@code endIndex} is greater than the length of the given
     * {@code string}
     *
     * @param string string to return the replaced substring result
     *
     * @param startIndex index of the {@code string} that marks the start index
     * of the substring to replace
     *
     * @param endIndex index of the {@code string} that marks the end index of
     * the substring to replaces
     *
     * @param newSubstring new substring to replace the substring specified by
     * the indices
     *
     * @return resulting string of the original {@code string} with the
     * substring defined by the indices defined by {@code startIndex} and {@code
     * endIndex}, "replaced" by the given {@code newSubstring}
     */
    public static String replaceSubstring(String string, int startIndex, int endIndex, String newSubstring) {
        // Equal indices insert without removing anything: ("abc", 1, 1, "X") gives "aXbc". Indices
        // outside 0 to length make substring throw.
        String left = string.substring(0, startIndex);
        String right = string.substring(endIndex);
        return left + newSubstring + right;
    }

    /**
     * Returns true if all values in the given long array {@code values} are
     * unique (ie. no duplicate values as compared by a HashSet)
     *
     * @param values long[] array to check for unique (ie. no duplicate) values
     *
     * @return true if all values in the given long[] array {@code values} are
     * unique
     */
    public static boolean isAllValuesDistinct(long[] values) {
        List<Long> valuesList = Arrays
                .stream(values)
                .boxed()
                .collect(Collectors.toList());
        Set<Long> set = new HashSet<Long>(valuesList);
        return set.size() == values.length;
    }

    /**
     * Creates and returns a file object, if possible, for the given file
     * possibly containing a space character; otherwise if a URI syntax error
     * occurs during the processing of the String file, this method will return
     * null.
     *
     * @param file file with or without space characters
     *
     * @return file object if possible for the String file, otherwise null
     * if a URI syntax error occurs
     */
    public static File fileWithSpaces(String file) {
        File outputFile;
        try {
            String fileURI = file.replace("\"", "");            // remove double quotations
            fileURI = fileURI.replace("\\", "/");            // replace the backslashes with forward slashes
            fileURI = "file:///" + ( fileURI.replaceAll(" ", "%20") ); // use a file:/// protocol and %20 for a space
            URI outputURI = new URI(fileURI);
            outputFile = new File(outputURI);
        } catch (URISyntaxException exception) {
            return null;
        }
        return outputFile;
    }

    /**
     * Returns true if the String, filePath, is a valid file path, otherwise
     * returns false if the file path is not valid
     *
     * @param filePath file path to test
     *
     * @return true if the String, filePath, is a valid file path
     * @see File#getCanonicalPath()
     */
    public static boolean isValidFilePath(String filePath) {
        File f = new File(filePath);
        try {
            // The path need not exist; only a failure to canonicalise it gives false.
            f.getCanonicalPath();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Returns an array of double values comprising statistical values for the
     * given {@code values[]}.
     *
     * @param values double precision array of values to determine statistical
     * values
     *
     * @return array of double values comprising, in order, <code>double[] {count
     * min max mean rms sum sumSqs}</code>
     */
    public static double[] basicStats(double[] values) {

        int numValues = values.length;
        // An empty array gives count 0, NaN for min and max, and 0 for the mean, RMS and sums. The
        // single-statistic methods below return these values as they are.
        if (numValues == 0) {
            return new double[]{0, Double.NaN, Double.NaN, 0, 0, 0, 0};
        }
        double count = numValues; // note double type
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double mean = 0;
        double rms = 0;
        double sum = 0;
        double sumSqs = 0;

        // One pass fills every statistic. Example: {1, 2, 3, 4} gives count 4, min 1, max 4, mean
        // 2.5, rms sqrt(30 / 4) = about 2.739, sum 10 and sumSqs 30. A NaN element is skipped by
        // min and max but makes the mean, RMS and sums NaN.
        for (double value : values) {
            // Utilities::min_max(double[])
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
            mean = mean + value;
            // NOTE: the RMS is calculated here for an array of data which is
            // not treated as a periodic function
            rms = rms + ( value * value );
            sum = sum + value;
            sumSqs = sumSqs + ( value * value );
        }
        mean = ( mean / numValues );   // the mean
        rms = ( rms / numValues );     // the mean of the squares
        rms = Math.sqrt(rms);
        return new double[]{count, min, max, mean, rms, sum, sumSqs};
    }

    /**
     * Returns the count of values for the given {@code values} array, ie. the
     * length of the given array.
     *
     * @param values array to return the count for
     *
     * @return length of the given array
     */
    public static long count(double[] values) {
        return values.length;
    }

    /**
     * Returns the minimum value in the given {@code values} array. If the array
     * is empty, Double.NaN is returned.
     *
     * @param values the array to determine the minimum value
     *
     * @return minimum value in the given array
     */
    public static double min(double[] values) {
        // Each of these methods runs the full pass, so reading several statistics this way scans
        // the array once per call.
        return Utilities.basicStats(values)[1];
    }

    /**
     * Returns the maximum value in the given {@code values} array. If the array
     * is empty, Double.NaN is returned.
     *
     * @param values the array to determine the maximum value
     *
     * @return maximum value in the given array
     */
    public static double max(double[] values) {
        return Utilities.basicStats(values)[2];
    }

    /**
     * Returns double precision mean of the elements in values. If the
     * <em>values</em> array is empty, the result is 0.
     *
     * @param values given double type array to determine the mean
     *
     * @return double precision mean of the elements in values
     */
    public static double mean(double[] values) {
        return Utilities.basicStats(values)[3];
    }

    /**
     * Returns the root mean squared of the given values. Note: the values are
     * not treated as a periodic function.
     *
     * @param values the array to determine the root mean squared
     *
     * @return root mean squared of the given values
     */
    public static double rms(double[] values) {
        return Utilities.basicStats(values)[4];
    }

    /**
     * Returns the sum of all the values in the given {@code values} array.
     *
     * @param values the array to determine the sum of
     *
     * @return the sum of all the values in the given array
     */
    public static double sum(double[] values) {
        return Utilities.basicStats(values)[5];
    }

    /**
     * Returns the sum of the square of each value for all the values in the
     * given {@code values} array.
     *
     * @param values the array to determine the sum of squares of
     *
     * @return the sum of the square of each value for all the values in the
     * given array
     */
    public static double sumSqs(double[] values) {
        return Utilities.basicStats(values)[6];
    }

    /**
     * Returns the given String padded with character ch prepended on the start
     * of the String.
     *
     * @param string the String to pad at the leftmost end
     *
     * @param length final output length including the string
     *
     * @param ch the character to pad with
     *
     * @return String with leftmost padding
     */
    public static String padLeft(String string, int length, char ch) {
        // A string already at or over length is returned whole; nothing is truncated.
        if (string.length() >= length) {
            return string;
        }
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length - string.length()) {
            sb.append(ch);
        }
        sb.append(string);

        return sb.toString();
    }

    /**
     * Returns the given String padded with character ch appended on the end of
     * the String
     *
     * @param string the String to pad at the rightmost end
     *
     * @param length final output length including the string
     *
     * @param ch the character to pad with
     *
     * @return String with rightmost padding
     */
    public static String padRight(String string, int length, char ch) {
        if (string.length() >= length) {
            return string;
        }
        return string + String.valueOf(ch).repeat(( length - string.length() ));
    }

    /**
     * Returns a String of a fixed length, left or right justified, with spaces
     * as padding.
     *
     * @param string String to return fixed length string for
     *
     * @param length the desired fixed length String
     *
     * @param padLeft if true, left padding; otherwise right padding
     *
     * @return a String of a fixed length, left or right justified, with spaces
     * as padding
     * @see Utilities#padLeft(String, int, char)
     */
    public static String fixedLengthString(String string, int length, boolean padLeft) {
        String s;
        if (padLeft) {
            // Padding on the left right-justifies the text. Longer strings are not truncated, and
            // a null string prints as "null".
            s = String.format("%" + length + "s", string);
        } else {
            s = String.format("%-" + length + "s", string);
        }
        return s;
    }

    /**
     * Returns a string of length {@code length} filled with the character
     * {@code ch}.
     *
     * @param ch the character char to create the String with
     *
     * @param length length of the String (count of the character {@code ch})
     *
     * @return String of length {@code length} filled with the character
     * {@code ch}
     */
    public static String filledString(char ch, int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, ch);
        return new String(chars);
    }

    /**
     * Returns a pair of the left and right indexes of {@code array2} which is
     * mapped to the index of the array1 for the given parameters
     *
     * @param array1Length length of array1
     *
     * @param array1Index index of array1
     *
     * @param array2Length length of array2
     *
     * @return pair of the left and right indexes of array2 which is mapped to
     * the index of the array1
     */
    public static IntIntPair array2IndexRange(int array1Length, int array1Index, int array2Length) throws IllegalArgumentException {
        if (array1Length <= 0) {
            throw new IllegalArgumentException("array1Length must be greater than 0");
        }
        if (array2Length <= 0) {
            throw new IllegalArgumentException("array2Length must be greater than 0");
        }
        if (array1Index < 0) {
            throw new IllegalArgumentException("array1Index must be greater than or equal to 0");
        }
        // array1 must be the shorter or equal array; only the shorter-to-longer direction is
        // mapped here.
        if (array1Length > array2Length) {
            throw new IllegalArgumentException("array1Length must be less than or equal to array2Length");
        }
        if (array1Index > (array1Length - 1)) {
            throw new IllegalArgumentException("array1Index out of range [0:array1Length-1]");
        }
        // trivial case - arrays of equal length
        if (array1Length == array2Length) {
            return new IntIntPair(array1Index, array1Index);
        }
        // integer-only calculations
        int remainder = array2Length % array1Length;
        // Exact multiple: every index owns r consecutive indexes of array2. Example: lengths 4 and
        // 12 give r = 3, so index 2 maps to [6, 8].
        if (remainder == 0) {
            int r = array2Length / array1Length;
            int ileft = array1Index * r;
            int iright = ileft + r - 1;
            // coerce to array2Length - 1
            if (iright > (array2Length - 1)) {
                iright = array2Length - 1;
            }
            return new IntIntPair(ileft, iright);
        }
        // need interval mapping
        Interval iInterval = new Interval(0.0, (double) ( array2Length - 1 ));
        Interval jInterval = new Interval(0.0, (double) ( array1Length - 1 ));
        // mapped point as integers
        int ileft, iright;
        if (array1Index == 0) {
            int i = (int) jInterval.mappedPoint(0.0, iInterval);
            int i1 = (int) jInterval.mappedPoint(1.0, iInterval);
            ileft = i;
            iright = i1 - 1;
            // (integer term-based) rounding can end up as equal values
            if (iright < ileft) {
                iright = ileft;
            }
        } else if (array1Index == (array1Length - 1)) {
            // Ranges are built in index order. The range of the previous index is computed first,
            // by recursion, and its right end bounds this left end, so neighbouring ranges never
            // overlap. The recursion steps down one index at a time to 0, so its depth equals
            // array1Index.
            IntIntPair iPrev = Utilities.array2IndexRange(array1Length, array1Index - 1, array2Length);
            int iPrevRight = iPrev.getQ();
            int i = (int) jInterval.mappedPoint(array1Length - 1, iInterval);
            int i1 = (int) jInterval.mappedPoint(array1Length - 2, iInterval);
            iright = i;
            ileft = i1 + 1;
            // coerce to valid range (a monotonic series in fact)
            if (ileft <= iPrevRight) {
                ileft = iPrevRight + 1;
            }
            // Pushing the left end past the previous range can carry it beyond the right end; the
            // range then shrinks to the single index iright.
            if (ileft > iright) {
                ileft = iright;
            }
        } else {
            IntIntPair iPrev = Utilities.array2IndexRange(array1Length, array1Index - 1, array2Length);
            int iPrevRight = iPrev.getQ();
            int i = (int) jInterval.mappedPoint(array1Index, iInterval);
            int i1 = (int) jInterval.mappedPoint(array1Index + 1, iInterval);
            ileft = i;
            iright = i1 - 1;
            // coerce to valid range (a monotonic series in fact)
            if (ileft <= iPrevRight) {
                ileft = iPrevRight + 1;
            }
            // A span left empty by the mapping or by the shift becomes the single index ileft.
            if (iright < ileft) {
                iright = ileft;
            }
        }
        return new IntIntPair(ileft, iright);
    }

    /**
     * Returns an array of IntIntPair values for the given {@code arrayjLength}
     * and the given {@code arrayiLength}, mapping each index of the j array to
     * a range of indexes of the i array.
     *
     * @param arrayjLength length of the j array
     *
     * @param arrayiLength length of the i array
     *
     * @return array of IntIntPair values for the given {@code arrayjLength} and
     * the given {@code arrayiLength}
     * @throws java.lang.IllegalArgumentException if an invalid parameter
     * condition occurs
     */
    public static IntIntPair[] array2IndexRanges(int arrayjLength, int arrayiLength) throws IllegalArgumentException {
        // Lengths are checked only here; the two private helpers assume both are positive.
        if (arrayjLength <= 0) {
            throw new IllegalArgumentException("arrayjLength must be greater than 0");
        }
        if (arrayiLength <= 0) {
            throw new IllegalArgumentException("arrayiLength must be greater than 0");
        }
        IntIntPair array2IndexRanges[];
        if (arrayjLength == arrayiLength) {
            array2IndexRanges = new IntIntPair[arrayjLength];
            for (int j = 0; j < arrayjLength; j++) {
                array2IndexRanges[j] = new IntIntPair(j, j);
            }
            return array2IndexRanges;
        }
        // A shorter j array gets a range of i indexes per j; a longer j array gets a single i
        // index per j, stored as a pair with equal ends.
        if (arrayjLength < arrayiLength) {
            array2IndexRanges = Utilities.array2IndexRanges_jlessthani(arrayjLength, arrayiLength);
        } else {
            array2IndexRanges = Utilities.array2IndexRanges_jgreaterthani(arrayjLength, arrayiLength);
        }
        return array2IndexRanges;
    }

    /**
     * Returns an array of IntIntPair values for the given {@code arrayjLength}
     * and the given {@code arrayiLength} for the case when
     * {@code arrayjLength < arrayiLength}.
     *
     * @param arrayjLength length of the array j
     *
     * @param arrayiLength length of the array i
     *
     * @return array of IntIntPair values for the given {@code arrayjLength} and
     * the given {@code arrayiLength}
     * @throws java.lang.IllegalArgumentException if an invalid parameter
     * condition occurs
     */
    private static IntIntPair[] array2IndexRanges_jlessthani(int arrayjLength, int arrayiLength) throws IllegalArgumentException {
        IntIntPair[] array2IndexRanges = new IntIntPair[arrayjLength];
        // integer-only calculations
        int remainder = arrayiLength % arrayjLength;
        // Example: j length 3 and i length 9 give r = 3 and ranges [0,2], [3,5], [6,8].
        if (remainder == 0) {
            int r = arrayiLength / arrayjLength;
            for (int j = 0; j < arrayjLength; j++) {
                int ileft = j * r;
                int iright = ileft + r - 1;
                if (iright > (arrayiLength - 1)) {
                    iright = arrayiLength - 1;
                }
                IntIntPair pair = new IntIntPair(ileft, iright);
                array2IndexRanges[j] = pair;
            }
            return array2IndexRanges;
        }
        // need interval mapping
        Interval iInterval = new Interval(0.0, (double) ( arrayiLength ));
        Interval jInterval = new Interval(0.0, (double) ( arrayjLength ));
        // mapped point as integers
        double i;
        double i1;
        // These intervals span the full lengths, not length - 1 as in array2IndexRange. The right
        // end of range j and the left end of range j + 1 both come from truncating the same mapped
        // point, so neighbouring ranges share that boundary index.
        for (int j = 0; j < arrayjLength; j++) {
            if (j == 0) {
                i = jInterval.mappedPoint(0.0, iInterval);
                i1 = jInterval.mappedPoint(1.0, iInterval);
            } else if (j == arrayjLength - 1) {
                // The last range is forced to end at arrayiLength - 1, so the final indexes of i
                // are always covered.
                i = jInterval.mappedPoint((double) ( j ), iInterval);
                // coerced
                i1 = (double) ( arrayiLength - 1 );
            } else {
                i = jInterval.mappedPoint((double) ( j ), iInterval);
                i1 = jInterval.mappedPoint((double) ( j + 1 ), iInterval);
            }
            int ileft = (int) i;
            int iright = (int) i1;
            if (iright > (arrayiLength - 1)) {
                iright = arrayiLength - 1;
            }
            IntIntPair pair = new IntIntPair(ileft, iright);
            array2IndexRanges[j] = pair;
        }
        return array2IndexRanges;
    }

    /**
     * Returns an array of IntIntPair values for the given {@code arrayjLength}
     * and the given {@code arrayiLength} for the case when
     * {@code arrayjLength > arrayiLength}.
     *
     * @param arrayjLength length of the array j
     *
     * @param arrayiLength length of the array i
     *
     * @return array of IntIntPair values for the given {@code arrayjLength} and
     * the given {@code arrayiLength}
     * @throws java.lang.IllegalArgumentException if an invalid parameter
     * condition occurs
     */
    private static IntIntPair[] array2IndexRanges_jgreaterthani(int arrayjLength, int arrayiLength) throws IllegalArgumentException {
        IntIntPair[] array2IndexRanges = new IntIntPair[arrayjLength];
        // integer-only calculations
        int remainder = arrayjLength % arrayiLength;
        if (remainder == 0) {
            // each block of r consecutive j points maps to the same i-value
            int r = arrayjLength / arrayiLength;
            // Example: j length 6 and i length 3 give r = 2, so j 0 and 1 map to 0, j 2 and 3 to
            // 1, and j 4 and 5 to 2.
            for (int i = 0; i < arrayiLength; i++) {
                int jleft = i * r;
                int jright = jleft + r - 1;
                if (jright > arrayjLength - 1) {
                    jright = arrayjLength - 1;
                }
                for (int j = jleft; j <= jright; j++) {
                    IntIntPair pair = new IntIntPair(i, i);
                    array2IndexRanges[j] = pair;
                }
            }
            return array2IndexRanges;
        }
        // need interval mapping
        Interval iInterval = new Interval(0.0, (double) ( arrayiLength ));
        Interval jInterval = new Interval(0.0, (double) ( arrayjLength ));
        // mapped point as integers
        int i;
        for (int j = 0; j < arrayjLength; j++) {
            // values mapped as single values not ranges
            i = (int) jInterval.mappedPoint((double) ( j ), iInterval);
            // coerce
            if (i < 0) {
                i = 0;
            }
            if (i > arrayiLength - 1) {
                i = arrayiLength - 1;
            }
            IntIntPair pair = new IntIntPair(i, i);
            array2IndexRanges[j] = pair;
        }
        return array2IndexRanges;
    }

    /**
     * Returns a double array of values given by the parameter {@code list}.
     *
     * @param list the list of double values to convert to a double array
     *
     * @return double array of values given by the parameter {@code list}
     */
    public static double[] toDoubleArray(List<Double> list) {
        return list.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Returns a String array of values given by the parameter {@code list}.
     *
     * @param list the list of String values to convert to a String array
     *
     * @return String array of values given by the parameter {@code list}
     */
    public static String[] toStringArray(List<String> list) {
        return list.toArray(String[]::new);
    }

    /**
     * Converts an array of Long objects to an array of long primitives.
     *
     * @param array the given array of Long values to convert to a long
     * primitive type array
     *
     * @return the equivalent array of long primitives containing all the
     * values, in order, from the given array, or null if the array is null
     */
    public static long[] toPrimitive(final Long[] array) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return new long[0];
        }
        final long[] result = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            // Unboxing a null element throws NullPointerException.
            result[i] = array[i];
        }
        return result;
    }

    /**
     * Returns a double array that contains the finite values from
     * values[0] to values[numValues-1] inclusive, without any
     * infinite/NaN values.
     *
     * @param values an array containing values
     *
     * @param numValues the number of leading values of the array to examine
     *
     * @return double array that contains the finite values
     */
    public static double[] finiteValues(double[] values, int numValues) {
        List<Double> finiteValuesList = new ArrayList<>();
        // numValues must not exceed values.length.
        for (int i = 0; i < numValues; i++) {
            double value = values[i];
            if ( Double.isFinite(value) && !Double.isNaN(value)) {
                finiteValuesList.add(value);
            }
        }
        return Utilities.toDoubleArray(finiteValuesList);
    }

    /**
     * Returns a double array that contains the values derived from values[],
     * without any infinite/NaN values.
     *
     * @param values an array containing values
     *
     * @return double array that contains the finite values
     * @see Double#isFinite(double)
     */
    public static double[] finiteValues(double[] values) {
        return Arrays
                .stream(values)
                .filter(value -> ( Double.isFinite(value) && !Double.isNaN(value) ))
                .toArray();
    }

    /**
     * Returns a String describing a long {@code fileSizeBytes} and units.<br>
     * For example, <br> <em>900</em> bytes would return a String of
     * <strong>"900B"</strong><br> <em>4500</em> bytes with {@code
     * numberDecimalPlaces=1} would return a String of <strong>"4.5kB"</strong><br>
     * <em>4500</em> bytes with {@code numberDecimalPlaces=4} would return a
     * String of <strong>"4.5000kB"</strong>
     * <br>
     *
     * <strong>Note:</strong> this is a decimal-based file size.
     *
     * @param fileSizeBytes the file size in bytes to determine the String
     * representation correct units and numeric value
     *
     * @param numberDecimalPlaces number of decimal places to round the
     * {@code value} to
     *
     * @return a String describing the {@code fileSize} and units.
     */
    public static String readableFileSize(long fileSizeBytes, int numberDecimalPlaces) {
        // Units are decimal, 1000 per step. Zero and negative sizes give "0B", and sizes of 1000
        // PB and above stay in PB.
        if (fileSizeBytes <= 0) {
            return "0B";
        }
        double value = (double) fileSizeBytes;
        String u;
        if (fileSizeBytes < 1000) {
            u = "B";
        } else if ((fileSizeBytes >= 1000) && (fileSizeBytes < 1000000)) {
            value = value / 1000.0;
            u = "kB";
        } else if ((fileSizeBytes >= 1000000) && (fileSizeBytes < 1000000000)) {
            value = value / 1.0E6;
            u = "MB";
        } else if ((fileSizeBytes >= 1000000000) && (fileSizeBytes < 1000000000000L)) {
            value = value / 1.0E9;
            u = "GB";
        } else if ((fileSizeBytes >= 1000000000000L) && (fileSizeBytes < 1000000000000000L)) {
            value = value / 1.0E12;
            u = "TB";
        } else {
            value = value / 1.0E15;
            u = "PB";
        }
        // drop a fractional part that consists only of zeroes
        String v = toNDecimalPlaces(value, numberDecimalPlaces);
        // Example: 4000 bytes with 2 places gives "4.00", trimmed to "4kB", while 4500 gives
        // "4.50kB". Rounding can reach the next unit's size without switching unit: 999,999 bytes
        // with 1 place gives "1000kB". The trim looks for '.', which matches only in locales that
        // use a period as the decimal separator.
        int decimalIndex = v.indexOf('.');
        if (decimalIndex != -1) {
            String digits = v.substring(decimalIndex + 1);
            boolean isInteger = true;
            for (int i = 0; i < digits.length(); i++) {
                if (digits.charAt(i) != '0') {
                    isInteger = false;
                    break;
                }
            }
            if (isInteger) {
                // cut off the decimal point and zeroes
                v = v.substring(0, decimalIndex);
            }
        }
        return v + u;
    }

    /**
     * Returns the size, in bytes, of a directory given a directory path or
     * {@code -1} if the directory does not exist.<br> Note assumption is made
     * there are no linked files.
     *
     * @param dir the directory to determine the size of, in bytes
     *
     * @return the size, in bytes, of a directory given a directory path or
     * {@code -1} if the directory does not exist
     */
    public static long dirSizeBytes(File dir) {
        if ((Objects.isNull(dir)) || !(dir.isDirectory())) {
            return -1; // does not exist
        }
        // listFiles returns null when the directory cannot be read.
        File files[] = dir.listFiles();
        if (files == null) {
            return -1;      // cannot determine, no access
        }
        long total = 0;
        for (File f : files) {
            if (f.isFile()) {
                total += f.length();
            } else {
                total += Utilities.dirSizeBytes(f);
            }
        }
        return total;
    }

    /**
     * Deletes the given directory {@code dir} together with all of its files
     * and subdirectories
     *
     * @param dir directory to delete
     */
    public static void deleteDir(File dir) {
        // Contents are deleted first because File.delete removes a directory only when it is
        // empty. A plain file has no listing (null), which ends the recursion there.
        File contents[] = dir.listFiles();
        if (contents != null) {
            for (File f : contents) {
                Utilities.deleteDir(f);
            }
        }
        dir.delete();
    }

    /**
     * Returns the Java major version number for the currently running JVM.
     *
     * @return the Java major version number for the currently running JVM.
     */
    public static int javaMajorVersion() {
        return Utilities.javaMajorVersion(System.getProperty("java.version"));
    }

    /**
     * Returns the Java major version number for the given Java version string
     * {@code javaVersionString}. If the version is an old-style one, eg.
     * 1.8.0_351, this method will return 8.
     *
     * @param javaVersionString the given Java version String to extract the
     * Java major version number from
     *
     * @return and int representing the Java major version for the given String
     * {@code javaVersionString}.
     */
    public static int javaMajorVersion(String javaVersionString) {
        // Examples: "1.8.0_351" gives 8 from the second element, "17.0.2" gives 17, and "21" gives
        // 21. The leading element must be a plain integer, otherwise Integer.parseInt throws
        // NumberFormatException.
        String[] versionElements = javaVersionString.split("\\.");
        int leadingElement = Integer.parseInt(versionElements[0]);
        int version;
        if (leadingElement == 1) {
            version = Integer.parseInt(versionElements[1]);
        } else {
            version = leadingElement;
        }
        return version;
    }

    /**
     * Returns true if an application is running with the name specified by
     * {@code appName}, otherwise returns false.
     *
     * @param appName the name of the application to test for running or not
     *
     * @return true if an application is running with the name specified by
     * {@code appName}, otherwise returns false
     */
    public static boolean isJavaAppRunning(String appName) {
        boolean isRunning = false;
        try {
            // list the running JVMs with the jps tool of the current JRE
            List<String> cmdArray = new ArrayList<>();
            String jreDir = System.getProperty("java.home");
            jreDir = jreDir + File.separator + "bin" + File.separator;
            // jps is taken from the running JVM's home. If it is absent, start throws, and the
            // exception is logged with a result of false.
            cmdArray.add(jreDir + "jps");
            ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
            Process process = processBuilder.start();
            Scanner scanner = new Scanner(process.getInputStream());
            List<String> processList = new ArrayList<>();
            while (scanner.hasNextLine()) {
                processList.add(scanner.nextLine());
            }
            scanner.close();
            // Substring match on each output line: "App" also matches "MyApp", and the line for
            // jps itself is included.
            isRunning = processList.stream().anyMatch(line -> line.contains(appName));
        } catch (Exception e) {
            LOGGER.warn("Failed to determine if application is running", e);
        }
        return isRunning;
    }

    /**
     * Returns the Process Identifier (PID) of an application with the name
     * specified by {@code appName}, otherwise -1 if the PID was not found.
     *
     * @param appName the name of the application to find the PID for
     *
     * @return The app PID or -1
     */
    public static long javaAppPID(String appName) {
        long pid = -1;
        try {
            List<String> cmdArray = new ArrayList<>();
            String jreDir = System.getProperty("java.home");
            jreDir = jreDir + File.separator + "bin" + File.separator;
            cmdArray.add(jreDir + "jps");
            ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
            Process process = processBuilder.start();
            Scanner scanner = new Scanner(process.getInputStream());
            while (scanner.hasNextLine()) {
                String appLine = scanner.nextLine();
                // Only the first line containing appName is used. If it does not split into
                // exactly two tokens on a single space, the loop still stops and -1 is returned.
                if (!appLine.contains(appName)) {
                    continue;
                }
                // first matching line; expected as "<pid> <name>"
                String[] tokens = appLine.split(" ");
                if (tokens.length == 2) { // eg. "25544 MyApp"
                    String pidStr = tokens[0].trim(); // 1st token
                    try {
                        pid = Long.parseLong(pidStr);
                    } catch (NumberFormatException exception) {
                        // ignore
                    }
                }
                break;
            }
            scanner.close();
        } catch (Exception exception) {
            LOGGER.warn("Failed to get application PID", exception);
        }
        return pid;
    }

    /**
     * Returns {@code true} if the given stringLists {@code a} and {@code b} are
     * equal according to case-insensitive testing; otherwise returns
     * {@code false}.
     *
     * @param a {@code List<String>} a
     * @param b {@code List<String>} b
     * @return {@code true} if the given stringLists
     * {@code a} and {@code b} are equal according to case-insensitive testing.
     * @see String#equalsIgnoreCase(java.lang.String)
     */
    public static boolean stringListEqualsIgnoreCase(List<String> a, List<String> b) {
        // Elements are trimmed and lower-cased with the default locale, then compared in order, so
        // size and order must match. A null element throws NullPointerException.
        List<String> testA = a.stream()
                .map(String::trim)
                .map(String::toLowerCase)
                .toList();
        List<String> testB = b.stream()
                .map(String::trim)
                .map(String::toLowerCase)
                .toList();
        return testA.equals(testB);
    }

    /**
     * Returns true if the JVM is in debug-mode (a jdwp agent is among the JVM
     * input arguments), otherwise returns false.
     *
     * @return true if the JVM is running in debug-mode
     * @see ManagementFactory#getRuntimeMXBean()
     */
    public static boolean isDebugMode() {
        RuntimeMXBean r = ManagementFactory.getRuntimeMXBean();
        List<String> args = r.getInputArguments();
        // The argument list is joined into one string, so "jdwp" in any argument counts; this
        // covers both -agentlib:jdwp and -Xrunjdwp.
        return args.toString().contains("jdwp");
    }

    /**
     * Reduces the given {@code filePath} to a maximum number of characters
     * given by the parameter {@code maxNumberCharacters}, by replacing the
     * leading part of the path with {@code "..."} and keeping the trailing
     * part starting at a file separator.
     *
     * @param filePath file path string to reduce
     *
     * @param maxNumberCharacters the maximum number of characters to reduce
     * filePath to
     *
     * @return the given {@code filePath} reduced, or unchanged if it is short
     * enough or cannot be reduced
     */
    public static String reducedFilePath(String filePath, int maxNumberCharacters) {
        int filePathLength = filePath.length();
        if (filePathLength <= maxNumberCharacters) {
            return filePath;
        }
        // get separator locations
        List<Integer> sepChIndices = new ArrayList<>();
        // Only the platform separator is searched, so on Windows forward slashes do not count.
        char sepCh = File.separatorChar;
        for (int i = 0; i < filePathLength; i++) {
            char ch = filePath.charAt(i);
            if (ch == sepCh) {
                sepChIndices.add(i);
            }
        }
        // no separators, nothing to reduce
        if (sepChIndices.isEmpty()) {
            return filePath;
        }
        // find index for the next separator, whose characters length of the string
        // after (excluding) the separator character fits the given buffer
        int startIndex = filePathLength - maxNumberCharacters;
        // The kept tail begins at the first separator at least three characters, the room for
        // "...", after startIndex. Example:
        // "/home/user/docs/report.txt" (26 characters) with a maximum of 14 gives startIndex 12.
        // The separators sit at 0, 5, 10 and 15, so 15 is chosen, and the result is
        // ".../report.txt", 14 characters.
        int sepIndex = -1;
        for (int i = 0; i < sepChIndices.size(); i++) {
            if (sepChIndices.get(i) >= startIndex + 3) {
                sepIndex = sepChIndices.get(i);
                break;
            }
        }
        // No separator after startIndex means the last name alone is too long; the path is then
        // returned unchanged.
        if (sepIndex == -1) {
            return filePath;
        } else {
            return "..." + filePath.substring(sepIndex);
        }
    }

    /**
     * Returns the logrithmic number <em>base 2</em> for the given
     * {@code value}.
     *
     * @param value the base value to get the logrithmic number <em>base
     * 2</em>
     *
     * @return the logrithmic number <em>base 2</em> for the given
     * {@code value}.
     */
    public static double log2(double value) {
        // log2(8) is 3 within rounding; 0 gives -Infinity, and a negative value gives NaN.
        return Math.log(value) / Math.log(2);
    }

    /**
     * Determines if a file is a text file, by checking that more than 95% of
     * its first (up to) 1000 bytes are common text characters.
     *
     * @param file input file to test for a text file or not
     *
     * @return true if the input file is a text file, otherwise returns false
     * @throws java.io.IOException if the file does not exist
     */
    public static boolean isTextFile(File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("File " + file.getAbsolutePath() + " does not exist");
        }
        FileInputStream in = new FileInputStream(file);
        // Only the first 1000 bytes at most, as reported by available, are examined.
        int size = in.available();
        if (size > 1000) {
            size = 1000;
        }
        byte[] data = new byte[size];
        in.read(data);
        in.close();
        // ISO-8859-1 maps each byte to exactly one char. The string length therefore equals the
        // byte count, and the ratio below is per byte.
        String s = new String(data, StandardCharsets.ISO_8859_1);
        String s2 = s.replaceAll("[a-zA-Z0-9ßöäü\\.\\*!\"§\\$\\%&/()=\\?@~'#:"
                + ",;\\+><\\|\\[\\]\\{\\}\\^°²³\\\\ \\n\\r\\t_\\-`´âêîôÂÊÔÎáéíóàèìòÁÉ"
                + "ÍÓÀÈÌÒ©‰¢£¥€±¿»«¼½¾™ª]", "");
        // Example: 960 listed characters in 1000 bytes give 0.96, a text file. Exactly 950 gives
        // 0.95, which fails the strict test. An empty file gives 0 / 0 = NaN, which also fails, so
        // it is reported as not text.
        double d = ( (double) (s.length() - s2.length()) ) / ( (double) s.length() );
        return d > 0.95;
    }

    /**
     * Determines if a file is a <em>binary</em> file.
     *
     * @param file input file to test for a binary file or not
     *
     * @return true if the input file is a binary file, otherwise returns false
     * @throws java.io.IOException if the file does not exist
     */
    public static boolean isBinaryFile(File file) throws IOException {
        return !Utilities.isTextFile(file);
    }

    /**
     * Sort a map by values.
     *
     * @param <K> the type of keys maintained by the input {@code Map}
     * @param <V> the type of mapped values which implements the
     * {@code Comparable} Interface
     *
     * @param map the input map
     *
     * @param reversedOrder if true, sort the entries by value in descending
     * order, otherwise sort in ascending order
     *
     * @return a map ordered according to the natural <em>compareTo()</em> order
     * enacted on the {@code Map.Entry} values
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map, boolean reversedOrder) {
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        if (reversedOrder) {
            list.sort(Map.Entry.<K, V>comparingByValue().reversed());
        } else {
            list.sort(Map.Entry.comparingByValue());
        }
        // LinkedHashMap keeps the sorted insertion order. List.sort is stable, so entries with
        // equal values keep the map's iteration order. A null value throws NullPointerException in
        // the comparator.
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Returns a list of sub directories for the given directory {@code file}.
     *
     * @param file the directory to return all subdirectories for
     *
     * @param all if true, return all arbitrarily deep subdirectories (recursive
     * search); otherwise only one level deep
     *
     * @return a list of sub directories for the given directory {@code file}
     * @see Utilities#allSubDirs(java.io.File)
     */
    public static List<File> allSubDirs(File file, boolean all) {
        List<File> subDirs;
        if (all) {
            subDirs = Utilities.allSubDirs(file);
        } else {
            // Arrays.asList gives a fixed-size list, unlike the ArrayList of the recursive branch,
            // so this result cannot be added to or removed from. If file is not a readable
            // directory, listFiles returns null and Arrays.asList throws NullPointerException.
            subDirs = Arrays.asList(file.listFiles(File::isDirectory));
        }
        return subDirs;
    }

    /**
     * Returns a list of sub directories for the given directory {@code dir} to
     * an arbitrarily deep list of subdirectories.
     *
     * @param dir the directory to search recursively
     *
     * @return all subdirectories of {@code dir}, at any depth
     */
    private static List<File> allSubDirs(File dir) {
        List<File> subDirs = Arrays.asList(dir.listFiles(File::isDirectory));
        // The list is copied because the fixed-size list from Arrays.asList would throw on the
        // addAll below.
        subDirs = new ArrayList<>(subDirs);
        List<File> deepSubDirs = new ArrayList<>();
        for (File subDir : subDirs) {
            deepSubDirs.addAll(Utilities.allSubDirs(subDir));
        }
        // Order: direct children first, then each child's full subtree in turn.
        subDirs.addAll(deepSubDirs);
        return subDirs;
    }

    /**
     * Returns the percentage error for the two arguments {@code v1} and
     * {@code v2}, clamped to [0,100]:<br>
     * <strong>percentage error = 100&times;|v1-v2|/|v2|</strong>
     *
     * @param v1 first value
     * @param v2 second value
     * @return the percentage error for the arguments {@code v1} and {@code v2}
     */
    public static double percentageError(double v1, double v2) {
        // Any NaN argument skips to the end and gives 100.
        if (!( Double.isNaN(v1) ) && !( Double.isNaN(v2) )) {
            // -inf vs. +inf 100% error
            if (( v1 == Double.NEGATIVE_INFINITY ) && ( v2 == Double.POSITIVE_INFINITY )) {
                return 100.0;
            }
            if (( v1 == Double.POSITIVE_INFINITY ) && ( v2 == Double.NEGATIVE_INFINITY )) {
                return 100.0;
            }
            // -inf vs. -inf; +inf vs. +inf 0% error
            if (( v1 == Double.NEGATIVE_INFINITY ) && ( v2 == Double.NEGATIVE_INFINITY )) {
                return 0.0;
            }
            if (( v1 == Double.POSITIVE_INFINITY ) && ( v2 == Double.POSITIVE_INFINITY )) {
                return 0.0;
            }
            if (( Double.isFinite(v1) ) && ( Double.isInfinite(v2) )) {
                return 100.0;
            } else if (( Double.isInfinite(v1) ) && ( Double.isFinite(v2) )) {
                return 100.0;
            }
            double zeroTolerance = 1E-20;
            boolean isV1Zero = Utilities.isZero(v1, zeroTolerance);
            boolean isV2Zero = Utilities.isZero(v2, zeroTolerance);
            // Both values within 1E-20 of zero give 0. Exactly one near zero gives 100, since an
            // error relative to zero is unbounded.
            if (( isV1Zero ) && ( isV2Zero )) {
                return 0.0;
            } else if ((( !( isV1Zero ) ) && ( isV2Zero )) || (( isV1Zero ) && ( !( isV2Zero ) ))) {
                return 100.0;
            }
            // The error is relative to v2. Example: v1 = 110, v2 = 100 gives 10; v1 = 300, v2 =
            // 100 gives 200, which is clamped to 100.
            double pError = ( Math.abs(v1 - v2) / Math.abs(v2) ) * 100.0;
            return Utilities.clamp(pError, 0.0, 100.0);
        }
        return 100.0;
    }

    /**
     * Returns the mean percentage error for the two arguments {@code v1} and
     * {@code v2}, clamped to [0,100]:<br>
     * <strong>mean percentage error = 100&times;(|v1-v2|/((|v1|+|v2|)/2))</strong>
     *
     * @param v1 first value
     * @param v2 second value
     * @return the mean percentage error for the arguments {@code v1} and {@code v2}
     */
    public static double meanPercentageError(double v1, double v2) {
        if (!( Double.isNaN(v1) ) && !( Double.isNaN(v2) )) {
            // -inf vs. +inf 100% error
            if (( v1 == Double.NEGATIVE_INFINITY ) && ( v2 == Double.POSITIVE_INFINITY )) {
                return 100.0;
            }
            if (( v1 == Double.POSITIVE_INFINITY ) && ( v2 == Double.NEGATIVE_INFINITY )) {
                return 100.0;
            }
            // -inf vs. -inf; +inf vs. +inf 0% error
            if (( v1 == Double.NEGATIVE_INFINITY ) && ( v2 == Double.NEGATIVE_INFINITY )) {
                return 0.0;
            }
            if (( v1 == Double.POSITIVE_INFINITY ) && ( v2 == Double.POSITIVE_INFINITY )) {
                return 0.0;
            }
            if (( Double.isFinite(v1) ) && ( Double.isInfinite(v2) )) {
                return 100.0;
            } else if (( Double.isInfinite(v1) ) && ( Double.isFinite(v2) )) {
                return 100.0;
            }
            double zeroTolerance = 1E-20;
            boolean isV1Zero = Utilities.isZero(v1, zeroTolerance);
            boolean isV2Zero = Utilities.isZero(v2, zeroTolerance);
            if (( isV1Zero ) && ( isV2Zero )) {
                return 0.0;
            } else if ((( !( isV1Zero ) ) && ( isV2Zero )) || (( isV1Zero ) && ( !( isV2Zero ) ))) {
                return 100.0;
            }
            double t1 = Math.abs(v1 - v2);
            double t2 = (Math.abs(v1) + Math.abs(v2)) / 2.0;
            // Example: 110 and 100 give 10 / 105 * 100 = about 9.52 in either order. Opposite
            // signs, such as 1 and -1, give 2 / 1 * 100 = 200, clamped to 100.
            double pError = (t1 / t2) * 100.0;
            return Utilities.clamp(pError, 0.0, 100.0);
        }
        return 100.0;
    }

    /**
     * Clean the file path for OS sensitivities<br><br>
     * <strong>Note:</strong>
     * <ul>
     * <li>File separators for Windows will be "\",
     * <li>File separators for Linux/Mac will be "/"
     * </ul>
     *
     * @param filePath file path to clean
     * @return cleaned file path
     */
    public static String cleanFilePath(String filePath) {
        String filePathCleaned = filePath;
        // Backslashes become '/' first, so doubled backslashes also collapse below: C:\dir\\sub\
        // becomes C:/dir/sub.
        filePathCleaned = filePathCleaned.replace("\\", "/");
        filePathCleaned = filePathCleaned.replace("//", "/");
        if (filePathCleaned.endsWith("/")) {
            filePathCleaned = filePathCleaned.substring(0, filePathCleaned.length() - 1);
        }
        if (OS.isWindows()) {
            filePathCleaned = filePathCleaned.replace("/", "\\");
        }
        return filePathCleaned;
    }

    /**
     * Returns true if the given {@code File} path is an empty directory,
     * otherwise returns false if the given {@code File} path is not an empty
     * directory.
     *
     * @param path the {@code File} path to test for an empty directory
     *
     * @return true if the given {@code File} path is an empty directory,
     * otherwise returns false if the given {@code File} path is not an empty
     * directory
     * @throws java.io.IOException if an I/O error occurs opening the directory
     * @see File#toPath()
     * @see Utilities#isEmptyDir(java.nio.file.Path)
     */
    public static boolean isEmptyDir(File path) throws IOException {
        return Utilities.isEmptyDir(path.toPath());
    }

    /**
     * Returns true if the given {@code Path} is an empty directory, otherwise
     * returns false if the given {@code Path} is not an empty directory.
     *
     * @param path the {@code Path} to test for an empty directory
     *
     * @return true if the given {@code Path} is an empty directory, otherwise
     * returns false if the given {@code Path} is not an empty directory
     * @throws java.io.IOException if an I/O error occurs opening the directory
     */
    public static boolean isEmptyDir(Path path) throws IOException {
        // A missing path or a regular file gives false rather than an exception.
        if (Files.isDirectory(path)) {
            // The stream holds an open directory handle, hence try-with-resources. findFirst stops
            // after one entry, so a large directory is not fully listed.
            try (Stream<Path> entries = Files.list(path)) {
                return entries.findFirst().isEmpty();
            }
        }

        return false;
    }

    /**
     * Returns true if a Debian package, given by the parameter
     * {@code packageName}, is installed in the given system from which the
     * method is called.
     *
     * @param packageName the name of the debian package to test if this is
     * installed or not
     *
     * @return true if the Debian package, given by the parameter
     * {@code packageName} is installed
     * @throws java.io.IOException if the query process cannot be started or
     * its output cannot be read
     * @throws java.lang.InterruptedException if the thread is interrupted while
     * waiting for the query process
     */
    public static boolean checkDebianPackageInstalled(String packageName)
            throws IOException, InterruptedException {
        // Sample output:
        // $ dpkg-query -W -f='${Status}' openjdk-17-jre
        // install ok installed
        List<String> cmdArray = new ArrayList<>();
        cmdArray.add("dpkg-query");
        cmdArray.add("-W");
        // No shell is involved, so ${Status} reaches dpkg-query as written and needs none of the
        // quoting the sample shows.
        cmdArray.add("-f=${Status}");
        cmdArray.add(packageName);

        ProcessBuilder processBuilder = new ProcessBuilder(cmdArray);
        Process process = processBuilder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Only the first line is read. It is read before waitFor so that the process is not left
        // blocked on a full output pipe.
        String line = reader.readLine();
        reader.close();
        int exitCode = process.waitFor();
        // A non-zero exit, such as for an unknown package, gives false.
        if (exitCode != 0) {
            return false;
        }
        // A removed package with its configuration files left reports "deinstall ok config-files",
        // which does not contain the test string.
        return ( line != null && line.contains("install ok installed") );
    }

}
