/*
 * Tests property loading from three paths: a temporary file in Java's XML properties format, a
 * plain one, and a path that is never created. Covered are PropertiesUtil.loadProperties,
 * PropertiesManager lookups across files, and Guice constant binding through BasePropertiesModule
 * and ProductionPropertiesModule. Settings takes the bound constants by name, so one key can be
 * checked as several types. ProcessUtilLight.forcedMode and Platform.overrideAppPath are static
 * and are reset after each test.
 */
package com.lanvavo.config;

import static org.junit.Assert.*;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.lanvavo.guice.BasePropertiesModule;
import com.lanvavo.platform.Platform;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import util.ProcessUtilLight;

public class PropertiesUtilTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private String xml, plain, missing;

  /**
   * Injection target. Count is taken as int, long and double to check that the same text converts
   * to each type; MaxFileSize and DownSamplingEnabled appear in neither file.
   */
  static class Settings {
    @Inject @Named("Count") int count;
    @Inject @Named("Count") long countLong;
    @Inject @Named("Count") double countDouble;
    @Inject @Named("Ratio") double ratio;
    @Inject @Named("Flag") boolean flag;
    @Inject @Named("Spaced") int spaced;
    @Inject @Named("Title") String title;
    @Inject @Named("Dup") String dup;
    @Inject @Named("Suffix") String suffix;
    @Inject @Named("MaxFileSize") long maxFileSize;
    @Inject @Named("DownSamplingEnabled") boolean downSampling;
  }

  @Before
  public void setUp() throws Exception {
    File xmlFile = temp.newFile("one.xml");
    Properties p = new Properties();
    p.setProperty("Count", "42");
    p.setProperty("Title", "hello world");
    p.setProperty("Dup", "first");
    // ForcedProcessMode is only in the XML file, and binding it sets the static
    // ProcessUtilLight.forcedMode.
    p.setProperty("ForcedProcessMode", "BackgroundProcess");
    try (OutputStream out = new FileOutputStream(xmlFile)) {
      p.storeToXML(out, null);
    }
    xml = xmlFile.getPath();
    plain = temp.newFile("two.properties").getPath();
    // The plain file repeats Dup and Title and leaves Title empty. It also writes the boolean in
    // upper case and puts a space inside a number.
    Files.writeString(new File(plain).toPath(), "Flag=TRUE\nRatio=2.5\nDup=second\nSpaced=1 000\nTitle=\n");
    missing = new File(temp.getRoot(), "missing.xml").getPath();
  }

  @After
  public void tearDown() {
    ProcessUtilLight.forcedMode = null;
    Platform.overrideAppPath = null;
  }

  @Test
  public void loadsXmlAndPlainSkippingMissing() throws Exception {
    // The missing path is skipped instead of failing, and results keep argument order, so index 1
    // is the plain file.
    List<Properties> list = PropertiesUtil.loadProperties(true, xml, missing, plain);
    assertEquals(2, list.size());
    assertEquals("42", list.get(0).getProperty("Count"));
    assertEquals("1 000", list.get(1).getProperty("Spaced"));

    // With plain listed first, its Dup wins over the XML one. Its empty Title gives way to the XML
    // value, and an unknown key is null.
    PropertiesManager manager = new PropertiesManager(new String[] {plain, xml}, plain);
    assertEquals("hello world", manager.getProperty("Title"));
    assertEquals("second", manager.getProperty("Dup"));
    assertNull(manager.getProperty("None"));
    // A missing file still yields one properties set.
    assertEquals(1, new PropertiesManager(new String[] {missing}, missing).getProperties().size());
  }

  @Test
  public void moduleBindsTypedConstants() throws Exception {
    // Here XML is listed first and, as with the manager, the earlier file's Dup wins.
    Injector injector = Guice.createInjector(new BasePropertiesModule("sfx", xml, plain) {});
    Settings s = injector.getInstance(Settings.class);
    assertEquals(42, s.count);
    assertEquals(42L, s.countLong);
    assertEquals(42.0, s.countDouble, 0);
    assertEquals(2.5, s.ratio, 0);
    assertTrue(s.flag);
    // Spaces inside a number are dropped, so "1 000" binds as 1000, and "TRUE" binds as true.
    assertEquals(1000, s.spaced);
    assertEquals("hello world", s.title);
    assertEquals("first", s.dup);
    // Suffix is bound from the module's first argument, not from a file.
    assertEquals("sfx", s.suffix);
    // Keys found in neither file still bind, to the values asserted here.
    assertEquals(8388608000L, s.maxFileSize);
    assertFalse(s.downSampling);
    // Binding ForcedProcessMode from the XML puts the process mode singleton into
    // BackgroundProcess.
    assertEquals(ProcessUtilLight.ProcessMode.BackgroundProcess, ProcessUtilLight.getInstance().getProcessMode());
    assertSame(injector.getInstance(PropertiesManager.class), injector.getInstance(PropertiesManager.class));

    ProcessUtilLight.forcedMode = null;
    // An unknown mode name leaves forcedMode unset, and creating the injector does not fail.
    Files.writeString(new File(plain).toPath(), "ForcedProcessMode=NoSuchMode\n");
    Guice.createInjector(new BasePropertiesModule("", plain) {});
    assertNull(ProcessUtilLight.forcedMode);
  }

  @Test
  public void productionModuleReadsPlatformConfig() throws Exception {
    // Platform paths point at the temp folder, so config/config.xml under it is read as the main
    // config.
    Platform.overrideAppPath = temp.getRoot().toPath();
    File config = temp.newFolder("config");
    // The file holds plain key=value text despite its .xml name and is still read, and the value
    // keeps its inner space.
    Files.writeString(new File(config, "config.xml").toPath(), "DatabasePath=db two\n");
    Injector injector = Guice.createInjector(new ProductionPropertiesModule());
    assertEquals("db two", injector.getInstance(Key.get(String.class, Names.named("DatabasePath"))));
    assertEquals(new File(config, "config.xml").getPath(), injector.getInstance(Key.get(String.class, Names.named("MainConfigPath"))));
  }
}
