package cern.cmw.util.config.impl;

import cern.cmw.util.config.Configuration;

import java.util.Properties;

/**
 * Configuration built by ConfigurationBuilderImpl.
 * Look-up of properties will happen with this priority:
 * 1) programmatic settings = via setProperty
 * 2) command line arguments = via addArguments
 * 3) environment settings   = via System properties (when enabled)
 * 4) Configuration settings = via addStream
 */
class ConfigurationImpl implements Configuration
{

    private final boolean environmentEnabled;
    private final Properties fileProperties;
    private final Properties argumentProperties;
    private final Properties programmaticProperties;

    ConfigurationImpl(boolean environmentEnabled, Properties fileProperties, Properties argumentProperties,
                             Properties programmaticProperties)
    {
        this.environmentEnabled = environmentEnabled;
        this.fileProperties = fileProperties;
        this.argumentProperties = argumentProperties;
        this.programmaticProperties = programmaticProperties;
    }

    /**
     * Return value corresponding to the given key or null when key not set
     */
    @Override
    public String getProperty(String key)
    {
        String value = programmaticProperties.getProperty(key);
        if (value != null)
        {
            return value;
        }
        value = argumentProperties.getProperty(key);
        if (value != null)
        {
            return value;
        }
        // System properties are read on each lookup, so they reflect changes made after build.
        if (environmentEnabled)
        {
            value = System.getProperty(key);
            if (value != null)
            {
                return value;
            }
        }
        // Returns null when the key is in no source.
        return fileProperties.getProperty(key);
    }

    boolean isEnvironmentEnabled()
    {
        return environmentEnabled;
    }

    Properties getFileProperties()
    {
        return fileProperties;
    }

    Properties getArgumentProperties()
    {
        return argumentProperties;
    }

    Properties getProgrammaticProperties()
    {
        return programmaticProperties;
    }
}
