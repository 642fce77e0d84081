/*
 * Builds a ShutdownEvent whose only field set here tells whether the shutdown is a restart.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class ShutdownEventHelper {

  public static ClientAPIProtos.ShutdownEvent create(boolean isRestart) {
    ClientAPIProtos.ShutdownEvent.Builder result = ClientAPIProtos.ShutdownEvent.newBuilder();
    result.setIsRestart(isRestart);
    return result.build();
  }
}
