/*
 * Turns a version string into major, minor and tiny numbers and a normalised "major.minor.tiny"
 * string. The string is either given directly or read from the main attributes of the manifest of
 * the JAR that holds a class. The "Version" attribute is preferred over Specification-Version. Any
 * input that cannot be parsed falls back to 0.0.0 with all three parts zero.
 */
package cern.cmw.util.version;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMW utility class that handles version information of a specific class providing simple version parsing functionality.
 * At least cbng version format is required.
 */
public class Version {
  public static final String UNDEFINED_VERSION = "0.0.0";
  public static final int UNDEFINED_VERSION_INT = 0;

  private static final Logger LOGGER = LoggerFactory.getLogger(Version.class);

  private static final String MANIFEST_PATH = "/META-INF/MANIFEST.MF";
  private static final String JAR_PREFIX = "jar";

  private static final Attributes.Name CBNG_VERSION_ATTRIBUTE = new Attributes.Name("Version");
  private static final Attributes.Name CB_VERSION_ATTRIBUTE = Attributes.Name.SPECIFICATION_VERSION;

  /**
   * Only the first three dot-separated digit groups are captured and any suffix is ignored; a
   * group may be empty, so "1..3-SNAPSHOT" gives 1, 0 and 3.
   */
  private static final Pattern VERSION_FORMAT = Pattern.compile("([0-9]*)\\.([0-9]*)\\.([0-9]*).*");

  private final String version;
  private final int major, minor, tiny;

  public Version(Class<?> clazz) {
    this(readVersionFromManifest(clazz));
  }

  public Version(String version) {

    if (version != null) {

      Matcher versionMatcher = VERSION_FORMAT.matcher(version);

      if (versionMatcher.matches()) {
        major = parseVersionNumber(versionMatcher.group(1));
        minor = parseVersionNumber(versionMatcher.group(2));
        tiny = parseVersionNumber(versionMatcher.group(3));

        // The string is rebuilt from the parsed numbers, so leading zeros and suffixes are
        // dropped: "01.2.3-rc" becomes "1.2.3".
        this.version = major + "." + minor + "." + tiny;
        return;
      }
    }

    // Null or non-matching input, such as "v1.2", gives the undefined version.
    this.version = UNDEFINED_VERSION;
    major = UNDEFINED_VERSION_INT;
    minor = UNDEFINED_VERSION_INT;
    tiny = UNDEFINED_VERSION_INT;
  }

  @Override
  public String toString() {
    return version;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getTiny() {
    return tiny;
  }

  private static String readVersionFromManifest(Class<?> clazz) {

    // The binary name, so a nested or anonymous class finds its own class file ("Outer$1.class").
    String className = clazz.getName().substring(clazz.getName().lastIndexOf('.') + 1) + ".class";
    String classPath = clazz.getResource(className).toString();

    // Only a class loaded through a "jar" URL leads to a manifest; any other resource URL yields
    // the undefined version.
    if (classPath.startsWith(JAR_PREFIX)) {

      // Keeps the URL up to and including the "!" separator and appends the manifest path, so the
      // manifest is read from the same JAR as the class.
      String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + MANIFEST_PATH;

      try (InputStream manifestInput = new URL(manifestPath).openStream()) {

        Manifest manifest = new Manifest(manifestInput);
        Attributes attr = manifest.getMainAttributes();

        if (attr.containsKey(CBNG_VERSION_ATTRIBUTE)) {
          return attr.getValue(CBNG_VERSION_ATTRIBUTE);
        } else if (attr.containsKey(CB_VERSION_ATTRIBUTE)) {
          return attr.getValue(CB_VERSION_ATTRIBUTE);
        }

      } catch (IOException e) {
        LOGGER.warn("Can not find MANIFEST.MF file - setting version to undefined '{}'.", UNDEFINED_VERSION);
      }
    }

    return UNDEFINED_VERSION;
  }

  private static int parseVersionNumber(String versionNumber) {
    // Empty groups and numbers beyond the int range both map to 0.
    if (!versionNumber.isEmpty()) {
      try {
        return Integer.parseInt(versionNumber);
      } catch (NumberFormatException ex) {
        LOGGER.warn("Number {} is too large and cannot be parsed", versionNumber);
        return UNDEFINED_VERSION_INT;
      }
    }
    return UNDEFINED_VERSION_INT;
  }
}
