/*
 * Enumerates two constants, VALUE and INTERPOLATED, with no fields or behaviour of their own.
 */
package com.elsano.qc.utils.arrays;

public enum IntermediateValueType {
    VALUE,
    INTERPOLATED
}
