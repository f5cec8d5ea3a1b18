/*
 * Keeps one IndexFilePositionIntervals per file path in a HashMap, giving each new empty set this
 * object's interval size. setIntervalSize pushes a new size into every stored set but does not
 * rebuild their existing buckets. Lookups through addIndexFP and getInterval need the path to have
 * been added first.
 */
package com.elsano.qc.files.sparse;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps file paths to their index/file-position intervals
 */
public class SparseFileIntervals {
	
	protected Map<String, IndexFilePositionIntervals> sparseFileIntervals;
	/**
	 * Used for sets created by add(String); sets passed in directly keep their own size.
	 */
	protected int intervalSize;
	
	public SparseFileIntervals() {
		this(10000);
	}
	
	public SparseFileIntervals(int intervalSize) {
		this.intervalSize = intervalSize;
		sparseFileIntervals = new HashMap<>();
	}
	
	public void add(String filePath) {
		IndexFilePositionIntervals intervals = new IndexFilePositionIntervals(intervalSize);
		// Replaces any set already stored for the path.
		sparseFileIntervals.put(filePath, intervals);
	}
	
	public void add(String filePath, IndexFilePositionIntervals intervals) {
		sparseFileIntervals.put(filePath, intervals);
	}

	public int getIntervalSize() {
		return intervalSize;
	}

	public void setIntervalSize(int intervalSize) {
		this.intervalSize = intervalSize;
		// Only the size changes; existing buckets keep the ranges they were built with.
		for (IndexFilePositionIntervals intervals : sparseFileIntervals.values()) {
			intervals.setIntervalSize(intervalSize);
		}
	}

	public boolean isIntervals(String filePath) {
		IndexFilePositionIntervals indexFilePositionIntervals = get(filePath);
		return (indexFilePositionIntervals != null);
	}
	
	public IndexFilePositionIntervals get(String filePath) {
		return sparseFileIntervals.get(filePath);
	}
	
	public void clear() {
		sparseFileIntervals.clear();
	}
	
	public int size() {
		return sparseFileIntervals.size();
	}
	
	public boolean isEmpty() {
		return sparseFileIntervals.isEmpty();
	}
	
	public void addIndexFP(String filePath, long index, long fp) {
		IndexFilePositionIntervals interval = get(filePath);
		// Throws NullPointerException when the path has no entry.
		interval.addIndexFP(index, fp);
	}
	
	/**
	 * Returns the interval that contains the index: null if that index not found.
	 */
	public IndexFilePositionInterval getInterval(String filePath, long index) {
		IndexFilePositionIntervals interval = get(filePath);
		// For a path whose set is empty, an index below the interval size creates the first bucket
		// through getInterval.
		return interval.getInterval(index);
	}

}
