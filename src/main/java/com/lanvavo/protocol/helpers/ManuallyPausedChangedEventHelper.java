/*
 * Builds the protobuf event that reports whether manual pausing is now on or off.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class ManuallyPausedChangedEventHelper {

  public static ClientAPIProtos.ManuallyPausedChangedEvent create(boolean isPaused) {
    return ClientAPIProtos.ManuallyPausedChangedEvent.newBuilder().setIsPaused(isPaused).build();
  }
}
