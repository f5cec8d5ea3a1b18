/*
 * Buffers recent index/value pairs from sparse arrays in a synchronized linked list, so a range
 * can later be copied out as a new SparseArray. headIndex and tailIndex hold the oldest and newest
 * indices held and stay -1 until the first add. getSparseArray answers only ranges lying wholly
 * between them. Each read trims the list back to maxNumberElements from the front and moves
 * headIndex forward. Adds are refused once the list exceeds twice that limit.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RecentSparseValuesList {
	
	private DataType valueType;
	private final List<IndexValuePair> list;
	private int maxNumberElements;
	private final AtomicLong headIndex;
	private final AtomicLong tailIndex;
	
	public RecentSparseValuesList(DataType valueType) {
		this.valueType = valueType;
		list = Collections.synchronizedList(new LinkedList<IndexValuePair>());
		maxNumberElements = 1000;
		headIndex = new AtomicLong(-1);
		tailIndex = new AtomicLong(-1);
	}
	
	public DataType getValueType() {
		return valueType;
	}

	public void setValueType(DataType valueType) {
		this.valueType = valueType;
	}

	public int getMaxNumberElements() {
		return maxNumberElements;
	}

	public void setMaxNumberElements(int maxNumberElements) {
		this.maxNumberElements = maxNumberElements;
	}

	public long getHeadIndex() {
		return headIndex.get();
	}

	public long getTailIndex() {
		return tailIndex.get();
	}
	
	public int size() {
		return list.size();
	}
	
	public boolean isEmpty() {
		return list.isEmpty();
	}
	
	public void addSparseArray(SparseArray sparseArray) {
		// With the default limit of 1000, a list holding 2001 or more pairs drops the whole new
		// array, and tailIndex is left unchanged.
		if (list.size() > 2 * maxNumberElements) {
			return;
		}
		
		List<IndexValuePair> indexValuePairs = sparseArray.getIndexValuePairs();
		synchronized (list) {
			list.addAll(indexValuePairs);
		}
		// The sparse array must be non-empty, because getFirst and getLast throw on an empty list.
		// The head is the list's first pair, set only while still -1, so two first adds at once
		// cannot leave it past pairs already held.
		if (headIndex.get() == -1) {  // first entry into the list
			long firstIndex = list.getFirst().getIndex();
			headIndex.compareAndSet(-1, firstIndex);
		}
		long lastIndex = indexValuePairs.getLast().getIndex();
		tailIndex.set(lastIndex);
	}
	
	public SparseArray getSparseArray(long startIndex, long endIndex) {
		SparseArray sparseArray = new SparseArray(valueType);
		if (headIndex.get() == -1 || tailIndex.get() == -1) {
			return sparseArray;
		}
		// A range that starts before the oldest held index or ends after the newest gives an empty
		// array, even when part of it is held.
		if (startIndex < headIndex.get() || endIndex > tailIndex.get()) {
			return sparseArray;
		}
		
		// Iterating a synchronized list needs its lock held by hand; otherwise a concurrent add or
		// trim can throw ConcurrentModificationException.
		synchronized (list) {
			for (IndexValuePair indexValuePair : list) {
				long index = indexValuePair.getIndex();
				if (index >= startIndex && index <= endIndex) {
					sparseArray.add(indexValuePair);
				}
				// The scan stops at the first index past the range, so it returns every match only
				// when pairs were added in ascending index order.
				if (index > endIndex) {
					break;
				}
			}
		}
		// Trimming runs after the copy, so the pairs just returned may be among those dropped.
		manageList();
		return sparseArray;
	}
	
	private void manageList() {
		if (list.size() < maxNumberElements) {
			return;  // still within capacity
		}
		synchronized (list) {
			while (list.size() > maxNumberElements) {
				list.removeFirst();
			}
		}
		// headIndex moves to the oldest pair left, so later reads starting before it come back
		// empty.
		IndexValuePair headPair = list.getFirst();
		if (headPair != null) {
			headIndex.set( headPair.getIndex() );
		}
	}
	
}
