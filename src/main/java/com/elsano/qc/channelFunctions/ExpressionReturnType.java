/*
 * Holds one of seven primitive type names (boolean, byte, short, int, long, float, double) as the
 * declared result type of an expression statement, stored in lowercase, or null when the name or
 * class given is not supported. The static returnType method reads the text before the first '='
 * of a statement and reports whether it carries a type token. It returns a status string of
 * DEFAULT, VALID or INVALID, which ExpStatement uses to strip the type from the result variable
 * name. The instance returnType() maps the stored name back to its primitive class.
 */
package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.pairs.OSErrorPair;

import java.util.Objects;

public class ExpressionReturnType {

    /**
     * A supported lowercase name, or null; every is... method below assumes it is non-null.
     */
    private String returnType;

    public ExpressionReturnType() {
        this("double");
    }

    /**
     * Matching ignores case, so "INT" is stored as "int"; a null argument throws
     * NullPointerException from equalsIgnoreCase.
     */
    public ExpressionReturnType(String returnType) {

        if (returnType.equalsIgnoreCase("boolean")){
            this.returnType = "boolean";
        } else if (returnType.equalsIgnoreCase("byte")) {
            this.returnType = "byte";
        } else if (returnType.equalsIgnoreCase("short")) {
            this.returnType = "short";
        } else if (returnType.equalsIgnoreCase("int")) {
            this.returnType = "int";
        } else if (returnType.equalsIgnoreCase("long")) {
            this.returnType = "long";
        } else if (returnType.equalsIgnoreCase("float")) {
            this.returnType = "float";
        } else if (returnType.equalsIgnoreCase("double")) {
            this.returnType = "double";
        } else {
            this.returnType = null;
        }
    }

    /**
     * Only primitive classes match; a wrapper such as Double.class leaves the type null.
     */
    public ExpressionReturnType(Class<?> returnType) {
        if (returnType == boolean.class) {
            this.returnType = "boolean";
        } else if (returnType == byte.class) {
            this.returnType = "byte";
        } else if (returnType == short.class) {
            this.returnType = "short";
        } else if (returnType == int.class) {
            this.returnType = "int";
        } else if (returnType == long.class) {
            this.returnType = "long";
        } else if (returnType == float.class) {
            this.returnType = "float";
        } else if (returnType == double.class) {
            this.returnType = "double";
        } else {
            this.returnType = null;
        }
    }

    public String getReturnType() {
        return returnType;
    }

    /**
     * A null argument throws, because isSupportedReturnType calls equalsIgnoreCase on it.
     */
    public void setReturnType(String returnType) {

        // The argument is stored in lowercase, as in the String constructor.
        if (isSupportedReturnType(returnType)) {
            this.returnType = returnType.toLowerCase();
        } else {
            this.returnType = null;
        }
    }

    /**
     * Each of these checks calls equals on the stored name, so it throws when the type is null;
     * check isValid first.
     */
    public boolean isBoolean() {
        return returnType.equals("boolean");
    }

    public boolean isByte() {
        return returnType.equals("byte");
    }
    public boolean isShort() {
        return returnType.equals("short");
    }

    public boolean isInt() {
        return returnType.equals("int");
    }

    public boolean isLong() {
        return returnType.equals("long");
    }

    public boolean isFloat() {
        return returnType.equals("float");
    }

    public boolean isDouble() {
        return returnType.equals("double");
    }

    /**
     * Fails only for a null type, since every constructor and the setter store either a supported
     * lowercase name or null.
     */
    public boolean isValid() {

        if (returnType == null) {
            return false;
        }

        return isSupportedReturnType(returnType);
    }

    public Class<?> returnType() {

        if (returnType == null) {
            return null;
        }

        // Because only supported names are stored, the final branch is reached only by "double".
        if (returnType.equalsIgnoreCase("boolean")) {
            return boolean.class;
        } else if (returnType.equalsIgnoreCase("byte")) {
            return byte.class;
        } else if (returnType.equalsIgnoreCase("short")) {
            return short.class;
        } else if (returnType.equalsIgnoreCase("int")) {
            return int.class;
        } else if (returnType.equalsIgnoreCase("long")) {
            return long.class;
        } else if (returnType.equalsIgnoreCase("float")) {
            return float.class;
        } else { // double
            return double.class;
        }

    }

    public static boolean isSupportedReturnType(String returnType) {

        if (returnType.equalsIgnoreCase("boolean")) {
            return true;
        } else if (returnType.equalsIgnoreCase("byte")) {
            return true;
        } else if (returnType.equalsIgnoreCase("short")) {
            return true;
        } else if (returnType.equalsIgnoreCase("int")) {
            return true;
        } else if (returnType.equalsIgnoreCase("long")) {
            return true;
        } else if (returnType.equalsIgnoreCase("float")) {
            return true;
        } else if (returnType.equalsIgnoreCase("double")) {
            return true;
        }

        return false;
    }

    public static OSErrorPair<ExpressionReturnType> returnType(String expression) {

        int equalsIndex = expression.indexOf("=");

        if (equalsIndex == -1) {
            return new OSErrorPair<>(null, "INVALID", true);
        }

        // Only the part before the first '=' is read, lowercased and trimmed, so "Double ratio =
        // ch0/ch1" gives "double ratio".
        String lhs = expression.substring(0, equalsIndex).toLowerCase().trim();
        if (lhs.isEmpty()) {
            return new OSErrorPair<>(null, "INVALID", true);
        }

        // Tokens are split on single spaces, so "double  x" with two spaces gives three tokens
        // (one empty) and is INVALID.
        String[] tokens = lhs.split(" ");
        if (tokens.length != 1 && tokens.length != 2) {
            return new OSErrorPair<>(null, "INVALID", true);
        }

        String returnType;
        String errMsg;

        String  token0 = tokens[0];

        // One token: a variable name with the default type; two tokens: type and variable name
        if (tokens.length == 1) {

            // A lone type name, as in "int = ch0", leaves no variable name and is INVALID; any
            // other single token is a variable with the default double type.
            if (!isSupportedReturnType(token0)) {
                returnType = "double";
                errMsg = "DEFAULT";
            } else {
                returnType = null;
                errMsg = "INVALID";
            }

        } else {

            // With two tokens the first must be a supported type: "int count" is VALID, while "my
            // var" is INVALID.
            if (!isSupportedReturnType(token0)) {
                returnType = null;
                errMsg = "INVALID";
            } else {
                returnType = token0;
                errMsg = "VALID";
            }

        }

        if (returnType == null) {
            // Error results carry a null type, the status string and the error flag; success
            // results carry DEFAULT or VALID as the status.
            return new OSErrorPair<>(null, errMsg, true);
        }

        ExpressionReturnType expReturnType = new ExpressionReturnType(returnType);

        return new OSErrorPair<>(expReturnType, errMsg, false);

    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;

        ExpressionReturnType that = (ExpressionReturnType) o;
        // Equality and the hash depend only on the stored name, so two unsupported instances, both
        // holding null, are equal.
        return Objects.equals(returnType, that.returnType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(returnType);
    }

    @Override
    public String toString() {
        return "ExpressionReturnType{" +
                "returnType='" + returnType + '\'' +
                '}';
    }
}
