/*
 * Checks that Sha1FileIdStrategy.createId returns the lowercase hex SHA-1 of a file's bytes and
 * throws FileNotFoundException for a missing file, using a TemporaryFolder that is removed after
 * each test.
 */
package com.crashlytics.android.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Sha1FileIdStrategyTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void createIdIsTheSha1HexOfTheContent() throws Exception {
    File file = tmp.newFile("libfoo.so");
    // US-ASCII fixes the three bytes, so the expected digest cannot vary with the platform
    // charset.
    Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new Sha1FileIdStrategy().createId(file));
  }

  @Test(expected = FileNotFoundException.class)
  public void missingFileThrowsFileNotFound() throws Exception {
    new Sha1FileIdStrategy().createId(new File(tmp.getRoot(), "missing.so"));
  }
}
