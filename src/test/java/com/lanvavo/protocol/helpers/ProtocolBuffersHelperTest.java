/*
 * Exercises ProtocolBuffersHelper's fixed-width number codecs, its unpadded base64 and base32
 * forms of messages and byte strings, its null/default checks and its message-to-file writer.
 * Messages come from FilePathHelper.create and are compared by value after each round trip. The
 * disk test writes into a JUnit temporary folder that is removed after each test.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.FilePath;
import com.google.protobuf.ByteString;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.*;

public class ProtocolBuffersHelperTest {
    /**
     * Each test gets a fresh directory, so the nested path in the disk test never exists
     * beforehand.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fixedNumbersRoundTrip() throws IOException {
        byte[] bytes = ProtocolBuffersHelper.toByteArray(0x0102030405060708L);
        // Bytes come out least significant first: 0x0102030405060708 becomes 8, 7, ..., 1.
        assertArrayEquals(new byte[]{8, 7, 6, 5, 4, 3, 2, 1}, bytes);
        assertEquals(0x0102030405060708L, ProtocolBuffersHelper.toLong(bytes));
        // toLong rebuilds all 64 bits, so a negative value such as -2 survives the round trip.
        assertEquals(-2L, ProtocolBuffersHelper.toLong(ProtocolBuffersHelper.toByteArray(-2L)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtocolBuffersHelper.writeFixedIntToStream(-5, out);
        ProtocolBuffersHelper.writeFixedIntToStream(123456, out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        // Reads consume the stream in order, so two values written back to back come back in the
        // same order.
        assertEquals(-5, ProtocolBuffersHelper.readFixedIntFromStream(in));
        assertEquals(123456, ProtocolBuffersHelper.readFixedIntFromStream(in));
        try {
            // A three-byte stream is too short for one fixed int, and the short read must raise
            // EOFException rather than return a partial value.
            ProtocolBuffersHelper.readFixedIntFromStream(new ByteArrayInputStream(new byte[3]));
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void base64AndDefaults() throws IOException {
        FilePath path = FilePathHelper.create("/a/b.jpg");
        String s = ProtocolBuffersHelper.toBase64String(path);
        assertFalse(s.contains("="));
        assertEquals(path, ProtocolBuffersHelper.fromBase64String(s, FilePath.parser()));
        // An empty string parses to the default instance instead of failing.
        assertEquals(FilePath.getDefaultInstance(), ProtocolBuffersHelper.fromBase64String("", FilePath.parser()));
        // The alphabet is URL-safe: 0xff 0xef splits into the 6-bit groups 63, 62 and 60, which
        // encode as '_', '-' and '8'.
        assertEquals("_-8", ProtocolBuffersHelper.toBase64String(ByteString.copyFrom(new byte[]{(byte) 0xff, (byte) 0xef})));
        try {
            // Input that cannot become a FilePath must surface as a checked IOException.
            ProtocolBuffersHelper.fromBase64String("_w", FilePath.parser());
            fail();
        } catch (IOException expected) {
        }
        assertEquals("MZXW6", ProtocolBuffersHelper.toFileSystemSafeString("foo".getBytes()));
        assertTrue(ProtocolBuffersHelper.isNullOrDefault(null));
        assertTrue(ProtocolBuffersHelper.isNullOrDefault(FilePath.newBuilder().build()));
        // Explicitly setting an empty path is not the default, so the check sees the field as set
        // even though its value is empty.
        assertFalse(ProtocolBuffersHelper.isNullOrDefault(FilePath.newBuilder().setPath("").build()));
        assertTrue(ProtocolBuffersHelper.isNullOrEmpty(ByteString.EMPTY));
        assertFalse(ProtocolBuffersHelper.isNullOrEmpty(ByteString.copyFromUtf8("x")));
    }

    @Test
    public void writeMessageToDiskFastCreatesDirectory() throws IOException {
        Path file = tmp.getRoot().toPath().resolve("x/y/m.bin");
        FilePath message = FilePathHelper.create("/some/long/path.txt");
        ProtocolBuffersHelper.writeMessageToDiskFast(file, message);
        // The second, shorter message replaces the file wholly; the file parsing as exactly /b
        // shows that no bytes of the longer first message remain.
        ProtocolBuffersHelper.writeMessageToDiskFast(file, FilePathHelper.create("/b"));
        assertEquals(FilePathHelper.create("/b"), FilePath.parseFrom(Files.readAllBytes(file)));
        // A target that is a directory fails with FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> ProtocolBuffersHelper.writeMessageToDiskFast(file.getParent(), message));
    }
}
