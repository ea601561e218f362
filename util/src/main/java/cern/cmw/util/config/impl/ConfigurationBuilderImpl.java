package cern.cmw.util.config.impl;

import cern.cmw.util.config.Configuration;
import cern.cmw.util.config.ConfigurationBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Will store the properties collected via the 'addX' methods in different variables to keep track of the
 * origin of the properties and will check with the following priority on build:
 * 1) programmatic settings = via setProperty
 * 2) command line arguments = via addArguments
 * 3) environment settings   = via System properties
 * 4) Configuration settings = via addStream
 */
public class ConfigurationBuilderImpl extends ConfigurationBuilder
{
    // arg format: "--" followed by the property key, '=' and the value
    private static final String ARG_REGEX = "--([^=]*)=(.*)";
    /**
     * The key ends at the first '=', so "--a=b=c" gives key "a" and value "b=c".
     */
    private static final Pattern ARG_PATTERN = Pattern.compile(ARG_REGEX);

    private boolean environmentEnabled = true;
    private final Properties fileProperties;
    private final Properties argumentProperties;

    private final Properties programmaticProperties;

    public ConfigurationBuilderImpl()
    {
        fileProperties = new Properties();
        argumentProperties = new Properties();
        programmaticProperties = new Properties();
    }

    public ConfigurationBuilderImpl(Configuration configuration)
    {
        if (configuration instanceof ConfigurationImpl)
        {
            ConfigurationImpl conf = (ConfigurationImpl) configuration;
            environmentEnabled = conf.isEnvironmentEnabled();
            // The old properties become defaults of new ones, so new settings override them
            // without changing the source configuration.
            fileProperties = new Properties(conf.getFileProperties());
            argumentProperties = new Properties(conf.getArgumentProperties());
            programmaticProperties = new Properties(conf.getProgrammaticProperties());
        }
        else
        {
            throw new RuntimeException("provided configuration has incorrect type (expected ConfigurationImpl)");
        }
    }

    @Override
    public ConfigurationBuilderImpl setEnvironmentEnabled(boolean enabled)
    {
        environmentEnabled = enabled;
        return this;
    }

    @Override
    public ConfigurationBuilderImpl addStream(InputStream stream) throws IOException
    {
        // Keys loaded later replace earlier ones of the same name.
        fileProperties.load(stream);
        return this;
    }

    @Override
    public ConfigurationBuilderImpl addArguments(String args[])
    {
        // only arguments of the form --key=value are taken, all others are ignored
        for (String arg : args)
        {
            // Cheap pre-check before the regex; tokens like "--conf ." are skipped.
            if (arg.startsWith("--") && arg.contains("="))
            {
                Matcher m = ARG_PATTERN.matcher(arg);
                if (m.matches())
                {
                    String key = m.group(1);
                    String value = m.group(2);
                    argumentProperties.put(key, value);
                }
            }
        }
        return this;
    }

    @Override
    public ConfigurationBuilder setProperty(String key, String value)
    {
        programmaticProperties.put(key, value);
        return this;
    }

    @Override
    public Configuration build()
    {
        // Copies are passed, so later calls on this builder leave already built configurations
        // unchanged.
        return new ConfigurationImpl(environmentEnabled, copyOf(fileProperties),
                copyOf(argumentProperties), copyOf(programmaticProperties));
    }

    /**
     * Copies the properties, defaults included.
     */
    private static Properties copyOf(Properties properties)
    {
        Properties copy = new Properties();
        for (String key : properties.stringPropertyNames())
        {
            copy.setProperty(key, properties.getProperty(key));
        }
        return copy;
    }
}
