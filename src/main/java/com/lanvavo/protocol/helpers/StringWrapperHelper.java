/*
 * Wraps a single string into a StringWrapper message by setting its value field.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class StringWrapperHelper {

  public static CommonProtos.StringWrapper create(String val) {
    CommonProtos.StringWrapper.Builder result = CommonProtos.StringWrapper.newBuilder();
    result.setValue(val);
    return result.build();
  }
}
