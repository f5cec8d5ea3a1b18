/*
 * Tests how wmic device listings are read. The main test writes device lines to a file and starts
 * a child JVM on the compiled classes, with a stub wmic first on PATH and the file named in
 * WMIC_DEVICES_FILE, then compares the lines the child prints. The other two check that a PATH
 * without wmic yields an empty list and that a line lacking an error code keeps the defaults.
 */
package com.elsano.qc.usb;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WindowsUSBDevicesTest {

    /**
     * WindowsUSBDevices runs "wmic" from the JVM's own PATH, which a running JVM cannot
     * change, so main (which calls connectedElsanoUSBDevices and prints each device) runs in a
     * child JVM with stubs/wmic first on PATH.
     */
    @Test
    void mainListsElsanoDevicesFromWmic(@TempDir Path dir) throws Exception {
        // Each line gives error code, name and status separated by |. The root hub line is
        // expected to be filtered out, while both entries with the same name are kept, one of them
        // with error 22.
        Path devices = Files.write(dir.resolve("devices.txt"), List.of(
                "0|Torridon Device|OK",
                "0|USB Root Hub|OK",
                "22|Torridon Device|Error"));
        Path stubs = Path.of("stubs").toAbsolutePath();
        // The stub must be executable under stubs in the working directory; without it the child
        // would not get these device lines.
        assertTrue(Files.isExecutable(stubs.resolve("wmic")), "stand-in missing: " + stubs);

        // The code-source location of the class under test becomes the child's class path, so the
        // child runs the same compiled classes.
        String classes = Path.of(WindowsUSBDevices.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classes, WindowsUSBDevices.class.getName());
        // The stub folder goes before the inherited PATH, so it is found before any other wmic.
        pb.environment().put("PATH", stubs + File.pathSeparator + System.getenv("PATH"));
        pb.environment().put("WMIC_DEVICES_FILE", devices.toString());
        Path errors = dir.resolve("stderr.txt");
        // stderr goes to a file, so it cannot fill a pipe and block the child, and its text
        // becomes the failure message if the exit code is not 0.
        pb.redirectError(errors.toFile());
        Process process = pb.start();
        // stdout is read to the end before waiting, so the child never blocks on a full output
        // pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), Files.readString(errors));

        assertEquals(List.of(
                "usb: WindowsUSBDevice{name='Torridon Device', status='OK', errorCode=0}",
                "usb: WindowsUSBDevice{name='Torridon Device', status='Error', errorCode=22}"),
                output.lines().toList());
    }

    // Without a wmic on this JVM's PATH the command fails to start and the list is empty.
    @Test
    void noWmicGivesAnEmptyList() {
        boolean wmicOnPath = java.util.Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
                .anyMatch(p -> Files.isExecutable(Path.of(p, "wmic")));
        // The assertion runs only when no executable named wmic is on PATH; on hosts that have
        // one, the test passes without checking.
        if (!wmicOnPath) {
            assertTrue(new WindowsUSBDevices().connectedElsanoUSBDevices().isEmpty());
        }
    }

    @Test
    void lineWithoutErrorCodeKeepsTheDefaults() {
        // A line without |-separated fields is expected to give status OK and error code 0.
        assertEquals("WindowsUSBDevice{name='Torridon Device', status='OK', errorCode=0}",
                new WindowsUSBDevice("Torridon Device Error").toString());
    }
}
