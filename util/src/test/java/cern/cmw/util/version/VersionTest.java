/*
 * Checks how Version parses major.minor.tiny strings and how it reads the version from the
 * manifest of the jar a class came from. versionInJar writes a jar holding only the Versioned
 * class and a manifest with one chosen attribute. It then loads the class through a new class
 * loader, so that manifest is the one Version sees.
 */
package cern.cmw.util.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionTest {

  @TempDir
  Path folder;

  @Test
  void parsesVersionStrings() {
    Version version = new Version("1.2.3-SNAPSHOT");
    // Text after the three numbers is dropped from toString.
    assertEquals("1.2.3", version.toString());
    assertEquals(1, version.getMajor());
    assertEquals(2, version.getMinor());
    assertEquals(3, version.getTiny());
    // A part that is not a number, or a null string, gives 0.0.0.
    assertEquals("0.0.0", new Version("1.x").toString());
    assertEquals("0.0.0", new Version((String) null).toString());
    // Each part is parsed on its own: the empty major reads as 0, 4 is kept, and a tiny beyond the
    // int range reads as 0.
    assertEquals("0.4.0", new Version(".4.99999999999").toString());
  }

  @Test
  void readsTheVersionFromTheJarManifest() throws Exception {
    assertEquals("2.5.1", versionInJar("Version", "2.5.1").toString());
    // With no Version attribute, the Specification-Version attribute supplies the version.
    assertEquals("3.0.7", versionInJar(Attributes.Name.SPECIFICATION_VERSION.toString(), "3.0.7").toString());
    // The test's own class and an anonymous class, not loaded from such a jar, are expected to
    // yield 0.0.0.
    assertEquals("0.0.0", new Version(VersionTest.class).toString());
    assertEquals("0.0.0", new Version(new Object() { }.getClass()).toString());
  }

  private Version versionInJar(String attribute, String value) throws Exception {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue(attribute, value);
    // Jar entry path of the class file, with package dots turned into slashes, so the loader finds
    // the class by name.
    String entry = Versioned.class.getName().replace('.', '/') + ".class";
    Path jar = folder.resolve(attribute + ".jar");
    try (OutputStream file = Files.newOutputStream(jar);
        JarOutputStream out = new JarOutputStream(file, manifest);
        InputStream in = Versioned.class.getResourceAsStream("Versioned.class")) {
      out.putNextEntry(new JarEntry(entry));
      in.transferTo(out);
    }
    // A null parent keeps the test classpath out, so loadClass defines Versioned from the
    // temporary jar and Version reads that jar's manifest.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null)) {
      return new Version(loader.loadClass(Versioned.class.getName()));
    }
  }
}

/**
 * Empty class used only as the payload copied into the temporary jars.
 */
class Versioned {
}
