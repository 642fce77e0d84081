/*
 * Recognises and builds paths under two reserved roots, "/lanvavo-tsd/" and "/lanvavo-tse/".
 * isTopSecret accepts a path under either root, compared case-insensitively. resolveSecurePath
 * keeps an already reserved path or maps a plain one under the tsd root through toSecurePath.
 * stripSecretPrefix removes whichever root is present. Adding the root uses a case-sensitive
 * prefix check and drops colons, whereas detection ignores case.
 */
package com.lanvavo.secure;

import com.lanvavo.platform.Platform;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.ProtocolBuffersHelper;
import com.lanvavo.util.StringUtil;
import com.lanvavo.util.Util;

public class TopSecretUtil {
  /**
   * Public mutable switch, initialised once at class load from the platform's desktop check.
   */
  public static boolean enabled = Platform.getInstance().isDesktop();

  public static boolean isTopSecret(CommonProtos.FilePath filePath) {
    // Only the path string of the FilePath is examined.
    return isTopSecret(filePath.getPath());
  }

  public static boolean isTopSecret(String path) {
    return isTsePath(path)
            || isTsdPath(path);
  }

  public static boolean isTsdPath(String path) {
    return hasPathPrefix(path, "/lanvavo-tsd/");
  }

  public static boolean isTsePath(String path) {
    return hasPathPrefix(path, "/lanvavo-tse/");
  }

  /**
   * Case-insensitive; matches the prefix with its slash, or the bare name exactly: "/LANVAVO-TSD/a"
   * and "/lanvavo-tsd" match, "/lanvavo-tsdx" does not.
   */
  private static boolean hasPathPrefix(String path, String prefix) {
    // Bare root name, for example "/lanvavo-tsd", used for the exact-match case.
    String withoutTrailingSlash = prefix.substring(0, prefix.length() - 1);
    if (Util.isBlank(path)) {
      return false;
    }
    // Anything shorter than the bare name can match neither case, so it is rejected before any
    // string comparison.
    if (path.length() < prefix.length() - 1) {
      return false;
    }
    if (StringUtil.startsWithIgnoreCase(path, prefix)) {
      return true;
    }
    return withoutTrailingSlash.equalsIgnoreCase(path);
  }

  public static CommonProtos.FilePath resolveSecurePath(CommonProtos.FilePath remotePath,
                                                        CommonProtos.FilePath previousTiedToFile) {
    // A previous tie wins only when it is set and already under a reserved root; otherwise it is
    // ignored.
    if (!ProtocolBuffersHelper.isNullOrDefault(previousTiedToFile)) {
      if (isTopSecret(previousTiedToFile)) {
        return previousTiedToFile;
      }
    }

    if (isTopSecret(remotePath)) {
      return remotePath;
    }
    return toSecurePath(remotePath);
  }

  public static CommonProtos.FilePath toSecurePath(CommonProtos.FilePath remotePath) {
    if (isTopSecret(remotePath)) {
      return remotePath;
    }
    // Example: "docs/a" becomes a new FilePath with path "/lanvavo-tsd/docs/a".
    return FilePathHelper.create(toTsdPath(remotePath.getPath()));
  }

  public static String toTsdPath(String path) {
    return withPrefix(path, "/lanvavo-tsd/");
  }

  private static String withPrefix(String path, String prefix) {
    // A null path yields just the prefix, trailing slash included.
    if (path == null) {
      return prefix;
    }
    // Case-sensitive, unlike hasPathPrefix; only a path starting exactly with the lower-case
    // prefix is left alone.
    if (path.startsWith(prefix)) {
      return path;
    }
    // Colons are removed before prefixing: "C:/x" becomes "/lanvavo-tsd/C/x".
    path = replaceColons(path);
    return prefix + path;
  }

  public static String replaceColons(String path) {
    return StringUtil.removeChar(path, ':');
  }

  public static String stripSecretPrefix(String path) {
    // The tsd root is tested first, and only one root is removed; detection ignores case, so
    // "/LANVAVO-TSD/a" becomes "a".
    if (isTsdPath(path)) {
      return removePrefix(path, "/lanvavo-tsd/");
    }
    if (isTsePath(path)) {
      return removePrefix(path, "/lanvavo-tse/");
    }
    return path;
  }

  private static String removePrefix(String path, String prefix) {
    // The bare name without slash, e.g. "/lanvavo-tsd", yields an empty string.
    if (path.length() <= prefix.length()) {
      return "";
    }
    // Only the prefix length is used, so upper-case prefixes are cut off correctly too.
    return path.substring(prefix.length());
  }
}
