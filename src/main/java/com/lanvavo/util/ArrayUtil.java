/*
 * Case-insensitive membership test over a string array; a null element throws
 * NullPointerException, while a null value never matches.
 */
package com.lanvavo.util;

public class ArrayUtil {

  public static boolean containsIgnoreCase(String[] array, String value) {
    for (String current : array) {
      if(current.equalsIgnoreCase(value)){
        return true;
      }
    }
    return false;
  }

}
