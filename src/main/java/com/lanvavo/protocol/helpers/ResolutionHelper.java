/*
 * Wraps a width and height pair into a Resolution message, setting both fields from the arguments
 * as given.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class ResolutionHelper {

  public static ClientAPIProtos.Resolution create(long width, long height) {
    ClientAPIProtos.Resolution.Builder result = ClientAPIProtos.Resolution.newBuilder();
    result.setWidth(width);
    result.setHeight(height);
    return result.build();
  }
}
