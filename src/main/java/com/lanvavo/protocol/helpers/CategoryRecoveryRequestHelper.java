/*
 * Builds a recovery request for a set of backup categories owned by one node, with an optional
 * custom root directory.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;

import java.util.Collection;

public class CategoryRecoveryRequestHelper {

    public static ClientAPIProtos.CategoryRecoveryRequest create(Collection<ClientAPIProtos.BackupCategory> backupCategories, CommonProtos.NodeID nodeID, boolean includeFilesInRecycleBin, CommonProtos.FilePath customRootDir) {
        ClientAPIProtos.CategoryRecoveryRequest.Builder builder = ClientAPIProtos.CategoryRecoveryRequest.newBuilder();
        builder.addAllBackupCategories(backupCategories);
        builder.setOwningNodeId(nodeID);
        builder.setIncludeFilesInRecycleBin(includeFilesInRecycleBin);
        // The custom root is set only when isNullOrDefault rejects it, so a null or default value
        // leaves the field unset rather than reaching the builder's setter.
        if (!ProtocolBuffersHelper.isNullOrDefault(customRootDir)) {
            builder.setCustomRootDir(customRootDir);
        }
        return builder.build();
    }
}
