package cern.cmw.util.demo.config;

import cern.cmw.util.config.Configuration;
import cern.cmw.util.config.ConfigurationBuilder;

/**
 * Demonstrates how {@link ConfigurationBuilder} can be used.
 */
public class ExampleUsage {
  public static void main(String[] args) {
    ConfigurationBuilder builder = ConfigurationBuilder.newInstance();
    // Environment lookups are turned off, so only the arguments and the properties set below feed
    // the configuration.
    builder.setEnvironmentEnabled(false);
    builder.addArguments(args);
    // Values set here take precedence over the same keys passed on the command line, whatever the
    // order of the calls.
    builder.setProperty("prop.string", "hello");
    builder.setProperty("prop.int", "10");
    builder.setProperty("prop.bool", "true");
    Configuration config = builder.build();

    ExampleProperties properties = new ExampleProperties(config);

    String aStringProp = properties.propString.getValue();
    int anIntProp = properties.propInt.getValue();
    boolean aBoolProp = properties.propBool.getValue();

    System.out.println("property '" + properties.propString.getKey() + "' value is '" + aStringProp + "'");
    System.out.println("property '" + properties.propInt.getKey() + "' value is '" + anIntProp + "'");
    System.out.println("property '" + properties.propBool.getKey() + "' value is '" + aBoolProp + "'");
  }
}
