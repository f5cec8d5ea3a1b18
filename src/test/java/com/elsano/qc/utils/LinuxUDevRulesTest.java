/*
 * Checks how udev rules files are scanned for the vendor id 16d0, first with files written to a
 * temporary directory and then with the rules files on the running machine. The first test fixes
 * the matching rules: only the quoted idVendor value counts, case matters and the closing quote is
 * required. The second test computes its expected answer from the same per-file check over
 * etcFiles() and userlibFiles(), so it passes whatever rules the host has installed.
 */
package com.elsano.qc.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LinuxUDevRulesTest {

    // Each rules file is checked for idVendor "16d0".
    @Test
    void rulesFileCheckReadsTheFirstQuotedVendorId(@TempDir Path dir) throws Exception {
        LinuxUDevRules rules = new LinuxUDevRules();
        // A comment line before the rule must not stop the match.
        assertTrue(rules.doesRulesFileContainElsanoVendorID(write(dir, "60-elsano.rules",
                "# comment", "SUBSYSTEM==\"hidraw\", ATTRS{idVendor}==\"16d0\", ATTR{idProduct}==\"a33c\", MODE=\"0666\"")));
        // 16d0 appears here only as the product id, so the file must not match just because that
        // text is present.
        assertFalse(rules.doesRulesFileContainElsanoVendorID(write(dir, "other.rules",
                "SUBSYSTEM==\"usb\", ATTRS{idVendor}==\"0403\", ATTR{idProduct}==\"16d0\"")));
        // The comparison is case-sensitive, so 16D0 is not a match.
        assertFalse(rules.doesRulesFileContainElsanoVendorID(write(dir, "upper.rules", "ATTRS{idVendor}==\"16D0\"")));
        // Without the closing quote the vendor value is not read as quoted, so the file does not
        // match.
        assertFalse(rules.doesRulesFileContainElsanoVendorID(write(dir, "open.rules", "ATTRS{idVendor}==\"16d0")));
        // A file that does not exist gives false rather than an exception.
        assertFalse(rules.doesRulesFileContainElsanoVendorID(dir.resolve("missing.rules").toFile()));
    }

    // isElsanoVendorID() says yes only when a rules file on this machine matches.
    @Test
    void vendorIdOnThisMachineFollowsTheRulesFiles() {
        LinuxUDevRules rules = new LinuxUDevRules();
        List<File> files = new java.util.ArrayList<>(Arrays.asList(rules.etcFiles()));
        files.addAll(Arrays.asList(rules.userlibFiles()));
        // The expected value is the same per-file check applied to every listed file, so the test
        // holds on hosts with or without a matching rules file.
        boolean expected = files.stream().anyMatch(rules::doesRulesFileContainElsanoVendorID);
        assertEquals(expected, rules.isElsanoVendorID());
    }

    private static File write(Path dir, String name, String... lines) throws Exception {
        // Files.write puts each string on its own line, so each argument becomes one rule or
        // comment line.
        return Files.write(dir.resolve(name), List.of(lines)).toFile();
    }
}
