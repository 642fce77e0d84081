/*
 * Assembles a NewUserRequest protobuf for sign-up from credentials, OAuth data, referral and
 * locale details, and offers a shortcut that fills fixed test values. Required fields are always
 * set. Optional ones are set only when present, so an unset optional keeps its protobuf default.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.Util;

import java.util.HashMap;
import java.util.Map;

public class NewUserRequestHelper {

  public static CommonProtos.NewUserRequest createTestRequest(String email, boolean isReferral, String nodeName){
    // Uses terms accepted, provider "Google", no OAuth redirect and empty strings elsewhere. The
    // default UserID is not null, so create still sets it as the referrer.
    return create(email, "TEST_PASSWORD_PLACEHOLDER", "TEST_PASSWORD_PLACEHOLDER", true, isReferral, "", nodeName, new HashMap<>(), "Google", false, CommonProtos.UserID.getDefaultInstance(), "", "" , "", "", "", "");
  }


  public static CommonProtos.NewUserRequest create(
          String email,
          String password,
          String passwordConfirmation,
          boolean termsWasAccepted,
          boolean isReferral,
          String authenticationToken,
          String nodeName,
          Map<String, String> oauth2Data,
          String oauthProvider,
          boolean requireOauthRedirectUri,
          CommonProtos.UserID referrerUserId,
          String inviteId,
          String firebaseToken,
          String countryCode,
          String languageCode,
          String promotionID,
          String firebaseChatUid){
    CommonProtos.NewUserRequest.Builder builder = CommonProtos.NewUserRequest.newBuilder();
    builder.setUsername(email);
    builder.setPassword(password);
    builder.setPasswordConfirmation(passwordConfirmation);
    builder.setTermsWasAccepted(termsWasAccepted);
    // The isReferral flag is stored in the purposeIsRegistration field.
    builder.setPurposeIsRegistration(isReferral);
    builder.setAuthenticationToken(authenticationToken);
    builder.setNodeName(nodeName);
    // Each map entry becomes one key/value pair, added in the map's iteration order.
    if(!Util.isEmpty(oauth2Data)){
      for(Map.Entry<String, String> entry : oauth2Data.entrySet()){
        builder.addOauth2Data(KeyValueStringHelper.create(entry.getKey(), entry.getValue()));
      }
    }
    builder.setOauthProviderName(oauthProvider);
    builder.setRequireOauthRedirectUri(requireOauthRedirectUri);
    // A default-instance UserID passes this check and is written too.
    if (referrerUserId != null) {
      builder.setReferrerUserId(referrerUserId);
    }

    // Only null is skipped here, so an empty inviteId is still written, unlike the Util.isEmpty
    // checks below.
    if (inviteId != null) {
      builder.setInviteId(inviteId);
    }

    if (!Util.isEmpty(firebaseToken)) {
      builder.setFirebaseToken(firebaseToken);
    }

    if (!Util.isEmpty(countryCode)) {
      builder.setCountryCode(countryCode);
    }
    if (!Util.isEmpty(languageCode)) {
      builder.setLanguageCode(languageCode);
    }

    // A given promotion ID replaces the built-in one.
    builder.setPromotionId("multilaser");
    if (!Util.isEmpty(promotionID)) {
      builder.setPromotionId(promotionID);
    }


    if (!Util.isEmpty(firebaseChatUid)) {
      builder.setFirebaseChatUid(firebaseChatUid);
    }



    return builder.build();

  }
}
