/*
 * Reads exactly length bytes into a new array; zero returns an empty array without touching the
 * stream, and Guava throws EOFException if the stream ends early.
 */
package com.lanvavo.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
  public static byte[] readFully(InputStream stream, int length) throws IOException {
    if (length < 0) {
      throw new NegativeArraySizeException("Length has to be >= 0, got " + length);
    }
    if (length == 0) {
      return new byte[0];
    }

    byte[] result = new byte[length];
    ByteStreams.readFully(stream, result);
    return result;
  }
}
