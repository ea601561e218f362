/*
 * Pairs a configuration key, handed to the ConfigurationProperty base, with a fixed String, which
 * getValueAsString returns unchanged, a null value included.
 */
package cern.cmw.util.config;

/**
 * Configuration property holding a String value
 */
public class ConfigurationPropertyString extends ConfigurationProperty
{
    private final String value;

    public ConfigurationPropertyString(String key, String value)
    {
        super(key);
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String getValueAsString()
    {
        return value;
    }
}
