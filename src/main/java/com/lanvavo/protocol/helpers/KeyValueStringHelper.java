/*
 * Builds a KeyValueString pair; generated protobuf setters throw when the key or value is null.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.KeyValueString;

public class KeyValueStringHelper {
  public static KeyValueString create(String key, String value) {
    KeyValueString.Builder keyValue = KeyValueString.newBuilder();
    keyValue.setKey(key);
    keyValue.setValue(value);
    return keyValue.build();
  }
}
