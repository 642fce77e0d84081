/*
 * Builds the event reporting that a restore block task finished, pairing the original file path
 * with the path it was restored to.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

public class RestoreDataBlockTaskFinishedEventHelper {

  public static ClientAPIProtos.RestoreDataBlockTaskFinishedEvent create(CommonProtos.FilePath originalFilePath, CommonProtos.FilePath restoredFilePath, boolean isPreview) {
    ClientAPIProtos.RestoreDataBlockTaskFinishedEvent.Builder result = ClientAPIProtos.RestoreDataBlockTaskFinishedEvent.newBuilder();
    result.setOriginalFilePath(originalFilePath);
    result.setRestoredFilePath(restoredFilePath);
    // The single isPreview flag fills both the optimized and the preview field, so the two always
    // match in events built here.
    result.setIsOptimizedRestore(isPreview);
    result.setIsPreviewRestore(isPreview);
    return result.build();
  }
}
