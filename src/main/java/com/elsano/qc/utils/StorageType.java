/*
 * Lists dense, sparse and unknown storage kinds, each carrying its upper-case name as a string
 * that the is-methods compare against.
 */
package com.elsano.qc.utils;

public enum StorageType {

    DENSE("DENSE"),
    SPARSE("SPARSE"),
    UNKNOWN("UNKNOWN");

    private final String type;

    StorageType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isDense() {
        return type.equalsIgnoreCase("DENSE");
    }

    public boolean isSparse() {
        return type.equalsIgnoreCase("SPARSE");
    }

    public boolean isUnknown() {
        return type.equalsIgnoreCase("UNKNOWN");
    }

    /**
     * Matching ignores case, and any other text maps to UNKNOWN; the argument must be non-null.
     */
    public static StorageType fromString(String storageType) {
        StorageType type;
        if (storageType.equalsIgnoreCase("DENSE")) {
            type = DENSE;
        } else if (storageType.equalsIgnoreCase("SPARSE")) {
            type = SPARSE;
        } else {
            type = UNKNOWN;
        }

        return type;

    }

    /**
     * This returns text such as StorageType{type='DENSE'}, not the bare constant name.
     */
    @Override
    public String toString() {
        return "StorageType{" +
                "type='" + type + '\'' +
                '}';
    }
}
