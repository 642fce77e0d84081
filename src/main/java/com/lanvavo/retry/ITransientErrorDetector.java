/*
 * Decides for each exception whether a failed task may be retried; a false answer makes the
 * retryer rethrow at once.
 */
package com.lanvavo.retry;

public interface ITransientErrorDetector {

  boolean isTransientError(Exception e);

}
