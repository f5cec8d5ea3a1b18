/*
 * Splits the index space of a sparse file into fixed-width buckets of intervalSize indices, each
 * an IndexFilePositionInterval holding index-to-file-position pairs. addIndexFP grows the bucket
 * list on demand, so bucket k covers indices k*intervalSize through k*intervalSize+intervalSize-1,
 * and then passes the pair to that bucket. loadIntervals fills the buckets by reading the whole
 * file, giving each pair a position that advances by a fixed record size. getStartIndexFP maps an
 * index to a position, stepping back through earlier buckets when the index's own bucket does not
 * span it.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.util.ArrayList;
import java.util.List;

public class IndexFilePositionIntervals {
	
	protected List<IndexFilePositionInterval> intervals;
	protected int intervalSize;  // number of indices in each interval
	
	public IndexFilePositionIntervals() {
		this(10000);
	}
	
	public IndexFilePositionIntervals(int intervalSize) {
		this.intervalSize = intervalSize;
		intervals = new ArrayList<IndexFilePositionInterval>();
	}

	public List<IndexFilePositionInterval> getIntervals() {
		return intervals;
	}

	public int getIntervalSize() {
		return intervalSize;
	}

	public void setIntervalSize(int intervalSize) {
		this.intervalSize = intervalSize;
	}
	
	public int size() {
		return intervals.size();
	}
	
	public boolean isEmpty() {
		return intervals.isEmpty();
	}
	
	public void addIndexFP(long index, long fp) {
		// Integer division picks the bucket: with intervalSize 10000, index 25000 goes to bucket
		// 2.
		int intervalIndex = (int)(index / intervalSize);
		if (intervalIndex >= intervals.size()) {  // add intervals up to intervalIndex
			if (intervalIndex == 0) {  // need first index
				long intervalMin = 0;
				long intervalMax = (intervalSize - 1);
				intervals.add( new IndexFilePositionInterval(intervalMin, intervalMax) );
			} else {
				// The loop starts at the current size, so no bucket is created twice. Adding index
				// 25000 to an empty list creates buckets 0, 1 and 2, covering 0-9999, 10000-19999
				// and 20000-29999.
				for (long i = intervals.size(); i <= intervalIndex; i++) {
					long intervalMin = i * intervalSize;
					long intervalMax = intervalMin + intervalSize - 1;
					intervals.add( new IndexFilePositionInterval(intervalMin, intervalMax) );
				}
			}
		}
		IndexFilePositionInterval interval = intervals.get(intervalIndex);
		interval.addIndexFP(index, fp);
	}
	
	/**
	 * Only the two endpoints are recorded; indices between them get no entry of their own.
	 */
	public void addIndexFPs(long startIndex, long endIndex, long startFP, long endFP) {
		addIndexFP(startIndex, startFP);
		addIndexFP(endIndex, endFP);
	}
	
	/**
	 * Returns the interval that contains the index: null if that index not found.
	 */
	public IndexFilePositionInterval getInterval(long index) {
		if (intervals.isEmpty() && index < intervalSize) {  // create the first interval
			intervals.add( new IndexFilePositionInterval(0, intervalSize-1) );
		}
		// Only buckets that already exist are returned. An index past the last bucket gives null
		// rather than growing the list.
		int intervalIndex = (int)(index / intervalSize);
		if (intervalIndex >= intervals.size()) {
			return null;  // not found, index is greater than max
		} else {
			return intervals.get(intervalIndex);
		}
	}
	
	public long getStartIndexFP(long index) {
		IndexFilePositionInterval interval = getInterval(index);
		if (interval == null) {
			return -1;
		}
		
		// The start pair's Q is returned when the index lies between the P values of the bucket's
		// start and end pairs. Otherwise earlier buckets are scanned, nearest first.
		if (index >= interval.startIndexFP.getP() && index <= interval.endIndexFP.getP()) {
			return interval.startIndexFP.getQ();
		} else {
			int intervalsIndex = intervalsIndex(interval);
			if (intervalsIndex == -1) {
				return 0;
			}
			while (intervalsIndex > 0) {
				intervalsIndex--;
				interval = intervals.get(intervalsIndex);
				if (index >= interval.startIndexFP.getP() && index <= interval.endIndexFP.getP()) {
					return interval.startIndexFP.getQ();
				}
			}
		}
		
		// 0 means no bucket at or below the index spans it, while -1 above means no bucket exists
		// for the index at all.
		return 0;
	}
	
	/**
	 * Linear scan by equals, so its cost grows with the number of buckets.
	 */
	private int intervalsIndex(IndexFilePositionInterval interval) {
		for (int i = 0; i < intervals.size(); i++) {
			IndexFilePositionInterval listInterval = intervals.get(i);
			if (listInterval.equals(interval)) {
				return i;
			}
		}
		return -1;
	}
	
	public void loadIntervals(SparseFile sparseFile, DataType valueType) {
		intervals.clear();
		long fp = 0;
		// Each stored pair is an 8-byte index followed by the value, so for a 4-byte type the
		// positions run 0, 12, 24 and so on.
		int pairSizeBytes = 8 + valueType.dataSizeBytes();
		
		CombinedSparseFileReader reader = new CombinedSparseFileReader(sparseFile, valueType);
		while (reader.hasNext()) {
			SparseArray sparseArray = reader.next();
			for (IndexValuePair indexValuePair : sparseArray.getIndexValuePairs()) {
				long index = indexValuePair.getIndex();
				// fp is advanced only after the call, so each pair is recorded at the byte where
				// its record begins.
				this.addIndexFP(index, fp);
				fp += pairSizeBytes;
			}
		}
	}

}
