/*
 * Serializes a log message list into the data field and tags it with the None algorithm, so the
 * bytes are stored uncompressed.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class CompressedLogMessageDataHelper {
    public static CommonProtos.CompressedLogMessageData create(CommonProtos.LogMessageList logMessages) {
        return CommonProtos.CompressedLogMessageData.newBuilder().setData(logMessages.toByteString()).setCompressionAlgorithm(CommonProtos.CompressionAlgorithmSignature.None).build();
    }
}
