/*
 * Classifies every exception as transient, returning true whatever its type or content.
 */
package com.lanvavo.retry;

public class DefaultTransientErrorDetector implements ITransientErrorDetector {

  @Override
  public boolean isTransientError(Exception e) {
    return true;
  }

}
