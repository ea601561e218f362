/*
 * Runs Demo.main with standard output captured in a buffer, then checks that the first printed
 * line names both entries and that the rest are exactly Integer, null, int[] and null.
 */
package cern.cmw.datax.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DemoTest {

    @Test
    void mainPrintsTheNullEntriesItBuilds() {
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            Demo.main(new String[0]);
        } finally {
            // Restored in finally so that later tests print to the real console even when main
            // throws.
            System.setOut(out);
        }
        final List<String> lines = buffer.toString().lines().collect(Collectors.toList());
        assertTrue(lines.get(0).startsWith("Entry names: "));
        assertTrue(lines.get(0).contains("nullIntEntry") && lines.get(0).contains("nullIntArray"));
        assertEquals(List.of("Integer", "null", "int[]", "null"), lines.subList(1, lines.size()));
    }
}
