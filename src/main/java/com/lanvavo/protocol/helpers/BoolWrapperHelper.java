/*
 * Produces and tests BoolWrapper messages, reusing two prebuilt instances for true and false.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class BoolWrapperHelper {

    /**
     * Built once at class load; protobuf messages are immutable, so create hands the same instance
     * to every caller instead of building a new one.
     */
    public static final CommonProtos.BoolWrapper TRUE = createInternal(true);
    public static final CommonProtos.BoolWrapper FALSE = createInternal(false);

    public static CommonProtos.BoolWrapper create(boolean value) {
        return value ? TRUE : FALSE;
    }

    private static CommonProtos.BoolWrapper createInternal(boolean value) {
        CommonProtos.BoolWrapper.Builder builder = CommonProtos.BoolWrapper.newBuilder();
        builder.setValue(value);
        return builder.build();
    }

    /**
     * Calling this with null throws NullPointerException from equals.
     */
    public static boolean isFalseOrDefault(CommonProtos.BoolWrapper wrapper) { //Method to check if BoolWrapper is "false"
        // The default value of a BoolWrapper field is false.
        return wrapper.equals(CommonProtos.BoolWrapper.getDefaultInstance()) || !wrapper.getValue();
    }

    /**
     * True only when ProtocolBuffersHelper.isNullOrDefault returns false for the wrapper and its
     * value is true.
     */
    public static boolean isTrue(CommonProtos.BoolWrapper wrapper) {
        return (!ProtocolBuffersHelper.isNullOrDefault(wrapper) && wrapper.getValue());
    }
}
