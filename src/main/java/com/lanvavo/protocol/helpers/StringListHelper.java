/*
 * Builds StringList messages from either a first string plus optional extras or a whole
 * collection, keeping the given order.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

import java.util.Collection;

public class StringListHelper {

  /**
   * The first string is always added, and a null or empty varargs array adds nothing more, so
   * create("a") yields a list of one.
   */
  public static CommonProtos.StringList create(String firstString, String... otherStrings) {
    CommonProtos.StringList.Builder result = CommonProtos.StringList.newBuilder().addStrings(firstString);
    if (otherStrings != null && otherStrings.length > 0) {
      for (String string : otherStrings) {
        result.addStrings(string);
      }
    }
    return result.build();
  }

  public static CommonProtos.StringList create(Collection<String> strings) {
    CommonProtos.StringList.Builder result = CommonProtos.StringList.newBuilder().addAllStrings(strings);
    return result.build();
  }
}
