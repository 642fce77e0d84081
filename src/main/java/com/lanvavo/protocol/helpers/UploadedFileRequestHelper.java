/*
 * Builds an UploadedFileRequest for a backup category and a marker, adding the node ID only when
 * ProtocolBuffersHelper finds it neither null nor default, so otherwise that field stays unset.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

public class UploadedFileRequestHelper {

  public static ClientAPIProtos.UploadedFileRequest create(CommonProtos.NodeID nodeID, ClientAPIProtos.BackupCategory backupCategory, final long marker) {
    ClientAPIProtos.UploadedFileRequest.Builder result = ClientAPIProtos.UploadedFileRequest.newBuilder()
        .setBackupCategory(backupCategory)
        .setMarker(marker);
    if (!ProtocolBuffersHelper.isNullOrDefault(nodeID)) {
      result.setNodeId(nodeID);
    }
    return result.build();
  }
}
