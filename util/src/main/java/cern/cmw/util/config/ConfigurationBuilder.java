package cern.cmw.util.config;

import cern.cmw.util.config.impl.ConfigurationBuilderImpl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Building time methods to configure the Configuration.
 */
public abstract class ConfigurationBuilder
{
    public abstract ConfigurationBuilder setEnvironmentEnabled(boolean enabled);
    public abstract ConfigurationBuilder addStream(InputStream in) throws IOException;
    public abstract ConfigurationBuilder addArguments(String args[]);
    public abstract ConfigurationBuilder setProperty(String key, String value);
    public abstract Configuration build();

    /**
     * Factory method for Configuration builder
     */
    public static ConfigurationBuilder newInstance()
    {
        // Each call gives an independent builder with environment lookup on by default.
        return new ConfigurationBuilderImpl();
    }

    /**
     * Factory method for Configuration builder
     * @param configuration existing configuration to be used for delta
     *                      (properties added/modified via the new builder)
     * @return new Configuration builder
     */
    public static ConfigurationBuilder newInstance(Configuration configuration)
    {
        // Fails with a RuntimeException unless the configuration came from the default builder.
        return new ConfigurationBuilderImpl(configuration);
    }
}
