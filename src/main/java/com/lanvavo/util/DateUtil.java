/*
 * Holds date formats and digit patterns for recognising date-like strings. It also returns the
 * current time, either as milliseconds or as an eight-digit year-month-day string.
 * currentDateString creates its own formatter on each call, so calls never share SimpleDateFormat
 * state, which is not thread-safe.
 */
package com.lanvavo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class DateUtil {

  // @formatter:off
  private static final SimpleDateFormat[] dateFormats = {
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT),
          new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT),
          new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT),
          new SimpleDateFormat("yyyyMMdd", Locale.ROOT),
          new SimpleDateFormat("yyyy MM dd", Locale.ROOT),
          new SimpleDateFormat("yyyyMMddHHmmss", Locale.US),
          new SimpleDateFormat("yyyyMMddHHmm", Locale.US),
          new SimpleDateFormat("yyyyMMdd", Locale.US),
          new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US),
          new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US),
          new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US),
          new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US),
          new SimpleDateFormat("yyyy_MM_dd", Locale.US)
  };
  // @formatter:on

  private static final Pattern[] datePatterns = {
          Pattern.compile("\\d{8,14}"),
          Pattern.compile("\\d{8}(_|-)\\d{4,6}"),
          Pattern.compile("\\d{4}(_|-)\\d{2}(_|-)\\d{2}")
  };

  /**
   * Same epoch milliseconds as System.currentTimeMillis, read through a new Date.
   */
  public static long currentTimeMillis() {
    return new Date().getTime();
  }

  public static String currentDateString() {
    // Locale.US fixes the digits; the date is taken in the JVM's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
    return sdf.format(new Date());
  }

}
