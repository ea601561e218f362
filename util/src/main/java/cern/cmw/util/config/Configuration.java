package cern.cmw.util.config;

/**
 * Configuration holds the properties defined during the Configuration build.
 */
public interface Configuration
{
    /**
     * Return value corresponding to the given key or null when key not set
     */
    String getProperty(String key);
}
