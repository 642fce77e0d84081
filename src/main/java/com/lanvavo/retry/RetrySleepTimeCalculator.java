/*
 * Computes the wait before a retry: the base sleep grown by a factor of 1.3 per retry, scaled by a
 * random jitter drawn with bounds 0.8 and 1.2, and capped at the maximum given to the constructor.
 */
package com.lanvavo.retry;

import com.lanvavo.util.Util;

import java.util.Random;

public class RetrySleepTimeCalculator {

  private final Random random = new Random();
  private final long maxSleep;
  private boolean exponential = true;
  /**
   * Starts at 0, so until setBaseSleep is called every computed sleep is 0.
   */
  private long baseSleep;

  public RetrySleepTimeCalculator(long maxSleep) {
    this.maxSleep = maxSleep;
  }

  public void setBaseSleep(long baseSleep) {
    this.baseSleep = baseSleep;
  }

  public long computeSleepTime(long retry) {
    if (!exponential) {
      return baseSleep;
    }
    // Example: base 1000 ms, retry 2 and jitter 1.0 give 1000 × 1.3² = 1690 ms, which is then
    // capped by maxSleep.
    double additionalSleepFactor = Util.randomInRange(random, 0.8, 1.2);
    // Exponential backoff
    return Math.min(maxSleep, (long) (additionalSleepFactor * baseSleep * Math.pow(1.3, retry)));
  }

}
