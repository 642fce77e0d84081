/*
 * Wraps a plain info string in the FeedContentString payload message used by FeedContentHelper.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.FeedContentString;

public class FeedContentStringHelper {

  public static FeedContentString create(String infoString) {
    return FeedContentString.newBuilder()
        .setInfoString(infoString)
        .build();
  }
}
