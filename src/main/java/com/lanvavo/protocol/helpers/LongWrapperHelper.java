/*
 * Wraps a single long in a LongWrapper protobuf message for callers that need a message.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.LongWrapper;

public class LongWrapperHelper {

  public static LongWrapper create(long value) {
    LongWrapper.Builder builder = LongWrapper.newBuilder();
    builder.setValue(value);
    return builder.build();
  }

}
