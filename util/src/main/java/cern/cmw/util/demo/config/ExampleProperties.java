/*
 * Declares three typed configuration properties, one string, one int and one boolean, each
 * registered against the given Configuration under a dotted key with a typed value, and exposes
 * them as public final fields so callers read values through the property objects.
 */
package cern.cmw.util.demo.config;

import cern.cmw.util.config.Configuration;
import cern.cmw.util.config.ConfigurationProperties;
import cern.cmw.util.config.ConfigurationPropertyBool;
import cern.cmw.util.config.ConfigurationPropertyInt;
import cern.cmw.util.config.ConfigurationPropertyString;

/**
 * Example property class that demonstrates how to implement property returning methods.
 */
public class ExampleProperties extends ConfigurationProperties {
  public final ConfigurationPropertyString propString;
  public final ConfigurationPropertyInt propInt;
  public final ConfigurationPropertyBool propBool;

  public ExampleProperties(Configuration configuration) {
    propString = registerString(configuration, "prop.string", "default");
    propInt = registerInt(configuration, "prop.int", 10);
    propBool = registerBool(configuration, "prop.bool", true);
  }
}
