/*
 * Checks how ConfigurationBuilder resolves a key across sources, and that built configurations are
 * unaffected by later changes to their builder or to a builder seeded from them. It also checks
 * how ConfigurationProperties parses typed values and falls back to defaults. The first test sets
 * system properties and clears them in finally so they do not leak into other tests.
 */
package cern.cmw.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ConfigurationTest
{
    private static ByteArrayInputStream stream(String text)
    {
        // Encodes the text as ISO-8859-1 bytes; for these ASCII keys and values any
        // ASCII-compatible charset yields the same bytes.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void looksUpProgrammaticThenArgumentsThenSystemThenStreams() throws IOException
    {
        // cfg.env and cfg.file also appear in the stream, so their results show whether system
        // properties win over streams.
        System.setProperty("cfg.env", "system");
        System.setProperty("cfg.file", "system");
        try
        {
            // cfg.prog is set in all three builder sources, cfg.arg in arguments and stream, and
            // cfg.env in system and stream. The expected values give the order: setProperty, then
            // arguments, then system, then stream.
            ConfigurationBuilder builder = ConfigurationBuilder.newInstance()
                    .addStream(stream("cfg.prog=file\ncfg.arg=file\ncfg.env=file\ncfg.file=file\ncfg.only=file"))
                    .addArguments(new String[] { "--cfg.prog=arg", "--cfg.arg=arg", "--cfg.eq=a=b", "cfg.plain=x", "--novalue" })
                    .setProperty("cfg.prog", "prog");
            Configuration config = builder.build();
            assertEquals("prog", config.getProperty("cfg.prog"));
            assertEquals("arg", config.getProperty("cfg.arg"));
            assertEquals("system", config.getProperty("cfg.env"));
            assertEquals("file", config.getProperty("cfg.only"));
            // Only the first '=' splits an argument, so the value keeps the rest, a=b.
            assertEquals("a=b", config.getProperty("cfg.eq"));
            // cfg.plain lacks the leading -- and --novalue lacks an '=', so both are expected to
            // be ignored.
            assertNull(config.getProperty("cfg.plain"));
            assertNull(config.getProperty("novalue"));
            assertNull(config.getProperty("cfg.missing"));

            // Disabling the environment drops system properties only from this new build; config,
            // built earlier, still resolves cfg.file to system.
            Configuration noEnv = builder.setEnvironmentEnabled(false).build();
            assertEquals("file", noEnv.getProperty("cfg.file"));
            assertEquals("system", config.getProperty("cfg.file"));
        }
        finally
        {
            System.clearProperty("cfg.env");
            System.clearProperty("cfg.file");
        }
    }

    @Test
    void builtConfigurationsKeepTheirProperties() throws IOException
    {
        ConfigurationBuilder builder = ConfigurationBuilder.newInstance()
                .setEnvironmentEnabled(false)
                .addStream(stream("a=file"))
                .addArguments(new String[] { "--b=arg" })
                .setProperty("c", "prog");
        Configuration source = builder.build();
        // Changes to the builder after build must not reach source, so each source's values are
        // expected to be fixed when build runs.
        builder.setProperty("a", "later").setProperty("c", "later").addArguments(new String[] { "--b=later" });
        assertEquals("file", source.getProperty("a"));
        assertEquals("arg", source.getProperty("b"));
        assertEquals("prog", source.getProperty("c"));

        // A builder seeded with a Configuration layers new streams and properties over it. The
        // delta resolves other keys through source, and source stays unchanged.
        ConfigurationBuilder deltaBuilder = ConfigurationBuilder.newInstance(source)
                .addStream(stream("d=file"))
                .setProperty("a", "delta");
        Configuration delta = deltaBuilder.build();
        deltaBuilder.setProperty("b", "after");
        assertEquals("delta", delta.getProperty("a"));
        assertEquals("arg", delta.getProperty("b"));
        assertEquals("prog", delta.getProperty("c"));
        assertEquals("file", delta.getProperty("d"));
        assertEquals("file", source.getProperty("a"));
        assertNull(source.getProperty("d"));

        // Seeding with a plain lambda in place of a built configuration is expected to fail with a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> ConfigurationBuilder.newInstance(key -> null));
    }

    @Test
    void typedPropertiesFallBackToTheirDefaults()
    {
        Configuration config = ConfigurationBuilder.newInstance()
                .setEnvironmentEnabled(false)
                .setProperty("s", "text")
                .setProperty("i", "12")
                .setProperty("badInt", "12a")
                .setProperty("b", "false")
                .setProperty("badBool", "yes")
                .build();
        ConfigurationProperties properties = new ConfigurationProperties()
        {
        };
        assertEquals("text", properties.registerString(config, "s", "default").getValue());
        assertEquals("default", properties.registerString(config, "missingS", "default").getValue());
        assertEquals(12, properties.registerInt(config, "i", 3).getValue());
        // A value that does not parse as an int, such as 12a, yields the default 3.
        assertEquals(3, properties.registerInt(config, "badInt", 3).getValue());
        assertEquals(3, properties.registerInt(config, "missingI", 3).getValue());
        assertFalse(properties.registerBool(config, "b", true).getValue());
        // Any text other than true is expected to parse as false, so "yes" gives false rather than
        // the default; only a missing key gives the default.
        assertFalse(properties.registerBool(config, "badBool", true).getValue());
        assertEquals(true, properties.registerBool(config, "missingB", true).getValue());
        // toString lists each registered property as key=value in registration order, showing the
        // value actually used.
        assertEquals("s=text\nmissingS=default\ni=12\nbadInt=3\nmissingI=3\nb=false\nbadBool=false\nmissingB=true\n",
                properties.toString());
    }
}
