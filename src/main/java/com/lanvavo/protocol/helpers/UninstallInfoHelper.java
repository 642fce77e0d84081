/*
 * Builds UninstallInfo carrying two independent flags: whether to delete the node and whether to
 * delete the settings.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class UninstallInfoHelper {

  public static ClientAPIProtos.UninstallInfo create(boolean shouldDeleteNode, boolean shouldDeleteSettings) {
    ClientAPIProtos.UninstallInfo.Builder result = ClientAPIProtos.UninstallInfo.newBuilder();
    result.setShouldDeleteNode(shouldDeleteNode);
    result.setShouldDeleteSettings(shouldDeleteSettings);
    return result.build();
  }
}
