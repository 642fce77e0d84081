/*
 * Covers the util package's smaller helpers: base32 and URL-safe base64 against standard test
 * vectors, size formatting and file open-mode strings, time and range checks, and string splitting
 * and parsing. It also covers case-insensitive collections, the block-based
 * FastByteArrayOutputStream, and the memory tracker whose state sets that stream's block size.
 * Tests that change global state (the default locale, private static fields, split-test values)
 * restore it in finally blocks so that other tests see the defaults.
 */
package com.lanvavo.util;

import com.lanvavo.analytics.SplitTest;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.*;

public class UtilitiesTest {
    /**
     * Inputs for the standard vectors; each index lines up with the expected arrays in the vector
     * test.
     */
    private static final String[] RFC4648 = {"", "f", "fo", "foo", "foob", "fooba", "foobar"};

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void base32AndBase64KnownVectors() throws IOException {
        String[] base32 = {"", "MY", "MZXQ", "MZXW6", "MZXW6YQ", "MZXW6YTB", "MZXW6YTBOI"};
        // The padded list has one entry fewer, so the length check skips the padded comparison for
        // "foobar".
        String[] padded = {"", "MY======", "MZXQ====", "MZXW6===", "MZXW6YQ=", "MZXW6YTB"};
        String[] base64 = {"", "Zg", "Zm8", "Zm9v", "Zm9vYg", "Zm9vYmE", "Zm9vYmFy"};
        for (int i = 0; i < RFC4648.length; i++) {
            // Util's base32 output has no padding.
            assertEquals(base32[i], Util.encodeBase32(ascii(RFC4648[i])));
            if (i < padded.length) {
                assertEquals(padded[i], Base32.encode(ascii(RFC4648[i]), true));
            }
            assertEquals(base64[i], Util.encodeBase64(ascii(RFC4648[i])));
            assertArrayEquals(ascii(RFC4648[i]), Util.decodeBase64(base64[i]));
        }
        // The byte 0xff splits into the 5-bit groups 31 and 28, the last zero-filled, which encode
        // as '7' and '4'.
        assertEquals("74", Util.encodeBase32(new byte[]{(byte) 0xff}));
        byte[] urlSafe = {(byte) 0xfb, (byte) 0xff, 0x3e};
        // These bytes yield the 6-bit groups 62 and 63, which the URL-safe alphabet writes as '-'
        // and '_'; decoding must accept them back.
        assertEquals("-_8-", Util.encodeBase64(urlSafe));
        assertArrayEquals(urlSafe, Util.decodeBase64("-_8-"));
        try {
            // A character outside the alphabet makes decoding throw IOException.
            Util.decodeBase64("Zm9v!");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void sizesCaseAndOpenMode() {
        // 1536 is 1.5 × 1024, so units step by 1024 and show two decimals.
        assertEquals("1.50 KB", Util.formatSize(1536));
        // Values below 1024 stay in bytes but still get two decimals and a grouping comma.
        assertEquals("1,023.00 B", Util.formatSize(1023));
        // TB is the largest unit: 2^52 bytes is 4096 TB and goes no higher.
        assertEquals("4,096.00 TB", Util.formatSize(1L << 52));
        // Zero is printed as "0 MB" with no decimals.
        assertEquals("0 MB", Util.formatSize(0));
        // The unit comes from the second argument: 2097152 picks MB, and 524288 / 1048576 gives
        // 0.50.
        assertEquals("0.50 MB", Util.formatBytes(524288, 2097152));
        assertEquals("0 GB", Util.formatSizeInUnit(0, Util.Unit.GB));
        assertEquals("2,048.00 KB", Util.formatSizeInUnit(2097152, Util.Unit.KB));
        assertEquals(Util.Unit.MB, Util.unitForSize(5000000));
        String lower = "abc-1";
        // Input that is already lowercase comes back as the same instance.
        assertSame(lower, Util.toLowerCase(lower));
        assertEquals("abc-1", Util.toLowerCase("AbC-1"));
        assertEquals("ABC-1", Util.toUpperCase(lower));
        // An empty needle matches any string.
        assertTrue(Util.containsIgnoreCase("Hello", "LL") && Util.containsIgnoreCase("a", ""));
        // A null haystack, or a needle longer than the haystack, gives false rather than an
        // exception.
        assertFalse(Util.containsIgnoreCase(null, "a") || Util.containsIgnoreCase("ab", "abc"));
        // With no options the mode is read-only.
        assertEquals("r", Util.openMode());
        assertEquals("r", Util.openMode(StandardOpenOption.READ));
        // Write plus append without read gives "wa".
        assertEquals("wa", Util.openMode(StandardOpenOption.WRITE, StandardOpenOption.APPEND));
        // Once read is also requested, append is dropped and the mode is plain "rw".
        assertEquals("rw", Util.openMode(StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.APPEND));
        assertEquals("rw", Util.openMode(StandardOpenOption.WRITE));
        // Truncation adds a "t" after "rw".
        assertEquals("rwt", Util.openMode(StandardOpenOption.READ, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING));
    }

    @Test
    public void numbersAndChecks() {
        // 1.5 ms becomes 2, so the conversion rounds half up instead of truncating.
        assertEquals(2, Util.nanosToMillis(1500000));
        assertEquals(3000000, Util.millisToNanos(3));
        // A start time of -1 counts as already expired.
        assertTrue(Util.isExpired(-1, true, 5));
        assertFalse(Util.isExpired(System.nanoTime(), true, 600000));
        // Both bounds are inclusive.
        assertTrue(Util.isInRange(5, 1, 5));
        assertFalse(Util.isInRange(0, 1, 5));
        try {
            // Reversed bounds throw IllegalArgumentException.
            Util.isInRange(1, 5, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void stringRules() {
        String s = "abc";
        assertEquals("abc", StringUtil.removeChar("ab=c=", '='));
        // When there is nothing to remove, the same instance comes back.
        assertSame(s, StringUtil.removeChar(s, '='));
        assertEquals("abc", StringUtil.removeChars("a-b_c", '-', '_'));
        // Empty tokens between separators are kept and trailing ones dropped, as with
        // String.split.
        assertArrayEquals(new String[]{"a", "", "b"}, StringUtil.split("a,,b,,", ','));
        // Input made only of separators gives an empty array, while empty input gives one empty
        // token.
        assertArrayEquals(new String[0], StringUtil.split(",", ','));
        assertArrayEquals(new String[]{""}, StringUtil.split("", ','));
        // The limit caps the number of parts, and the last part keeps any remaining separators.
        assertArrayEquals(new String[]{"a", "b:c"}, StringUtil.splitWithLimit("a:b:c", ':', 2));
        // Below the limit, a trailing empty part is kept, unlike split.
        assertArrayEquals(new String[]{"a", ""}, StringUtil.splitWithLimit("a:", ':', 3));
        assertArrayEquals(new String[]{"a"}, StringUtil.splitWithLimit("a", ':', 3));
        try {
            // A limit of zero is not rejected up front; it fails with
            // ArrayIndexOutOfBoundsException.
            StringUtil.splitWithLimit("a", ':', 0);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertFalse(StringUtil.startsWithChar("", 'a') || StringUtil.endsWithChar(null, 'a'));
        // A null string never matches, not even an empty prefix.
        assertTrue(StringUtil.startsWithIgnoreCase("Hello", "hE") && !StringUtil.startsWithIgnoreCase(null, ""));
        assertEquals("HW", StringUtil.stripLowercase("HelloWorld"));
        // When every letter is lowercase, the result falls back to the first letter upper-cased.
        assertEquals("A", StringUtil.stripLowercase("abc"));
        assertEquals("1", StringUtil.stripLowercase("a1"));
        Locale old = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            assertEquals("title", StringUtil.toLowerRoot("TITLE"));
        } finally {
            Locale.setDefault(old);
        }
        // Codes match regardless of case.
        assertTrue(StringUtil.isEuCountryCode("de") && StringUtil.isEuCountryCode("GB") && StringUtil.isEuCountryCode("gr"));
        assertFalse(StringUtil.isEuCountryCode("us") || StringUtil.isEuCountryCode(" "));
        // The parsers return null instead of throwing on bad input.
        assertEquals(Integer.valueOf(12), StringParser.parseInteger("12"));
        assertNull(StringParser.parseInteger("1.5"));
        assertEquals(Boolean.TRUE, StringParser.parseBoolean("TRUE"));
        // Only true or false, in any case, count as booleans.
        assertNull(StringParser.parseBoolean("yes"));
        assertEquals(1000.0, StringParser.parseDouble("1e3"), 0);
        assertTrue(StringParser.parseDouble("NaN").isNaN());
        assertNull(StringParser.parseDouble("x"));
        assertTrue(DateUtil.currentDateString().matches("\\d{8}"));
    }

    @Test
    public void collectionsAndSets() {
        // A null array gives 0 and an empty one gives 1, while large arrays are capped at 1024.
        assertEquals(0, CollectionUtil.safeCapacity(null));
        assertEquals(1, CollectionUtil.safeCapacity(new Object[0]));
        assertEquals(1024, CollectionUtil.safeCapacity(new Object[5000]));
        assertEquals(Collections.emptyList(), CollectionUtil.asListOrEmpty());
        assertEquals(Arrays.asList("a", "b"), CollectionUtil.asListOrEmpty("a", "b"));
        assertTrue(ArrayUtil.containsIgnoreCase(new String[]{"a", "B"}, "b"));
        assertFalse(ArrayUtil.containsIgnoreCase(new String[]{"a"}, null));
        CaseInsensitiveSet set = new CaseInsensitiveSet();
        assertTrue(set.add("Foo"));
        // Keys are folded to lowercase, so an upper-case duplicate is refused.
        assertFalse(set.add("FOO"));
        assertTrue(set.addIgnoreCase("Bar"));
        // contains and remove take Object and answer false for null or non-strings.
        assertTrue(set.contains("fOO") && !set.contains(1) && !set.contains(null));
        assertTrue(set.remove("BAR"));
        assertFalse(set.remove(1));
        // The kept entry is stored lower-cased, so the set equals {"foo"}.
        assertEquals(Collections.singleton("foo"), set);
        try {
            set.add(1);
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void streams() throws Exception {
        // The small initial size forces the 100 bytes across several internal blocks.
        FastByteArrayOutputStream out = new FastByteArrayOutputStream(4);
        byte[] data = new byte[100];
        new Random(7).nextBytes(data);
        out.write(data, 0, 10);
        out.write(data, 10, 20);
        // Single-byte writes between bulk writes must land in order across block boundaries.
        for (int i = 30; i < 40; i++) {
            out.write(data[i]);
        }
        out.write(data, 40, 60);
        assertEquals(100, out.size());
        assertArrayEquals(data, out.toByteArray());
        assertArrayEquals(data, out.toByteArrayAndReset());
        FastByteArrayOutputStream closed = new FastByteArrayOutputStream(16);
        closed.close();
        // Offset and length are checked before the closed state, so a negative offset, a range
        // past the end and a negative length each throw IndexOutOfBoundsException even on a closed
        // stream.
        for (int[] bad : new int[][]{{-1, 1}, {0, 101}, {0, -1}}) {
            try {
                closed.write(data, bad[0], bad[1]);
                fail();
            } catch (IndexOutOfBoundsException expected) {
            }
        }
        try {
            // A valid range on a closed stream fails with a RuntimeException reading "Stream
            // closed".
            closed.write(data, 0, 1);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Stream closed", expected.getMessage());
        }
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5});
        assertArrayEquals(new byte[]{1, 2, 3}, StreamUtil.readFully(in, 3));
        // Asking for zero bytes returns an empty array without consuming input, so two bytes
        // remain.
        assertEquals(0, StreamUtil.readFully(in, 0).length);
        assertEquals(2, in.available());
        try {
            StreamUtil.readFully(in, 3);
            fail();
        } catch (EOFException expected) {
        }
        try {
            // A negative length is not checked and fails when the array is allocated.
            StreamUtil.readFully(in, -1);
            fail();
        } catch (NegativeArraySizeException expected) {
        }
    }

    @Test
    public void utilLightAndMemoryTracker() throws Exception {
        StringBuilder sb = new StringBuilder("x");
        // A null trace appends nothing.
        UtilLight.appendStackTrace(sb, null);
        UtilLight.appendStackTrace(sb, new StackTraceElement[]{new StackTraceElement("C", "m", "F.java", 3), new StackTraceElement("D", "n", null, -1)});
        // Each frame is followed by a space, and a frame with no file name reads "Unknown Source".
        assertEquals("x C.m(F.java:3) D.n(Unknown Source) ", sb.toString());
        assertEquals("1.1.0-SNAPSHOT", UtilLight.getVersion(UtilLight.class));
        assertEquals("4.13.2", UtilLight.getVersion(Test.class));

        // The private static GC timestamp and the per-instance block size are reached by
        // reflection, and the saved timestamp is put back in finally.
        Field last = OutOfMemoryTracker.class.getDeclaredField("lastGcNanos");
        last.setAccessible(true);
        Field block = FastByteArrayOutputStream.class.getDeclaredField("blockSize");
        block.setAccessible(true);
        long saved = last.getLong(null);
        try {
            // -1 means no GC is recorded, so no GC is due and, at the default threshold, memory is
            // not low.
            last.setLong(null, -1L);
            assertFalse(OutOfMemoryTracker.isGcDue());
            assertFalse(OutOfMemoryTracker.isLowOnMemory());
            // With the threshold at 1.0, the tracker reports low memory even without a GC; setting
            // null restores the default.
            SplitTest.LowOnMemoryThresholdPercent.setValue(1.0);
            assertTrue(OutOfMemoryTracker.isLowOnMemory());
            SplitTest.LowOnMemoryThresholdPercent.setValue(null);
            // With no recent GC, a requested size of 4 is raised to a 16-byte block.
            assertEquals(16, block.getInt(new FastByteArrayOutputStream(4)));
            OutOfMemoryTracker.recordGc();
            assertTrue(OutOfMemoryTracker.isGcDue() && OutOfMemoryTracker.isLowOnMemory());
            // Under memory pressure the block size is halved, so 16 becomes 8.
            assertEquals(8, block.getInt(new FastByteArrayOutputStream(4)));
            // A huge request is clamped to 10485760 and then halved the same way.
            assertEquals(10485760 / 2, block.getInt(new FastByteArrayOutputStream(Integer.MAX_VALUE)));
        } finally {
            last.setLong(null, saved);
            SplitTest.LowOnMemoryThresholdPercent.setValue(null);
        }
    }
}
