/*
 * copyFiles() copies a list of files into one directory in parallel and reports the outcome as a
 * boolean. isSubDirectory() tests whether one existing directory lies strictly inside another by
 * comparing absolute paths.
 */
package com.elsano.qc.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtilities
{
    private final static Logger LOGGER = LoggerFactory.getLogger(FileUtilities.class);

    private FileUtilities() {}

    public static boolean copyFiles(List<File> srcFiles, File dstDir)
    {
        List<Callable<Void>> callables = new ArrayList<>();

        for(File srcFile : srcFiles)
        {
            callables.add(() ->
            {
                File dstFile = new File(dstDir + File.separator + srcFile.getName());
                FileUtils.copyFile(srcFile, dstFile);

                return null;
            });
        }

        // Closing the pool in try-with-resources waits for the submitted tasks, so copies still
        // running finish even after an early return of false.
        try (ExecutorService executor = Executors.newWorkStealingPool())
        {
            List<Future<Void>> futures = new ArrayList<>();

            for(Callable<Void> callable : callables)
            {
                Future<Void> future = executor.submit(callable);
                futures.add(future);
            }

            // Futures are awaited in submission order; the first failed copy is logged and ends
            // the wait with false, and an exception thrown by a copy surfaces here as an
            // ExecutionException.
            for(Future<Void> future : futures)
            {
                try
                {
                    future.get();
                }
                catch (InterruptedException exception)
                {
                    LOGGER.error("InterruptedException exception thrown in copyFiles()", exception);
                    return false;
                }
                catch (ExecutionException exception)
                {
                    LOGGER.error("ExecutionException exception thrown in copyFiles()", exception);
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isSubDirectory(File subDir, File dir)
    {
        // Both must be existing directories, since isDirectory() is false otherwise.
        if(!subDir.isDirectory()  ||
           !dir.isDirectory())
        {
            return false;
        }

        String subDirPath = subDir.getAbsolutePath();
        String dirPath = dir.getAbsolutePath();

        // A directory does not count as its own subdirectory, so /a/b against /a/b is false while
        // /a/b/c against /a/b is true.
        if(subDirPath.equals(dirPath))
            return false;

        // compare whole path components so that "/a/bc" is not taken as inside "/a/b"
        return subDir.getAbsoluteFile().toPath().startsWith(dir.getAbsoluteFile().toPath());
    }
}
