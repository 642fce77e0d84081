/*
 * Converts the FilePath protobuf message to and from strings, java.nio Paths and SQL result
 * columns, and joins or trims path strings. The creation methods differ only in how they prepare
 * the string: full normalization, separator replacement only, or trailing-slash trimming. Each
 * then passes it to createAlreadyNormalized, which maps null or empty input to the shared EMPTY
 * value. It also chooses which path to report for an uploaded file and uses TopSecretUtil to
 * decide when a secret path must give way to a plain one.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.io.FileUtil;
import com.lanvavo.platform.Platform;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.secure.TopSecretUtil;
import com.lanvavo.util.DateUtil;
import com.lanvavo.util.StringUtil;
import com.lanvavo.util.Util;
import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FilePathHelper {

  /**
   * Shared result for every null or empty string reaching createAlreadyNormalized.
   */
  public static final FilePath EMPTY = buildNormalized("");

  /**
   * A null Path yields the default FilePath; any other path is fully normalized by FileUtil before
   * wrapping.
   */
  public static FilePath create(Path path) {
    if (path == null) {
      return FilePath.getDefaultInstance();
    }
    return createAlreadyNormalized(FileUtil.getNormalizedPathString(path));
  }
  
  /**
   * Only separators are replaced, with no further normalization; a null Path throws when toString
   * is called.
   */
  public static FilePath createAlreadyAbsolute(Path path) {
    return createAlreadyNormalized(FileUtil.replaceSeparators(path.toString()));
  }

  public static FilePath createAlreadyAbsolute(String path) {
    return createAlreadyNormalized(FileUtil.replaceSeparators(path));
  }

  /**
   * Only a trailing slash is trimmed before wrapping, with no other normalization.
   */
  public static FilePath create(String path) {
    return createAlreadyNormalized(FileUtil.trimTrailingSlash(path));
  }

  /**
   * Precondition: the caller has already normalized the string, since it is stored as given.
   */
  public static FilePath createAlreadyNormalized(String normalizedString) {
    if (Strings.isNullOrEmpty(normalizedString)) {
      return EMPTY;
    }
    return buildNormalized(normalizedString);
  }

  /**
   * An empty string leaves the path field unset rather than storing it.
   */
  private static FilePath buildNormalized(String normalizedString) {
    FilePath.Builder builder = FilePath.newBuilder();
    if (!Util.isEmpty(normalizedString)) {
      builder.setPath(normalizedString);
    }
    return builder.build();
  }

  public static Path toPath(FilePath filePath) {
    return toPath(filePath.getPath());
  }

  /**
   * Paths.get throws InvalidPathException for strings the platform cannot parse, and getParent
   * relies on catching that.
   */
  public static Path toPath(String path) {
    Path normalized = Paths.get(path);
    return Platform.getInstance().normalizePath(normalized);
  }

  /**
   * A SQL NULL column comes back from getString as null and therefore yields EMPTY.
   */
  public static FilePath fromResultSet(ResultSet resultSet, int index) throws SQLException {
    return createAlreadyNormalized(resultSet.getString(index));
  }

  // Joins two path strings, adding a file separator between them when neither side has one
  public static String resolve(final String path, final String resolvePath) {
    // With a blank base, the second part is returned alone, after the drive-letter cleanup.
    if (Util.isBlank(path)) {
      return returnResolved(resolvePath);
    }
    String separator = FileUtil.separatorString;
    // Only '/' is checked on each side. For example, "a/" plus "b" gives "a/b", and "a" plus "b"
    // gives "a", the separator, then "b". "a/" plus "/b" gives "a//b", because neither side is
    // trimmed.
    boolean needSeparator = !endsWithFileSeparator(path) && !startsWithFileSeparator(resolvePath);
    if (needSeparator) {
      return returnResolved(path + separator + resolvePath);
    } else {
      return returnResolved(path + resolvePath);
    }
  }

  // Drops the leading slash from drive-letter paths such as "/C:..."
  private static String returnResolved(String resolved) {
    // Example: "/C:/x" becomes "C:/x", while "/ab" is kept because its third character is not ':'
    // and strings under three characters are kept unchanged.
    if (resolved.length() < 3) {
      return resolved;
    } else if (resolved.charAt(0) != '/') {
      return resolved;
    } else if (!Util.isInRange(resolved.charAt(1), 'A', 'Z')
        && !Util.isInRange(resolved.charAt(1), 'a', 'z')) {
      return resolved;
    } else if (resolved.charAt(2) != ':') {
      return resolved;
    } else {
      return resolved.substring(1);
    }
  }

  public static String getName(FilePath filePath) {
    if (ProtocolBuffersHelper.isNullOrDefault(filePath)) {
      return "";
    }
    return getName(FilePathHelper.toPath(filePath));
  }

  /**
   * getFileName is null for a root such as "/", and then the absolute root string is returned in
   * its place.
   */
  public static String getName(Path path) {
    Path name = path.getFileName();
    if (name == null) {
      return path.toAbsolutePath().toString();
    }
    return name.toString();
  }

  /**
   * Takes everything from the last dot in the whole path, so "/a/photo.jpg" gives ".jpg" and
   * "/a.b/c" gives ".b/c". A path with no dot gives "".
   */
  public static String getFileExtension(FilePath filePath) {
    String fileExtension = "";
    if (!ProtocolBuffersHelper.isNullOrDefault(filePath)) {
      String path = filePath.getPath();
      if (!Util.isEmpty(path) && path.lastIndexOf(".") != -1) {
        fileExtension = path.substring(path.lastIndexOf("."));
      }
    }
    return fileExtension;
  }

  /**
   * For a root path getParent is null, so createAlreadyAbsolute throws on it; the catch then uses
   * java.io.File, which also finds no parent and returns EMPTY.
   */
  public static FilePath getParent(FilePath filePath) {
    try {
      return createAlreadyAbsolute(toPath(filePath).getParent());
    } catch (Throwable t) {
      // Fall back to java.io.File when the path can't be handled as a Path
      String parent = new File(filePath.getPath()).getParent();
      return parent == null ? EMPTY : FilePathHelper.create(parent);
    }
  }

  public static boolean endsWithFileSeparator(String path) {
    return StringUtil.endsWithChar(path, '/');
  }

  private static boolean startsWithFileSeparator(String path) {
    return StringUtil.startsWithChar(path, '/');
  }

  /**
   * Removes at most one slash, so "a//" becomes "a/".
   */
  public static String removeTrailingSlash(String path) {
    return endsWithFileSeparator(path) ? path.substring(0, path.length() - 1) : path;
  }

  public static String removeStartingSlash(String path) {
    return startsWithFileSeparator(path) ? path.substring(1) : path;
  }

  public static FilePath resolve(FilePath filePath, String name) {
    return createAlreadyAbsolute(resolve(filePath.getPath(), name));
  }


  public static FilePath resolve(Path path, String child) {
    return createAlreadyAbsolute(resolve(path.toString(), child));
  }

  public static FilePath getUploadedFilePath(FilePath localPath, FilePath filePathToReturn) {
    return getUploadedFilePath(localPath, filePathToReturn, false);
  }

  /**
   * In top-secret mode the choice is left wholly to TopSecretUtil; otherwise a non-default
   * filePathToReturn wins over localPath.
   */
  public static FilePath getUploadedFilePath(FilePath localPath, FilePath filePathToReturn, boolean topSecret) {
    if (topSecret) {
      return TopSecretUtil.resolveSecurePath(localPath, filePathToReturn);
    }
    if (!filePathToReturn.equals(FilePath.getDefaultInstance())) {
      return filePathToReturn;
    }
    return localPath;
  }

  /**
   * Preferred path set and not secret: returned unchanged. Preferred path secret: renamed into the
   * upload folder only when the source is also secret, else the default. Preferred path unset:
   * derived from the source if it is secret, else the default.
   */
  public static FilePath ensureNonTopSecretFilePath(FilePath topSecretFilePath, FilePath inputPreferredFilePath) {
    if (!FilePath.getDefaultInstance().equals(inputPreferredFilePath)) {
      if (TopSecretUtil.isTopSecret(inputPreferredFilePath)) {
        if (TopSecretUtil.isTopSecret(topSecretFilePath)) {
          return createNonTopSecretFilePath(inputPreferredFilePath);
        } else {
          return FilePath.getDefaultInstance();
        }
      }
      return inputPreferredFilePath;
    }
    if (TopSecretUtil.isTopSecret(topSecretFilePath)) {
      return createNonTopSecretFilePath(topSecretFilePath);
    } else {
      return FilePath.getDefaultInstance();
    }
  }

  /**
   * Keeps only the file name and places it under the relative folder "lanvavo/Uploaded <current
   * date>".
   */
  private static FilePath createNonTopSecretFilePath(FilePath topSecretPath) {
    // The relative path then goes through create, so FileUtil normalization decides its final
    // form.
    return create(Paths.get("lanvavo" + FileUtil.separatorString + "Uploaded " + DateUtil.currentDateString())
        .resolve(FileUtil.getFileNameString(FilePathHelper.toPath(topSecretPath))));
  }

  /**
   * Gives the local path whenever it is non-empty, since when it equals the stripped source path
   * both results are the same; otherwise it gives the source path without its secret prefix.
   */
  public static String getLocalPath(String filePathFromSourceDevice, String filePathLocal) {
    String pathWithoutPrefix = TopSecretUtil.stripSecretPrefix(filePathFromSourceDevice);
    return Util.isEmpty(filePathLocal) || filePathLocal.equals(pathWithoutPrefix) ? pathWithoutPrefix : filePathLocal;
  }

  public static boolean existsLocally(FilePath filePath) {
    // A null or default path counts as absent without touching the file system.
    return !ProtocolBuffersHelper.isNullOrDefault(filePath) && FileUtil.exists(toPath(filePath));
  }

  /**
   * The same instance is returned when the path already ends with a separator, avoiding a rebuild.
   */
  public static FilePath ensureEndsWithFileSeparator(FilePath filePath) {
    String path = filePath.getPath();
    String newPath = ensureEndsWithFileSeparator(path);
    if (path.equals(newPath)) {
      return filePath;
    }
    return FilePathHelper.createAlreadyAbsolute(newPath);
  }

  public static String ensureEndsWithFileSeparator(String path) {
    return FileUtil.appendSeparator(path);
  }

  /**
   * Goes through create, which also trims a trailing slash via FileUtil after the single-slash
   * removal.
   */
  public static FilePath removeTrailingSlash(FilePath filePath) {
    return create(removeTrailingSlash(filePath.getPath()));
  }
}
