/*
 * Builds user notification events and decides where an event is shown from its display method.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class UserNotificationEventHelper {
  /**
   * Every field is set from the arguments; nothing is filled in by default.
   */
  public static CommonProtos.UserNotificationEvent create(String title, String message, String url, CommonProtos.DisplayMethod displayMethod,
                                                          boolean requireAuth, CommonProtos.NotificationType notificationType) {
    CommonProtos.UserNotificationEvent.Builder result = CommonProtos.UserNotificationEvent.newBuilder();
    result.setTitle(title);
    result.setMessage(message);
    result.setUrl(url);
    result.setDisplayMethod(displayMethod);
    result.setRequireAuth(requireAuth);
    result.setNotificationType(notificationType);
    return result.build();
  }

  /**
   * All counts as a balloon display as well as a top bar one, so an All event passes both this
   * check and isTopBarEvent.
   */
  public static boolean isBalloonEvent(CommonProtos.UserNotificationEvent userNotificationEvent) {
    CommonProtos.DisplayMethod displayMethod = userNotificationEvent.getDisplayMethod();
    return displayMethod == CommonProtos.DisplayMethod.Balloon || displayMethod == CommonProtos.DisplayMethod.All;
  }

  public static boolean isTopBarEvent(CommonProtos.UserNotificationEvent userNotificationEvent) {
    CommonProtos.DisplayMethod displayMethod = userNotificationEvent.getDisplayMethod();
    return displayMethod == CommonProtos.DisplayMethod.TopBar || displayMethod == CommonProtos.DisplayMethod.All;
  }
}
