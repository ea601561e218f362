/*
 * Pairs a configuration key, handed to the ConfigurationProperty base, with a fixed boolean, which
 * getValueAsString renders as "true" or "false" through String.valueOf.
 */
package cern.cmw.util.config;

/**
 * Configuration property holding a boolean value
 */
public class ConfigurationPropertyBool extends ConfigurationProperty
{
    private final boolean value;

    public ConfigurationPropertyBool(String key, boolean value)
    {
        super(key);
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }

    @Override
    public String getValueAsString()
    {
        return String.valueOf(value);
    }
}
