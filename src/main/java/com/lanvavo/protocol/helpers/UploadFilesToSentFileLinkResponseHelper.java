/*
 * Builds upload-to-sent-file-link responses, with two shortcuts that pair the success flag with a
 * matching status: true with OK, and false with UnexpectedError.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class UploadFilesToSentFileLinkResponseHelper {
  public static ClientAPIProtos.UploadFileToSentFileLinkResponse createSuccessful() {
    return create(true, ClientAPIProtos.UploadFileToSentFileLinkResponse.Status.OK);
  }

  public static ClientAPIProtos.UploadFileToSentFileLinkResponse createUnsuccessful() {
    return create(false, ClientAPIProtos.UploadFileToSentFileLinkResponse.Status.UnexpectedError);
  }

  /**
   * The general form sets both fields as given and does not check that the flag and the status
   * agree.
   */
  public static ClientAPIProtos.UploadFileToSentFileLinkResponse create(boolean success,
                                                                        ClientAPIProtos.UploadFileToSentFileLinkResponse.Status status) {
    return ClientAPIProtos.UploadFileToSentFileLinkResponse.newBuilder().setSuccess(success).setStatus(status).build();
  }
}
