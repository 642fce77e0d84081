/*
 * Static helpers with no instance state: Base32 and Base64 encoding, where Base64 text loses its
 * '=' padding on encode and gets it back on decode; case conversion that returns the input
 * instance when nothing changes; byte sizes shown in 1024-based units; timing and sleep helpers
 * built on System.nanoTime; empty and blank checks; clamps; and turning NIO open options into a
 * mode string. Size formatting runs formatBytes, then formatSizeWith, then unitIndex and unitName
 * to pick the unit, then formatValue to divide and print. formatValue shares one DecimalFormat
 * across threads by locking on it.
 */
package com.lanvavo.util;

import com.lanvavo.analytics.SplitTest;
import com.lanvavo.logging.Logger;

import java.io.IOException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import net.iharder.Base64;

public class Util {

    /**
     * Two fixed decimals with grouping, so 1536 bytes at unit index 1 prints as "1.50".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    private static final String[] bitUnits = new String[]{"bit", "Kbit", "Mbit", "Gbit", "Tbit"};
    /**
     * Indexed by unit index, where index i means 1024^i bytes. The names match the Unit constants,
     * and unitForSize and indexOfUnit depend on that.
     */
    private static final String[] byteUnits = new String[]{"B", "KB", "MB", "GB", "TB"};


    public static String encodeBase32(byte[] bytes) {
        return Base32.encode(bytes, false);
    }

