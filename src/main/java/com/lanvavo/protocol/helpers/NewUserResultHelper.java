/*
 * Builds NewUserResult messages from a result code and error text, and decides which codes mean
 * success.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class NewUserResultHelper {

  /**
   * A failure without a specific code is reported as GeneralError.
   */
  public static CommonProtos.NewUserResult createUnsuccessful(String defaultErrorMessage) {
    return create(CommonProtos.NewUserResultCode.GeneralError, defaultErrorMessage);
  }

  public static CommonProtos.NewUserResult create(CommonProtos.NewUserResultCode newUserResultCode) {
    // Uses an empty error message.
    return create(newUserResultCode, "");
  }

  public static CommonProtos.NewUserResult create(CommonProtos.NewUserResultCode newUserResultCode, String defaultErrorMessage) {
    return CommonProtos.NewUserResult.newBuilder().setCode(newUserResultCode).setDefaultErrorMessage(defaultErrorMessage).build();
  }

  /**
   * Successful and SuccessfulExist count as success; every other code does not.
   */
  public static boolean isSuccessful(CommonProtos.NewUserResultCode newUserResultCode) {
    return newUserResultCode == CommonProtos.NewUserResultCode.Successful
        || newUserResultCode == CommonProtos.NewUserResultCode.SuccessfulExist;
  }
}
