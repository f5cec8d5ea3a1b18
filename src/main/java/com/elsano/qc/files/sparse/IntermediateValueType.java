/*
 * Enumerates two value kinds, VALUE and INTERPOLATED.
 */
package com.elsano.qc.files.sparse;

public enum IntermediateValueType {
	VALUE, INTERPOLATED;
}
