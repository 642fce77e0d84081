/*
 * Builds a SharedResources message that records the shared space amount and whether computing
 * resources are shared, both copied straight from the arguments.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class SharedResourcesHelper {

  public static CommonProtos.SharedResources create(long sharedSpace, boolean isSharingComputingResources) {
    CommonProtos.SharedResources.Builder result = CommonProtos.SharedResources.newBuilder();
    result.setSharedSpace(sharedSpace);
    result.setIsSharingComputingResources(isSharingComputingResources);
    return result.build();
  }
}
