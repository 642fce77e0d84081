/*
 * Builds a NodeUrl message that links a node's file path to a URL, with its timestamp, MIME type
 * and file name; all six fields are set exactly as given.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.NodeUrl;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.NodeID;

public class NodeUrlHelper {

  public static NodeUrl create(NodeID nodeId, FilePath filePath, String url, long timestamp, String mimeType, String fileName) {
    return NodeUrl.newBuilder()
        .setNodeId(nodeId)
        .setFilePath(filePath)
        .setUrl(url)
        .setTimestamp(timestamp)
        .setMimeType(mimeType)
        .setFileName(fileName)
        .build();
  }

}