    public static String encodeBase64(byte[] bytes) {
        try {
            // Base64 output has its '=' padding removed here, and decodeBase64 adds it back.
            return StringUtil.removeChar(Base64.encodeBytes(bytes, 16), '=');
        } catch (IOException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Lower-cases the string, returning the same instance if nothing needs to change.
     */
    public static String toLowerCase(String str) {
        // Scans backward to find the last char that lower-casing would change; pos ends there, or
        // at -1 if there is none. Chars after pos already match, so only indexes 0..pos are
        // converted. For "ABc", pos stops at 1, so 'B' and then 'A' are lowered, giving "abc".
        int length = str.length();
        int pos = length - 1;
        while (true) {
            if (pos < 0) {
                pos = -1;
                break;
            }
            char current = str.charAt(pos);
            if (Character.toLowerCase(current) != current) {
                break;
            }
            pos--;
        }
        // No char changes, so the caller gets the same instance with no copy.
        if (pos == -1) {
            return str;
        }
        char[] chars = new char[length];
        str.getChars(0, length, chars, 0);
        for (; pos >= 0; pos--) {
            chars[pos] = Character.toLowerCase(chars[pos]);
        }
        return new String(chars, 0, length);
    }

    /**
     * Upper-cases the string, returning the same instance if nothing needs to change.
     */
    public static String toUpperCase(String str) {
        // Same backward scan as toLowerCase, using Character.toUpperCase, so each char is mapped
        // alone and the length never changes.
        int length = str.length();
        int pos = length - 1;
        while (true) {
            if (pos < 0) {
                pos = -1;
                break;
            }
            char current = str.charAt(pos);
            if (Character.toUpperCase(current) != current) {
                break;
            }
            pos--;
        }
        if (pos == -1) {
            return str;
        }
        char[] chars = new char[length];
        str.getChars(0, length, chars, 0);
        for (; pos >= 0; pos--) {
            chars[pos] = Character.toUpperCase(chars[pos]);
        }
        return new String(chars, 0, length);
    }

    /**
     * Tries each start offset with a case-blind region match. An empty searchStr matches any
     * non-null str. If searchStr is longer, lastStart is negative and the result is false. For
     * "Hello" and "LL", lastStart is 3 and the match is found at offset 2.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        int length = searchStr.length();
        int lastStart = str.length() - length;
        for (int start = 0; start <= lastStart; start++) {
            if (str.regionMatches(true, start, searchStr, 0, length)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] decodeBase64(String str) throws IOException {
        // Pads with '=' up to a multiple of 4, so a 6-char input gets two '=' and becomes 8 chars
        // long.
        return Base64.decode(padRight(str, roundUpToMultiple(str.length(), 4), '='), 16);
    }

    /**
     * The value is always shown in the chosen unit. For 3145728 bytes in MB the index is 2 and
     * 3145728/1024^2 gives "3.00 MB". A size of zero or less gives "0 MB" with no decimals.
     */
    public static String formatSizeInUnit(long sizeBytes, Unit preferredUnit) {
        int base = 1024;
        int unitIndex = indexOfUnit(preferredUnit);
        if (sizeBytes <= 0 || unitIndex == -1) {
            return "0 " + preferredUnit.name();
        }
        return formatValue(sizeBytes, base, unitIndex, preferredUnit.name());
    }

    public static Unit unitForSize(long bytes) {
        try {
            // A maxUnitIndex of 2 only matters for zero bytes, which map to MB. For 5000000 bytes,
            // log base 1024 is about 2.22, which truncates to 2 (MB).
            int unitIndex = unitIndex(bytes, 1024, 2, byteUnits.length);
            String unitName = unitName(unitIndex, byteUnits);
            return Unit.valueOf(unitName);
        } catch (Throwable t) {
            Logger.error("Error calculating unit from size ", t);
            return Unit.MB;
        }
    }

    public static String formatSize(long bytes) {
        return formatBytes(bytes, bytes);
    }

    /**
     * number is the value printed, while size picks the unit, so several values can share a unit
     * chosen from one total. For number 512 and size 2048 the unit is KB and the result is "0.50
     * KB".
     */
    public static String formatBytes(long number, long size) {
        int base = 1024;
        int maxUnitIndex = 2;
        String[] unitNames = byteUnits;
        return formatSizeWith(number, size, base, maxUnitIndex, unitNames);
    }

    private static String formatSizeWith(long number, long size, int base, int maxUnitIndex, String[] unitNames) {
        int unitIndex = unitIndex(size, base, maxUnitIndex, unitNames.length);
        String unitName = unitName(unitIndex, unitNames);
        if (number <= 0) {
            return "0 " + unitName;
        }
        return formatValue(number, base, unitIndex, unitName);
    }

    private static String formatValue(long number, int base, int unitIndex, String unitName) {
        double value = number / Math.pow(base, unitIndex);
        // DecimalFormat is not thread-safe, so calls share it one at a time.
        synchronized (decimalFormat) {
            return decimalFormat.format(value) + " " + unitName;
        }
    }

    /**
     * Truncated log base `base` of size, capped at the last unit, so 1023 gives 0, 1024 gives 1,
     * and anything above 1024^5 stays at TB. Zero is handled first because log10(0) is negative
     * infinity.
     */
    private static int unitIndex(long size, int base, int maxUnitIndex, int availableUnitsSize) {
        if (size == 0) {
            return maxUnitIndex;
        }
        int unitIndex = (int) (Math.log10(size) / Math.log10(base));
        if (unitIndex >= availableUnitsSize) {
            unitIndex = availableUnitsSize - 1;
        }
        return unitIndex;
    }

    /**
     * Linear search of the unit names; returns -1 when there is no match.
     */
    private static int indexOfUnit(Unit preferredUnit) {
        int result = -1;
        for (int i = 0; i < byteUnits.length; i++) {
            if ((byteUnits[i]).equals(preferredUnit.name())) {
                result = i;
                break;
            }
        }
        return result;
    }

    private static String unitName(int unitIndex, String[] units) {
        return units[unitIndex];
    }


    private static String padRight(String s, int n, char c) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static long nanosToMillis(long nanos) {
        // Rounds half up, so 1499999 ns gives 1 ms and 1500000 ns gives 2 ms.
        return Math.round(nanos * 0.000001D);
    }

    public static long millisToNanos(long millis) {
        return 1000000L * millis;
    }

    private static int roundUpToMultiple(int numToRound, int multiple) {
        // Rounds up to the next multiple: 6 with 4 gives 8, and 8 stays 8.
        int remainder = numToRound % multiple;
        return numToRound + (remainder == 0 ? 0 : multiple - remainder);
    }

    /**
     * True for null, for empty, and for strings made only of chars that Character.isWhitespace
     * accepts.
     */
    public static boolean isBlank(String string) {
        if (string == null) {
            return true;
        }
        int l = string.length();
        for (int i = 0; i < l; i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmptyPath(Path path) {
        return path == null || path.toString().equals("");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.size() == 0;
    }

    public static <K, V> boolean isEmpty(Map<K, V> map) {
        return map == null || map.size() == 0;
    }

    public static int getThreadPoolSize() {
        return (Integer) SplitTest.OneTimThreadPoolExecutorDefaultThreadSize.getValueOrMiddleDefault();
    }

    private static volatile boolean initialized = false;

    public static double randomInRange(Random random, double min, double max) {
        // nextDouble is in [0, 1), so the result lies in [min, max).
        double range = max - min;
        return min + (range * random.nextDouble());
    }

    public static boolean isWithin(double a, double b, double epsilon) {
        return Math.abs(a - b) <= epsilon;
    }

    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt status when it throws. The cause is wrapped and
            // rethrown unchecked.
            throw new RuntimeException("Caught InterruptedException while sleeping.", e);
        }
    }

    /**
     * nanos is a start reading taken earlier from System.nanoTime.
     */
    public static long elapsedMillis(long nanos) {
        return nanosToMillis(System.nanoTime() - nanos);
    }


    public static boolean isExpired(long startTimeNs, boolean expired, long millis) {
        // A negative start time skips the clock and returns the caller's expired flag as is.
        // Otherwise the elapsed time must be strictly greater than millis.
        if (startTimeNs < 0) {
            return expired;
        }
        return elapsedMillis(startTimeNs) > millis;
    }

    public static boolean isEmpty(Object[] arr) {
        return arr == null || arr.length == 0;
    }

    public static boolean isInRange(int value, int min, int max) {
        // Both bounds are inclusive, so 5 is in [1, 5]. An inverted range throws instead of
        // returning false.
        if (min > max) {
            throw new IllegalArgumentException("Incomplete range, min > max");
        }
        if (value < min) {
            return false;
        }
        return value <= max;
    }

    public enum Unit {
        B,
        KB,
        MB,
        GB,
        TB
    }

    private static final AtomicLong counter = new AtomicLong();
    private static final NumberFormat percentFormat = NumberFormat.getPercentInstance();

    static {
        // Always two fraction digits, so 0.1234 formats as 12.34% in an English default locale.
        percentFormat.setMaximumFractionDigits(2);
        percentFormat.setMinimumFractionDigits(2);
    }

    private static final Object lock = new Object();

    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    public static String openMode(OpenOption... options) {
        // Checks run in order and the first match wins. Null or empty options give "r", WRITE with
        // APPEND but no READ gives "wa", and WRITE alone gives "rw". READ and WRITE give "rwt" with
        // TRUNCATE_EXISTING and "rw" without it.
        if (options != null && options.length > 0) {
            if (containsOption(options, StandardOpenOption.READ) && containsOption(options, StandardOpenOption.WRITE) && containsOption(options, StandardOpenOption.TRUNCATE_EXISTING)) {
                return "rwt";
            } else if (containsOption(options, StandardOpenOption.READ) && containsOption(options, StandardOpenOption.WRITE)) {
                return "rw";
            } else if (containsOption(options, StandardOpenOption.WRITE) && containsOption(options, StandardOpenOption.APPEND)) {
                return "wa";
            } else if (containsOption(options, StandardOpenOption.WRITE)) {
                return "rw";
            }

        }
        return "r";
    }

    public static boolean containsOption(OpenOption[] options, StandardOpenOption toFind) {
        // options must not be null; openMode checks this before it calls.
        for (OpenOption standardOpenOption : options) {
            if (standardOpenOption.equals(toFind)) {
                return true;
            }
        }
        return false;
    }

    private static final SecureRandom secureRandom = new SecureRandom();
    private static final Random random = new Random();


    public static double clampDouble(double value, double min, double max) {
        // NaN fails both comparisons and is returned unchanged.
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static int clampInt(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
