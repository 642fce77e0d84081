/*
 * Builds FilePathInfo messages. The short forms mark modification time and size as -1, leave the
 * local file path at its default, and prepare the path first.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.FilePathInfo;
import com.lanvavo.protocol.CommonProtos.FilePath;

import java.nio.file.Path;

public class FilePathInfoHelper {

  public static FilePathInfo create(FilePath filePath, boolean isDirectory) {
    return create(filePath, isDirectory, -1, -1, FilePath.getDefaultInstance());
  }

  public static FilePathInfo create(FilePath filePath, boolean isDirectory, long fileModificationTime, long fileSize, FilePath localFilePath) {
    return FilePathInfo.newBuilder().setFilePath(filePath).setIsDirectory(isDirectory)
        .setFileModificationTime(fileModificationTime).setFileSize(fileSize).setLocalFilePath(localFilePath).build();
  }

  /**
   * A string is assumed absolute, so only its separators are replaced, whereas a Path is fully
   * normalized through FilePathHelper.create.
   */
  public static FilePathInfo create(String path, boolean isDirectory) {
    return create(FilePathHelper.createAlreadyAbsolute(path), isDirectory);
  }

  public static FilePathInfo create(Path filePath, boolean isDirectory) {
    return create(FilePathHelper.create(filePath), isDirectory);
  }

}
