/*
 * Builds the extra-info message holding a single NodeID, which FeedContentHelper serializes into a
 * feed item's extra info.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.FeedExtraInfoMedia;
import com.lanvavo.protocol.CommonProtos.NodeID;

public class FeedExtraInfoMediaHelper {

  public static FeedExtraInfoMedia create(NodeID nodeID) {
    return FeedExtraInfoMedia.newBuilder().setNodeId(nodeID).build();
  }
}
