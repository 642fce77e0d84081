/*
 * Snapshot of one logging call, built by Logger.dispatchEntry and handed to the delegate.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;

class LogEntry {

  public final Level level;
  public final long timestamp;
  public final String message;
  public final Throwable throwable;
  public final Object[] arguments;

  LogEntry(Level level, long timestamp, String message, Throwable throwable, Object[] arguments) {
    this.level = level;
    this.timestamp = timestamp;
    this.message = message;
    this.throwable = throwable;
    // Removes the first argument equal to the throwable, which is already stored in its own field.
    this.arguments = LogUtil.removeThrowable(throwable, arguments);
  }
}
