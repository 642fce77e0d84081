/*
 * Builds a biggest-uploaded-files request naming the destination node and a ranking size, both
 * passed through unchanged.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

public class BiggestUploadedFileRequestHelper {
    public static ClientAPIProtos.BiggestUploadedFileRequest create(CommonProtos.NodeID destinationNodeID, long rankingSize) {
        ClientAPIProtos.BiggestUploadedFileRequest.Builder builder = ClientAPIProtos.BiggestUploadedFileRequest.newBuilder();
        builder.setNodeId(destinationNodeID);
        builder.setRankingSize(rankingSize);
        // Always false here; callers of create cannot set it.
        builder.setDeletedLocally(false);
        return builder.build();
    }
}
