/*
 * Assembles a RestoreRequest from file info, owning node and restore options, converting the
 * restore root Path through FilePathHelper.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

import java.nio.file.Path;

public class RestoreRequestHelper {

  public static ClientAPIProtos.RestoreRequest create(ClientAPIProtos.FilePathInfo filePathInfo, CommonProtos.NodeID owningNodeId, boolean isInRecycleBin,
                                                      Path restoreRootPath, boolean showInUi, boolean allowOptimized, long fileSize, CommonProtos.FilePath localFilePath) {
    // allowOptimized sets three fields at once: optimized, preview and down-sampled restore.
    ClientAPIProtos.RestoreRequest.Builder result = ClientAPIProtos.RestoreRequest.newBuilder()
        .setFilePathInfo(filePathInfo)
        .setOwningNodeId(owningNodeId)
        .setIsInRecycleBin(isInRecycleBin)
        .setRestoreRootPath(FilePathHelper.create(restoreRootPath))
        .setShowInUi(showInUi)
        .setAllowOptimized(allowOptimized)
        .setIsPreviewRestore(allowOptimized)
        .setAllowAsDownSampled(allowOptimized);
    // A size of zero or less leaves the field unset, and a null or default local path is likewise
    // left out.
    if (fileSize > 0) {
      result.setFileSize(fileSize);
    }
    if (!ProtocolBuffersHelper.isNullOrDefault(localFilePath)) {
      result.setLocalFilePath(localFilePath);
    }
    return result.build();
  }

}
