/*
 * Builds the event announcing a change in shutdown readiness, carrying the given SoftwareStatus as
 * the pause status alongside the ready flag.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class ShutdownReadyChangedEventHelper {
  public static ClientAPIProtos.ShutdownReadyChangedEvent create(boolean isShutdownReady,
                                                                 ClientAPIProtos.SoftwareStatus pauseStatus) {
    return ClientAPIProtos.ShutdownReadyChangedEvent.newBuilder().setIsShutdownReady(isShutdownReady).setPauseStatus(
        pauseStatus).build();
  }
}
