/*
 * Lets a subclass read typed values from a Configuration, falling back to a default when a key is
 * missing, and keeps each created property in registration order. Each register call both returns
 * the typed property for the subclass to keep and adds it to the shared list that getProperties
 * and toString walk.
 */
package cern.cmw.util.config;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Base class for sub configurations. It is recommended to use it to organise
 * the configuration logic
 */
public abstract class ConfigurationProperties
{
    private final Collection<ConfigurationProperty> properties = new LinkedList<>();

    protected void registerProperty(ConfigurationProperty property)
    {
        properties.add(property);
    }

    protected ConfigurationPropertyString registerString(Configuration configuration, String key, String defaultValue)
    {
        String value = configuration.getProperty(key);
        // Only a missing key takes the default; an empty string is kept as set.
        if (value == null)
        {
            value = defaultValue;
        }
        ConfigurationPropertyString property = new ConfigurationPropertyString(key, value);
        registerProperty(property);
        return property;
    }

    protected ConfigurationPropertyInt registerInt(Configuration configuration, String key, int defaultValue)
    {
        int value;
        String valueStr = configuration.getProperty(key);
        if (valueStr != null)
        {
            try
            {
                // Text that is not an int, such as "ten" or "1.5", falls to the catch and yields
                // the default.
                value = Integer.parseInt(valueStr);
            }
            catch (NumberFormatException ex) // fallback to default
            {
                value = defaultValue;
            }
        }
        else
        {
            value = defaultValue;
        }
        ConfigurationPropertyInt property = new ConfigurationPropertyInt(key, value);
        registerProperty(property);
        return property;
    }

    protected ConfigurationPropertyBool registerBool(Configuration configuration, String key, boolean defaultValue)
    {
        boolean value;
        String valueStr = configuration.getProperty(key);
        if (valueStr != null)
        {
            // Unlike registerInt, bad text does not give the default: only "true" in any letter
            // case yields true, so "yes" becomes false.
            value = Boolean.parseBoolean(valueStr);
        }
        else
        {
            value = defaultValue;
        }
        ConfigurationPropertyBool property = new ConfigurationPropertyBool(key, value);
        registerProperty(property);
        return property;
    }

    public Collection<ConfigurationProperty> getProperties()
    {
        // Read-only view over the live list, so later registrations show through it.
        return Collections.unmodifiableCollection(properties);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (ConfigurationProperty property : properties)
        {
            sb.append(property.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
