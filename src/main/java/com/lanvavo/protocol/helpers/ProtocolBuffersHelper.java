/*
 * Converts between protobuf data and raw bytes, text and files. It covers fixed-width integer
 * encoding, Base32 and Base64 strings, default-instance checks, and writing a message to disk with
 * its parent directory created on demand. The methods are static and independent; the fixed32
 * writer and reader form a pair, as do the Base64 encoder and decoder.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.io.FileUtil;
import com.lanvavo.util.FastByteArrayOutputStream;
import com.lanvavo.util.StreamUtil;
import com.lanvavo.util.Util;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

public class ProtocolBuffersHelper {

  /**
   * writeFixed64NoTag emits exactly 8 little-endian bytes with no field tag, so the 8-byte buffer
   * fits; toLong reads this layout back.
   */
  public static byte[] toByteArray(long value) {
    FastByteArrayOutputStream bos = new FastByteArrayOutputStream(8);
    CodedOutputStream stream = CodedOutputStream.newInstance(bos);
    try {
      stream.writeFixed64NoTag(value);
      stream.flush();
    } catch (IOException e) {
      throw new RuntimeException("Unable to serialize long", e);
    }
    return bos.toByteArray();
  }

  /**
   * Writes 4 little-endian bytes, read back by readFixedIntFromStream. flush pushes them into the
   * stream, which is left open.
   */
  public static void writeFixedIntToStream(int value, OutputStream outputStream){
    CodedOutputStream stream = CodedOutputStream.newInstance(outputStream);
    try {
      stream.writeFixed32NoTag(value);
      stream.flush();
    } catch (IOException e) {
      throw new RuntimeException("Unable to serialize long", e);
    }
  }

  public static int readFixedIntFromStream(InputStream inputStream) throws IOException{
    byte[] bytes = StreamUtil.readFully(inputStream, Integer.BYTES);
    return CodedInputStream.newInstance(new ByteArrayInputStream(bytes)).readFixed32();
  }

  /**
   * A message equal to its type's default instance, with no field set, is treated like null.
   */
  public static boolean isNullOrDefault(MessageLite message) {
    if (message == null) {
      return true;
    } else if (message.equals(message.getDefaultInstanceForType())) {
      return true;
    }

    return false;
  }

  public static boolean isNullOrEmpty(ByteString byteString) {
    return byteString == null || byteString.size() == 0;
  }

  public static String toFileSystemSafeString(MessageLite message) {
    return toFileSystemSafeString(message.toByteArray());
  }

  public static String toFileSystemSafeString(byte[] bytes) {
    return Util.encodeBase32(bytes);
  }

  /**
   * Reads the first 8 bytes as little-endian; with fewer bytes the parser throws an IOException.
   */
  static long toLong(byte[] uuidBytes) throws IOException {
    return CodedInputStream.newInstance(uuidBytes).readFixed64();
  }

  public static void writeMessageToDiskFast(Path path, MessageLite message) throws IOException {
    try (OutputStream fileOutputStream = FileUtil.openOutputStream(path)) {
      // The buffer is sized to the message but capped at 131072 bytes, so small messages avoid a
      // large buffer.
      CodedOutputStream stream = CodedOutputStream.newInstance(fileOutputStream, Math.min(131072, message.getSerializedSize()));
      message.writeTo(stream);
      stream.flush();
    } catch (FileNotFoundException e) {
      // Create the missing parent directory and retry; with the directory there, the error stands
      Path directory = path.getParent();
      if (directory != null && !FileUtil.existsOnDisk(directory)) {
        FileUtil.createDirectories(directory);
        // A second failure ends the recursion because the parent now exists.
        writeMessageToDiskFast(path, message);
      } else {
        throw e;
      }
    }
  }

  public static String toBase64String(MessageLite message) {
    return Util.encodeBase64(message.toByteArray());
  }


  /**
   * Reverses toBase64String; parse failures surface as an IOException from the parser.
   */
  public static <M extends MessageLite> M fromBase64String(String s, Parser<M> parser) throws IOException {
    return parser.parseFrom(Util.decodeBase64(s));
  }

  public static String toBase64String(ByteString byteString) {
    return Util.encodeBase64(byteString.toByteArray());
  }

}
