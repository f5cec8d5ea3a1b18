/*
 * Keeps the same recent-pair buffer as RecentSparseValuesList, but on a lock-free
 * ConcurrentLinkedQueue. Adds append whole arrays and reads copy the pairs in a range. Each read
 * then polls the oldest pairs until at most maxNumberElements remain and moves headIndex to the
 * new front. Both indices start at -1, which makes every read return an empty array until
 * something is added.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.arrays.SparseArray;
import com.elsano.qc.utils.pairs.IndexValuePair;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class RecentSparseValuesQueue {
	
	private final DataType valueType;
	private final ConcurrentLinkedQueue<IndexValuePair> queue;
	private int maxNumberElements;
	private final AtomicLong headIndex;
	private final AtomicLong tailIndex;
	
	public RecentSparseValuesQueue(DataType valueType) {
		this.valueType = valueType;
		queue = new ConcurrentLinkedQueue<IndexValuePair>();
		maxNumberElements = 1000;
		headIndex = new AtomicLong(-1);
		tailIndex = new AtomicLong(-1);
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
		return queue.size();
	}
	
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	
	public void addSparseArray(SparseArray sparseArray) {
		// Arrays are dropped whole once the queue holds more than twice the limit, for example
		// 2001 pairs with the default 1000.
		if (queue.size() > 2 * maxNumberElements) {
			return;
		}
		
		List<IndexValuePair> indexValuePairs = sparseArray.getIndexValuePairs();
		queue.addAll(indexValuePairs);
		// The sparse array must be non-empty, because getFirst and getLast throw on an empty list.
		// The head is the queue's first pair, set only while still -1, so two first adds at once
		// cannot leave it past pairs already queued.
		if (headIndex.get() == -1) {  // first entry into the queue
			long firstIndex = queue.peek().getIndex();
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
		// Ranges not lying wholly between the head and tail indices give an empty array.
		if (startIndex < headIndex.get() || endIndex > tailIndex.get()) {
			return sparseArray;
		}
		
		// The queue's iterator is weakly consistent: it never throws on concurrent changes and may
		// or may not see them.
		for (IndexValuePair indexValuePair : queue) {
			long index = indexValuePair.getIndex();
			if (index >= startIndex && index <= endIndex) {
				sparseArray.add(indexValuePair);
			}
			// Stopping at the first index past the range relies on pairs arriving in ascending
			// index order.
			if (index > endIndex) {
				break;
			}
		}
		manageQueue();
		return sparseArray;
	}
	
	private void manageQueue() {
		if (queue.size() < maxNumberElements) {
			return;  // still within capacity
		}
		// ConcurrentLinkedQueue.size walks the whole queue, so each loop check costs time in
		// proportion to its length.
		while (queue.size() > maxNumberElements) {
			queue.poll();
		}
		IndexValuePair headPair = queue.peek();
		if (headPair != null) {
			headIndex.set( headPair.getIndex() );
		}
	}
	
}
