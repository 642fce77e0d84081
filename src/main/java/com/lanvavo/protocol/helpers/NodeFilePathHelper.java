/*
 * Creates NodeFilePath messages that tie a file path to its owning node, its recycle-bin state,
 * its modification time and its size.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.NodeFilePath;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.NodeID;

public class NodeFilePathHelper {
  public static final String DELETION_SUFFIX = " - Deleting";

  public static NodeFilePath create(NodeID nodeID, FilePath filePath, boolean isInRecycleBin) {
    // Passes -1 for modification time and total size, and a default local path, which the full
    // overload then leaves unset.
    return create(nodeID, filePath, isInRecycleBin, -1, -1, FilePath.getDefaultInstance());
  }

  public static NodeFilePath create(
      NodeID nodeID,
      FilePath filePath,
      boolean isInRecycleBin,
      long fileModificationTime,
      long fileTotalSize,
      FilePath localFilePath) {
    NodeFilePath.Builder builder =
        NodeFilePath.newBuilder()
            .setOwningNodeId(nodeID)
            .setFilePath(filePath)
            .setIsInRecycleBin(isInRecycleBin)
            .setFileModificationTime(fileModificationTime)
            .setFileTotalSize(fileTotalSize);
    // A null or default local path is left unset, so readers see the field as absent rather than
    // empty.
    if (!ProtocolBuffersHelper.isNullOrDefault(localFilePath)) {
      builder.setLocalFilePath(localFilePath);
    }
    return builder.build();
  }
}
