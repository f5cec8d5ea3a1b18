/*
 * Holds one process-wide map from absolute file path to index/file-position intervals, built in
 * the background for sparse data files. populateIntervals starts a new thread that opens each
 * sparse file, loads its intervals in parallel on a work-stealing pool and waits for all of them.
 * It then replaces the map's contents and sets isInitialised. isInitialised is false while loading
 * runs and stays false if a load fails or the wait is interrupted. isLive is only stored and
 * returned here.
 */
package com.elsano.qc.files.sparse;

import com.elsano.qc.utils.DataType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class, providing a storage location for sparse intervals for binary data files
 */
public class SparseDataStorage {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(SparseDataStorage.class);
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile SparseDataStorage instance = null;
	
	private SparseFileIntervals sparseFileIntervals;
	private AtomicBoolean isLive;
	private AtomicBoolean isInitialised;
	
	public static SparseDataStorage getInstance() {
		if (instance == null) {
			synchronized (SparseDataStorage.class) {
				if (instance == null) {
					instance = new SparseDataStorage();
				}
			}
		}
		return instance;
	}
	
	private SparseDataStorage() {
		initialise();
	}
	
	/**
	 * The map is created once and cleared on later calls, while both flags are reset to false.
	 */
	public void initialise() {
		if (sparseFileIntervals == null) {
			sparseFileIntervals = new SparseFileIntervals();
		}
		sparseFileIntervals.clear();
		isLive = new AtomicBoolean(false);
		isInitialised = new AtomicBoolean(false);
	}
	
	public IndexFilePositionIntervals getIntervals(String filePath) {
		return sparseFileIntervals.get(filePath);
	}
	
	public boolean isIntervals(String filePath) {
		return sparseFileIntervals.isIntervals(filePath);
	}
	
	/**
	 * Returns false and keeps the existing intervals when the path is present; otherwise it stores
	 * an empty set that uses the map's interval size.
	 */
	public boolean addIntervals(String filePath) {
		if (isIntervals(filePath)) {
			return false;
		} else {
			sparseFileIntervals.add(filePath);
			return true;
		}
	}
	
	public int size() {
		return sparseFileIntervals.size();
	}
	
	public boolean isEmpty() {
		return sparseFileIntervals.isEmpty();
	}
	
	public boolean getIsLive() {
		return isLive.get();
	}

	public void setIsLive(boolean isLive) {
		this.isLive.set(isLive);
	}

	public boolean getIsInitialised() {
		return isInitialised.get();
	}

	public void setIsInitialised(boolean isInitialised) {
		this.isInitialised.set(isInitialised);
	}

	public void populateIntervals(File recDir, double versionNumber, List<FileProperties> dataFiles) {
		// Returns at once; getIsInitialised turns true only when the background load has finished
		// and succeeded.
		Thread th = new Thread(() -> populateIntervals_impl(recDir, versionNumber, dataFiles));
		th.start();
	}
	
	private boolean populateIntervals_impl(File recDir, double versionNumber, List<FileProperties> dataFiles) {
		isInitialised.set(false);
		// filter data files list to be sparse file types
		List<FileProperties> sparseDataFiles = new ArrayList<FileProperties>();
		for (FileProperties dataFile : dataFiles) {
			if (dataFile.getStorageType().isSparse()) {
				sparseDataFiles.add(dataFile);
			}
		}
		
		int numberDataFiles = sparseDataFiles.size();
		List<IndexFilePositionIntervals> intervalsList = new ArrayList<>();
		List<Callable<Void>> callables = new ArrayList<Callable<Void>>();
		for (int i = 0; i < numberDataFiles; i++) {
			// A copy of the loop variable, so the lambda captures an effectively final value.
			int index = i;
			// Each slot is made before any task runs, so task i writes only its own entry and
			// results line up with sparseDataFiles by index.
			intervalsList.add( new IndexFilePositionIntervals() );
			FileProperties fileProperties = sparseDataFiles.get(i);
			File dataFile = fileProperties.getFile();
			DataType dataType = fileProperties.getDataType();
			
			SparseFile sparseFile = new SparseFile(dataFile);
			// Opened on this thread before loading starts; open creates a missing file empty.
			sparseFile.open();
			
			Callable<Void> callable = () -> {
				IndexFilePositionIntervals intervals = intervalsList.get(index);
				intervals.loadIntervals(sparseFile, dataType);
				return null;
			};
			callables.add(callable);
		}
		
		// newWorkStealingPool sets its parallelism to the number of available processors.
		ExecutorService executor = Executors.newWorkStealingPool();
		List<Future<Void>> futures = new ArrayList<Future<Void>>();
		for (Callable<Void> callable : callables) {
			futures.add( executor.submit(callable) );
		}
		for (Future<Void> future : futures) {
			try {
				// Futures are awaited in submission order. The first failure shuts the pool,
				// returns false, and leaves the previous map and a false isInitialised.
				future.get();
			} catch (InterruptedException exception) {
				executor.shutdown();
				LOGGER.error("InterruptedException exception thrown in populateIntervals()", exception);
				return false;
			} catch (ExecutionException exception) {
				executor.shutdown();
				LOGGER.error("ExecutionException exception thrown in populateIntervals()", exception);
				return false;
			}
		}
		executor.shutdown();
		
		// add intervals to the sparseFileIntervals class
		sparseFileIntervals.clear();
		// Keys are absolute paths, so getIntervals finds an entry only when given the absolute
		// form.
		for (int i = 0; i < numberDataFiles; i++) {
			FileProperties fileProperties = sparseDataFiles.get(i);
			File file = fileProperties.getFile();
			String filePath = file.getAbsolutePath();
			IndexFilePositionIntervals indexFilePositionIntervals = intervalsList.get(i);
			sparseFileIntervals.add(filePath, indexFilePositionIntervals);
		}
		isInitialised.set(true);
		
		return true;
	}

}
