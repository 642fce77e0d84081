/*
 * Builds a single email-and-count message from its two values.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

public class EmailAndCountHelper {
    public static CommonProtos.EmailAndCount create(String email, long count) {
        return CommonProtos.EmailAndCount.newBuilder().setEmail(email).setCount(count).build();
    }
}
