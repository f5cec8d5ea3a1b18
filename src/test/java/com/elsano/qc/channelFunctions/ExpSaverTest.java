/*
 * Tests ExpSaver's .qexp files. A saved expression and its channel mapping must load back
 * unchanged, and failures in load or save must come back as error results, not as exceptions. Each
 * result is an OSErrorPair: P holds the success flag, and Q holds the message that the assertions
 * print and compare.
 */
package com.elsano.qc.channelFunctions;

import com.elsano.qc.utils.pairs.OSErrorPair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExpSaverTest {

    // Save and load a .qexp file with its channel mapping
    @Test
    void roundTrip(@TempDir Path dir) {
        File file = dir.resolve("sum.qexp").toFile();
        // One mapping row, in order: the key ch0 as it appears in the expression, then the group,
        // the channel name and the unit.
        ExpSaver saver = new ExpSaver(List.of(new ExpSaver.KeyGroupChannelUnit("ch0", "Power", "SDS Pwr", "W")), "sum = ch0 + ch0");
        assertTrue(saver.save(file).getP());

        ExpSaver loaded = new ExpSaver();
        OSErrorPair<Boolean> result = loaded.load(file);
        assertTrue(result.getP());
        // Success is checked both through the flag and through isError, since the result reports
        // the two separately.
        assertFalse(result.isError());
        assertEquals("sum = ch0 + ch0", loaded.getExpression());
        ExpSaver.KeyGroupChannelUnit channel = loaded.getChannels().get(0);
        assertEquals(List.of("ch0", "Power", "SDS Pwr", "W"),
                List.of(channel.getKey(), channel.getGroup(), channel.getChannel(), channel.getUnit()));
    }

    // failures come back as errors: a missing file, a wrong extension, a file that is not JSON
    @Test
    void failuresAreErrors(@TempDir Path dir) throws Exception {
        // Truncated JSON: the file exists and has the .qexp extension but cannot be parsed.
        Path bad = Files.writeString(dir.resolve("bad.qexp"), "{\"channels\": [");
        // Three failures: loading a file that does not exist, loading the unparsable file, and
        // saving to a path whose extension is .txt.
        List<OSErrorPair<Boolean>> results = List.of(
                new ExpSaver().load(dir.resolve("missing.qexp").toFile()),
                new ExpSaver().load(bad.toFile()),
                new ExpSaver(List.of(), "exp=1").save(dir.resolve("exp.txt").toFile()));
        for (OSErrorPair<Boolean> result : results) {
            assertFalse(result.getP());
            // Passing getQ as the assertion message shows the reported text if isError is
            // unexpectedly false.
            assertTrue(result.isError(), result.getQ());
        }
        // Only the missing-file message is pinned to exact text. The other two failures only need
        // to be reported as errors.
        assertEquals("File does not exist", results.get(0).getQ());
    }
}
