/*
 * Packs the in-app purchase details and the store provider into one NewInAppSubscriptionRequest
 * protobuf message.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.NewInAppSubscriptionRequest;

public class NewInAppSubscriptionRequestHelper {
  
  public static NewInAppSubscriptionRequest create(String orderId, String packageName, String inAppSKU, String purchaseToken, NewInAppSubscriptionRequest.AppStoreProvider appStoreProvider) {
    // The inAppSKU argument goes into the productId field. Generated protobuf setters throw on
    // null strings, so every string argument must be non-null.
    return NewInAppSubscriptionRequest.newBuilder().setOrderId(orderId).setPackageName(packageName).setProductId(inAppSKU).setPurchaseToken(purchaseToken).setProvider(appStoreProvider).build();
  }
}
