/*
 * Holds the minimum level that Logger checks through isLoggable, and declares the log hook that
 * subclasses implement to receive dispatched entries.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;

public abstract class AdaptiveLogger {

  private Level minLevel = Level.ERROR;

  Level currentLevel;

  boolean enabled = false;

  AdaptiveLogger(Level level) {
    setLevel(level);
  }

  public void setLevel(Level level) {
    this.minLevel = level;
    currentLevel = level;
  }

  public boolean isLoggable(Level level) {
    return minLevel.ordinal() <= level.ordinal();
  }

  public abstract void log(Level level, LogEntry entry);
}
