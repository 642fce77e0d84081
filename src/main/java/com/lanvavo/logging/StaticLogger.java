/*
 * AdaptiveLogger whose log discards entries, leaving only level filtering.
 */
package com.lanvavo.logging;

import org.pmw.tinylog.Level;

public class StaticLogger extends AdaptiveLogger {
  StaticLogger(Level level) {
    super(level);
  }

  @Override
  public void log(Level level, LogEntry entry) {}
}
