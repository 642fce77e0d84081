/*
 * Builds autofill suggestion requests that hold one email-and-count entry per address.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

import java.util.Map;
import java.util.Set;

public class AutoFillSuggestionRequestHelper {
    /**
     * Each address gets count 1; duplicates in the array become separate entries.
     */
    public static CommonProtos.AutoFillSuggestionRequest create(String[] emails) {
        CommonProtos.AutoFillSuggestionRequest.Builder builder = CommonProtos.AutoFillSuggestionRequest.newBuilder();
        for (String email : emails) {
            builder.addEmails(EmailAndCountHelper.create(email, 1));
        }
        return builder.build();
    }

    /**
     * Counts come from the map values, and entries follow the set's iteration order.
     */
    public static CommonProtos.AutoFillSuggestionRequest create(Set<Map.Entry<String, Integer>> emails) {
        CommonProtos.AutoFillSuggestionRequest.Builder builder = CommonProtos.AutoFillSuggestionRequest.newBuilder();
        for (Map.Entry<String, Integer> entry : emails) {
            builder.addEmails(EmailAndCountHelper.create(entry.getKey(), entry.getValue()));
        }
        return builder.build();
    }
}
