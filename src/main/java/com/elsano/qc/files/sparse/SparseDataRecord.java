package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.pairs.IndexValuePair;

import java.util.Comparator;

/**
 * A sparse record number and value, flagged as an end marker when the record
 * number is negative or the value is not finite.
 */
public class SparseDataRecord extends IndexValuePair implements Comparator<SparseDataRecord> {
	
	private boolean isEndMarker;
	
	public SparseDataRecord() {
		super(0, 0.0);
		isEndMarker = false;
	}
	
	/**
	 * A negative recNo flags an end marker and stores its magnitude, so -42 becomes record 42. A
	 * NaN or infinite value also flags it.
	 */
	public SparseDataRecord(long recNo, double value) {
		super(0, 0.0);
		if (recNo < 0) {
			isEndMarker = true;
			setIndex(-recNo);
		} else {
			setIndex(recNo);
		}
		setValue(value);
		
		// determine if there is an end marker
		if (!Double.isFinite(value)) {
			isEndMarker = true;
		}
	}

	public long getRecordNumber() {
		return getIndex();
	}

	public boolean isEndMarker() {
		return isEndMarker;
	}

	public void setEndMarker(boolean isEndMarker) {
		this.isEndMarker = isEndMarker;
	}

	@Override
	public int compare(SparseDataRecord o1, SparseDataRecord o2) {
		return Long.compare(o1.getIndex(), o2.getIndex());
	}

	@Override
	public String toString() {
		return "SparseDataRecord [recordNumber=" + getIndex() + ", value=" + getValueAsDouble() + ", endMarker=" + isEndMarker + "]";
	}
	
}
