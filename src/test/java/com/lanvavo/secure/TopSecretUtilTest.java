/*
 * Pins down TopSecretUtil's path rules. The /lanvavo-tsd and /lanvavo-tse prefixes match
 * regardless of case and only at a path-segment boundary. Plain paths are mapped under
 * /lanvavo-tsd/ with their colons removed, and stripSecretPrefix undoes that mapping.
 */
package com.lanvavo.secure;

import static org.junit.Assert.*;

import com.lanvavo.protocol.CommonProtos.FilePath;
import org.junit.Test;

public class TopSecretUtilTest {

  private static FilePath path(String path) {
    return FilePath.newBuilder().setPath(path).build();
  }

  @Test
  public void resolveSecurePath() {
    FilePath tse = path("/lanvavo-tse/y");
    // An existing TSE path on the secure side wins and is returned as the same instance.
    assertSame(tse, TopSecretUtil.resolveSecurePath(path("/x"), tse));
    // With no TSE path, the plain path goes under the TSD prefix, so C:/x loses its colon and
    // becomes /lanvavo-tsd/C/x.
    assertEquals("/lanvavo-tsd/C/x", TopSecretUtil.resolveSecurePath(path("C:/x"), FilePath.getDefaultInstance()).getPath());
    // The prefix is joined with a slash, so a source with a leading slash yields a double slash.
    assertEquals("/lanvavo-tsd//x", TopSecretUtil.resolveSecurePath(path("/x"), path("/plain")).getPath());
    FilePath tsd = path("/LANVAVO-TSD/z");
    // A path already under TSD passes through untouched, whatever its case.
    assertSame(tsd, TopSecretUtil.resolveSecurePath(tsd, path("/plain")));
    assertSame(tsd, TopSecretUtil.toSecurePath(tsd));
  }

  @Test
  public void prefixRules() {
    assertTrue(TopSecretUtil.isTopSecret("/LANVAVO-TSD/a"));
    assertTrue(TopSecretUtil.isTopSecret("/lanvavo-tsd"));
    assertTrue(TopSecretUtil.isTsePath("/Lanvavo-Tse/a"));
    assertFalse(TopSecretUtil.isTsdPath("/lanvavo-tse/a"));
    // A longer segment such as tsdx does not count as the prefix.
    assertFalse(TopSecretUtil.isTopSecret("/lanvavo-tsdx"));
    assertFalse(TopSecretUtil.isTopSecret("/lanvavo"));
    assertFalse(TopSecretUtil.isTopSecret(" "));
    assertFalse(TopSecretUtil.isTopSecret((String) null));

    assertEquals("/lanvavo-tsd/", TopSecretUtil.toTsdPath(null));
    // A path already under the TSD prefix is returned unchanged, colons included.
    assertEquals("/lanvavo-tsd/a:b", TopSecretUtil.toTsdPath("/lanvavo-tsd/a:b"));
    assertEquals("/lanvavo-tsd/Da/b", TopSecretUtil.toTsdPath("D:a:/b"));
    assertEquals("Cx", TopSecretUtil.replaceColons("C:x:"));

    // Stripping removes /lanvavo-tsd/ with its slash, so the double-slash form made from /x turns
    // back into /x.
    assertEquals("/x", TopSecretUtil.stripSecretPrefix(TopSecretUtil.toTsdPath("/x")));
    assertEquals("a/b", TopSecretUtil.stripSecretPrefix("/lanvavo-tse/a/b"));
    assertEquals("", TopSecretUtil.stripSecretPrefix("/LANVAVO-TSD"));
    assertEquals("/other/a", TopSecretUtil.stripSecretPrefix("/other/a"));
  }
}
