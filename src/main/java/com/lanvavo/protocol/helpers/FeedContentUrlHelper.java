/*
 * Builds a FeedContentUrl from path, URL, MIME type and file name; generated protobuf setters
 * throw on null arguments.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.FeedContentUrl;
import com.lanvavo.protocol.CommonProtos.FilePath;

public class FeedContentUrlHelper {

  public static FeedContentUrl create(FilePath filePath, String url, String mimeType, String fileName) {
    return FeedContentUrl.newBuilder().setFilePath(filePath).setUrl(url).setMimeType(mimeType).setFileName(fileName).build();
  }
}
