/*
 * Pairs a configuration key, handed to the ConfigurationProperty base, with a fixed int, which
 * getValueAsString renders in decimal, for example -5 as "-5".
 */
package cern.cmw.util.config;

/**
 * Configuration property holding an int value
 */
public class ConfigurationPropertyInt extends ConfigurationProperty
{
    private final int value;

    public ConfigurationPropertyInt(String key, int value)
    {
        super(key);
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public String getValueAsString()
    {
        return String.valueOf(value);
    }
}
