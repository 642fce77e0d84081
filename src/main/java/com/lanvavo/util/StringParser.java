/*
 * Parses strings into boxed numbers or booleans, returning null instead of throwing on invalid
 * text. Only "true" or "false", in any case, yield a Boolean. Integer.valueOf and Long.valueOf
 * throw NumberFormatException for null input, so null returns null.
 */
package com.lanvavo.util;

public class StringParser {
  public static Integer parseInteger(String str) {
    Integer value = null;
    try {
      value = Integer.valueOf(str);
    } catch (NumberFormatException ignored) {
    }
    return value;
  }

  public static Long parseLong(String str) {
    Long value = null;
    try {
      value = Long.valueOf(str);
    } catch (NumberFormatException ignored) {
    }
    return value;
  }

  public static Boolean parseBoolean(String str) {
    Boolean value = null;
    if ("true".equalsIgnoreCase(str) || "false".equalsIgnoreCase(str)) {
      value = Boolean.valueOf(str);
    }
    return value;
  }

  public static Double parseDouble(String str) {
    Double value = null;
    try {
      // Double.valueOf accepts surrounding whitespace and forms like "NaN" or "1e3", and throws
      // NullPointerException for null, which this catch does not handle.
      value = Double.valueOf(str);
    } catch (NumberFormatException ignored) {
    }
    return value;
  }
}
