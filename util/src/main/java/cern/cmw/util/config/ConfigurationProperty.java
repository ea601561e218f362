/*
 * Base for one named configuration value; subclasses supply the value's text and toString joins
 * them as key=value, such as "port=8080".
 */
package cern.cmw.util.config;

/**
 * Base class for a single configuration property
 */
public abstract class ConfigurationProperty
{
    private final String key;

    protected ConfigurationProperty(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    public abstract String getValueAsString();

    @Override
    public String toString()
    {
        return getKey() + "=" + getValueAsString();
    }
}
