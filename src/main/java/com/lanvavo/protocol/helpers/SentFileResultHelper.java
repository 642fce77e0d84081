/*
 * Builds a SentFileResult in one chain from an existing link string, a file path, a modification
 * time and a size, with no checks on the values.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class SentFileResultHelper {

  public static CommonProtos.SentFileResult create(String existentUrl, String filePath, long modificationTime, long size) {
    return CommonProtos.SentFileResult.newBuilder().setExistentUrl(existentUrl).setFilePath(filePath).setModificationTime(
        modificationTime).setSize(size).build();
  }
}
