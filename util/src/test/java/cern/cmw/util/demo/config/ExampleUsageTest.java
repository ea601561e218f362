/*
 * Runs ExampleUsage.main with System.out swapped for a buffer and checks the three lines it
 * prints. Even with --prop.string=x passed, the output shows the values hello, 10 and true.
 */
package cern.cmw.util.demo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ExampleUsageTest
{
    @Test
    void printsTheThreeProperties()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            ExampleUsage.main(new String[] { "--prop.string=x", "--prop.other=y" });
        }
        finally
        {
            // Restored in finally so that a failing main does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        assertEquals(String.format("property 'prop.string' value is 'hello'%n"
                + "property 'prop.int' value is '10'%n"
                + "property 'prop.bool' value is 'true'%n"), buffer.toString());
    }
}
