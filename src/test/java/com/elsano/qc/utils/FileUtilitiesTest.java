/*
 * Checks file copying and the directory-containment check inside a fresh JUnit temporary
 * directory, so each run starts from empty src and dst folders. Copying must keep each file's name
 * and contents and report success. The containment check must say yes only for a real child
 * directory.
 */
package com.elsano.qc.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileUtilitiesTest {

    // Copy files into a directory; tell whether one directory lies inside another.
    @Test
    void copiesFilesAndChecksSubDirectories(@TempDir Path dir) throws Exception {
        Path src = Files.createDirectories(dir.resolve("src"));
        Path dst = Files.createDirectories(dir.resolve("dst"));
        Path a = Files.writeString(src.resolve("a.txt"), "alpha");
        Path b = Files.writeString(src.resolve("b.bin"), "beta");

        assertTrue(FileUtilities.copyFiles(List.of(a.toFile(), b.toFile()), dst.toFile()));
        assertEquals("alpha", Files.readString(dst.resolve("a.txt")));
        assertEquals("beta", Files.readString(dst.resolve("b.bin")));
        // A source file that does not exist must make copyFiles return false rather than throw.
        assertFalse(FileUtilities.copyFiles(List.of(src.resolve("none.txt").toFile()), dst.toFile()));

        Path inner = Files.createDirectories(src.resolve("inner"));
        // srcx begins with the same letters as src, so a plain string-prefix comparison of the
        // paths would wrongly count it as inside src.
        Path lookalike = Files.createDirectories(dir.resolve("srcx"));
        assertTrue(FileUtilities.isSubDirectory(inner.toFile(), src.toFile()));
        // A directory does not count as a subdirectory of itself.
        assertFalse(FileUtilities.isSubDirectory(src.toFile(), src.toFile()));
        assertFalse(FileUtilities.isSubDirectory(lookalike.toFile(), src.toFile()));
        // A regular file, and a path that was never created, are not subdirectories either.
        assertFalse(FileUtilities.isSubDirectory(a.toFile(), src.toFile()));
        assertFalse(FileUtilities.isSubDirectory(new File(dir.toFile(), "gone"), dir.toFile()));
    }
}
