/*
 * Helpers for sizing and wrapping arrays: capacities are clamped to the range 1 to 1024, and
 * varargs become a list, or an empty list when there are none.
 */
package com.lanvavo.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CollectionUtil {
  private static final int AS_LIST_OF_MAX_CAPACITY = 1024;

  public static int safeCapacity(Object[] array) {
    if (array == null) {
      return 0;
    }
    return clampCapacity(array.length);
  }

  @SafeVarargs
  public static <E> List<E> asListOrEmpty(E... array) {
    // Otherwise the result is a fixed-size view backed by the array, so writes through the list
    // change the array.
    if (Util.isEmpty(array)) {
      return Collections.emptyList();
    }
    return Arrays.asList(array);
  }

  public static int clampCapacity(int arrayLength) {
    // Example: 0 or a negative length gives 1, 5000 gives 1024, and 10 stays 10.
    if (arrayLength <= 0) {
      return 1;
    }
    if (arrayLength > AS_LIST_OF_MAX_CAPACITY) {
      return AS_LIST_OF_MAX_CAPACITY;
    }
    return arrayLength;
  }
}
