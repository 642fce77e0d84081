/*
 * Converts data block IDs to and from compact bytes and Base64 strings, and derives temp-dir file
 * paths for their encoded and decoded data. Two sentinel IDs exist: the default instance for small
 * files and a one-byte ID for large files, and isEmptyDataBlock is true for exactly these two.
 * fromCompactByteArray reverses toCompactByteArray, mapping empty input and any single byte back
 * to these sentinels.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.io.FileUtil;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.Util;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.file.Path;

public class DataBlockIDHelper {

    private static final CommonProtos.DataBlockID largeFilesDataBlockID = DataBlockIDHelper.createInternal(ByteString.copyFrom(new byte[]{Byte.MAX_VALUE}));
    private static final String ENCODED_DATA_BLOCK_PREFIX = "EncodedDataBlock-L-";
    private static final String DECODED_DATA_BLOCK_PREFIX = "DecodedDataBlock";
    /**
     * Cached on first use by getEncodedDataBlockPrefixPathString; a later change of the temp dir
     * is not picked up.
     */
    private static String encodedDataBlockPrefixPathString;

    /**
     * Encoded and decoded files use different prefixes, so one ID has two distinct paths; the
     * file-system-safe string lets the ID serve as part of a file name.
     */
    public static Path getEncodedDataBlockFile(CommonProtos.DataBlockID dataBlockID) {
        String dataBlockSafeString = ProtocolBuffersHelper.toFileSystemSafeString(dataBlockID);
        return FileUtil.getTempDir().resolve(ENCODED_DATA_BLOCK_PREFIX + dataBlockSafeString);
    }

    private static String getEncodedDataBlockPrefixPathString() {
        if (encodedDataBlockPrefixPathString == null) {
            encodedDataBlockPrefixPathString = FileUtil.getTempDir().resolve(ENCODED_DATA_BLOCK_PREFIX).toString();
        }
        return encodedDataBlockPrefixPathString;
    }

    public static boolean isEncodedDataBlockPath(Path path) {
        String pathString = path.toString();
        // A plain string prefix test: any temp-dir entry whose name starts with the encoded prefix
        // matches, whatever follows it.
        return pathString.startsWith(getEncodedDataBlockPrefixPathString());
    }

    public static Path getDecodedDataBlockFile(CommonProtos.DataBlockID dataBlockID) {
        String dataBlockSafeString = ProtocolBuffersHelper.toFileSystemSafeString(dataBlockID);
        return FileUtil.getTempDir().resolve(DECODED_DATA_BLOCK_PREFIX + dataBlockSafeString);
    }

    public static CommonProtos.DataBlockID fromCompactByteArray(byte[] bytes) {
        // Null or empty input, as Util.isEmpty judges it, gives the small-files sentinel.
        if (Util.isEmpty(bytes)) {
            return getSmallFilesDataBlockID();
        }
        // Any single byte, not only the large-files byte, maps to the large-files sentinel; for
        // example {5} returns it. Two or more bytes build a new ID from a copy.
        if (bytes.length == 1) {
            return getLargeFilesDataBlockID();
        }
        return createInternal(ByteString.copyFrom(bytes));
    }

    public static CommonProtos.DataBlockID getSmallFilesDataBlockID() {
        return CommonProtos.DataBlockID.getDefaultInstance();
    }

    public static CommonProtos.DataBlockID getLargeFilesDataBlockID() {
        return largeFilesDataBlockID;
    }

    private static CommonProtos.DataBlockID createInternal(ByteString dataBlockID) {
        return CommonProtos.DataBlockID.newBuilder().setId(dataBlockID).build();
    }

    public static boolean isSmallFile(CommonProtos.DataBlockID dataBlockID) {
        // Compared by value with equals, so a freshly parsed default ID also matches.
        return dataBlockID.equals(DataBlockIDHelper.getSmallFilesDataBlockID());
    }

    public static boolean isLargeFile(CommonProtos.DataBlockID dataBlockID) {
        return dataBlockID.equals(DataBlockIDHelper.getLargeFilesDataBlockID());
    }

    public static boolean isNonEmptyDataBlock(CommonProtos.DataBlockID dataBlockID) {
        return !isEmptyDataBlock(dataBlockID);
    }

    public static boolean isEmptyDataBlock(CommonProtos.DataBlockID dataBlockID) {
        return isSmallFile(dataBlockID) || isLargeFile(dataBlockID);
    }

    /**
     * The blob storage key is the Base64 compact string, and fromCompactString turns it back into
     * an ID.
     */
    public static String getBlobStorageKeyString(CommonProtos.DataBlockID dataBlockID) {
        return DataBlockIDHelper.toCompactString(dataBlockID);
    }

    public static String toCompactString(CommonProtos.DataBlockID dataBlockID) {
        return Util.encodeBase64(DataBlockIDHelper.toCompactByteArray(dataBlockID));
    }

    private static byte[] toCompactByteArray(CommonProtos.DataBlockID dataBlockID) {
        return dataBlockID.getId().toByteArray();
    }

    static CommonProtos.DataBlockID fromCompactString(String encodedStorageKey) throws IOException {
        return fromCompactByteArray(Util.decodeBase64(encodedStorageKey));
    }
}
