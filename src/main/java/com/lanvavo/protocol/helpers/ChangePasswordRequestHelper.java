/*
 * Builds a password-change request from a link identifier and the already hashed new password.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class ChangePasswordRequestHelper {
    public static CommonProtos.ChangePasswordRequest create(String linkIdentifier, String newPasswordHash) {
        return CommonProtos.ChangePasswordRequest.newBuilder().setLinkIdentifier(linkIdentifier).setNewPassword(newPasswordHash).build();
    }
}
