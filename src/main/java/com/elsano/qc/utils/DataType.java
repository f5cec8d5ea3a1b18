/*
 * Names the numeric primitive types plus UNKNOWN. Each constant overrides exactly one is* method
 * to return true, while the base versions return false. dataSizeBytes and fromString build on
 * those flags and names.
 */
package com.elsano.qc.utils;

public enum DataType {

    /**
     * Constants with bodies are anonymous subclasses, so getClass() differs from DataType.class;
     * use getDeclaringClass() when comparing classes.
     */
    BYTE("BYTE") {
        public boolean isByte() {
            return true;
        }
    },
    SHORT("SHORT") {
        public boolean isShort() {
            return true;
        }
    },
    INT("INT") {
        public boolean isInt() {
            return true;
        }
    },
    LONG("LONG") {
        public boolean isLong() {
            return true;
        }
    },
    FLOAT("FLOAT") {
        public boolean isFloat() { return true; }
    },
    DOUBLE("DOUBLE") {
        public boolean isDouble() { return true; }
    },
    UNKNOWN("UNKNOWN") {
        public boolean isUnknown() {
            return true;
        }
    };

    private final String type;

    DataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isByte() {
        return false;
    }
    public boolean isShort() {
        return false;
    }
    public boolean isInt() {
        return false;
    }
    public boolean isLong() {
        return false;
    }
    public boolean isFloat() {
        return false;
    }
    public boolean isDouble() {
        return false;
    }
    public boolean isUnknown() {
        return false;
    }

    /**
     * The number of bytes (size) for this data type
     *
     * @return the size in bytes, or -1 for an unknown type
     */
    public int dataSizeBytes() {
        if (isByte()) return 1;
        if (isShort()) return 2;
        if (isInt()) return 4;
        if (isLong()) return 8;
        if (isFloat()) return 4;
        if (isDouble()) return 8;
        return -1;
    }

    public String dataTypeString() {
        return type;
    }

    /**
     * The match ignores case, so "int" gives INT and any unmatched text gives UNKNOWN. A null
     * argument throws NullPointerException at the first comparison.
     */
    public static DataType fromString(String dataType) {
        DataType dType;
        if (dataType.equalsIgnoreCase("BYTE")) {
            dType = DataType.BYTE;
        } else if (dataType.equalsIgnoreCase("SHORT")) {
            dType = DataType.SHORT;
        } else if (dataType.equalsIgnoreCase("INT")) {
            dType = DataType.INT;
        } else if (dataType.equalsIgnoreCase("LONG")) {
            dType = DataType.LONG;
        } else if (dataType.equalsIgnoreCase("FLOAT")) {
            dType = DataType.FLOAT;
        } else if (dataType.equalsIgnoreCase("DOUBLE")) {
            dType = DataType.DOUBLE;
        }else {
            dType = DataType.UNKNOWN;
        }
        return dType;
    }

    /**
     * This wraps the type name, so use getType or dataTypeString when the bare name is needed.
     */
    @Override
    public String toString() {
        return "DataType{" +
                "type='" + type + '\'' +
                '}';
    }

}
