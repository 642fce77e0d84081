/*
 * Builds a UserNodesFilter from four flags copied straight into the message; the refresh argument
 * fills the refresh-from-server field.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class UserNodesFilterHelper {
  public static ClientAPIProtos.UserNodesFilter create(boolean onlyBackupNodes, boolean onlyOlderThanLocal, boolean alwaysIncludeLocal, boolean refresh) {
    return ClientAPIProtos.UserNodesFilter.newBuilder()
        .setOnlyBackupNodes(onlyBackupNodes)
        .setOnlyOlderThanLocal(onlyOlderThanLocal)
        .setAlwaysIncludeLocal(alwaysIncludeLocal)
        .setRefreshFromServer(refresh)
        .build();
  }
}
