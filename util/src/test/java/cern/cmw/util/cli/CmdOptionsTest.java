/*
 * Checks CmdOptions against a fixed set of one flag, one mandatory string option and one optional
 * int option. It covers accepted command lines, the exact error message for each kind of bad line,
 * and the usage text.
 */
package cern.cmw.util.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.cmw.util.UtilException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CmdOptionsTest
{
    /**
     * Builds a fresh instance on each call, so no parse result carries over between cases; the
     * true argument makes --conf mandatory.
     */
    private static CmdOptions options()
    {
        return new CmdOptions(Arrays.asList(new CmdArg("--verbose", "talk more"),
                new CmdArgString("--conf", "configuration folder", true), new CmdArgInt("--port", "port number")));
    }

    private static String parseError(String... args)
    {
        // Returns the UtilException message, so each case pins the exact wording.
        return assertThrows(UtilException.class, () -> options().parse(args)).getMessage();
    }

    @Test
    void parsesFlagsStringsAndInts()
    {
        CmdOptions options = options();
        options.parse(new String[] { "--conf", ".", "--verbose", "--port", "42" });
        assertEquals(".", options.getOption("--conf"));
        assertEquals("42", options.getOption("--port", "1"));
        assertTrue(options.isOptionDefined("--verbose"));
        // A flag takes no value, so its stored value is the empty string, which wins over the
        // given default.
        assertEquals("", options.getOption("--verbose", "default"));

        CmdOptions mandatoryOnly = options();
        mandatoryOnly.parse(new String[] { "--conf", "." });
        // An option absent from the line falls back to the supplied default.
        assertEquals("1", mandatoryOnly.getOption("--port", "1"));
        assertFalse(mandatoryOnly.isOptionDefined("--verbose"));
    }

    @Test
    void refusesBadCommandLines()
    {
        assertEquals("There are no program arguments", parseError());
        assertEquals("Incorrect option --unknown", parseError("--conf", ".", "--unknown"));
        assertEquals("Command argument '--verbose' has already been initialized",
                parseError("--conf", ".", "--verbose", "--verbose"));
        // An option name in the place of a value counts as a missing value, not as the value.
        assertEquals("Argument value is expected after --conf", parseError("--conf", "--verbose"));
        assertEquals("Argument value is expected after --port", parseError("--conf", ".", "--port"));
        assertEquals("Error when parsing value 'x' to Integer: 'For input string: \"x\"'",
                parseError("--conf", ".", "--port", "x"));
        // An empty string given as the value is refused even though a value is present.
        assertEquals("Value is empty for argument '--conf'", parseError("--conf", ""));
        // Each missing mandatory option is followed by a space, hence the trailing space.
        assertEquals("Not all obligatory options were initialized: --conf ", parseError("--verbose"));
    }

    @Test
    void usageListsMandatoryThenOptionalOptions()
    {
        // The expected text is built with %n and then turned to \n, because usage is expected to
        // end lines with \n. The header puts mandatory options first, and the table keeps
        // declaration order, padded to 30 columns.
        assertEquals(String.format("Usage : --conf string [--verbose ] [--port number] %n%n"
                + "%-30s %s%n%-30s %s%n%-30s %s%n", "--verbose ", "talk more", "--conf string",
                "configuration folder", "--port number", "port number").replace(System.lineSeparator(), "\n"),
                options().usage());
    }
}
