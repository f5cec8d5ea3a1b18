/*
 * Equality helpers for sparse values: doubles compare within a shared mean-percentage tolerance,
 * and bytes compare exactly.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.Utilities;

public class SparseCompare {
	
	/**
	 * Static and non-final, so a change applies to every later double comparison.
	 */
	public static double eqPercentageDifferenceTolerance = 0.01;  // 1%
	
	/**
	 * valueType is ignored; every type uses the same tolerance.
	 */
	public static boolean eq(double v1, double v2, DataType valueType) {
		return Utilities.eqWithinMeanPercentageTolerance(v1, v2, eqPercentageDifferenceTolerance);
	}
	
	public static boolean eq(byte v1, byte v2) {
		return v1 == v2;
	}

}
