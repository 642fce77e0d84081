/*
 * Reads and changes accepted consent types by calling a content provider and turning its reply
 * into a set for the listener. Both public operations go through callProvider. It invokes a named
 * provider method, reads a serialized UserConsentResponse from the returned bundle, parses it and
 * passes it to deliverConsents. deliverConsents keeps only the entries marked accepted.
 * ContentResolver.call is synchronous, so the listener runs on the caller's thread before the
 * operation returns.
 */
package com.lanvavo.android.interactor.consent;

import android.content.Context;
import android.os.Bundle;

import com.lanvavo.android.common.Constants;
import com.lanvavo.android.common.logging.CriticalLogger;
import com.lanvavo.android.interactor.Interactors;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.ConsentType;
import com.lanvavo.protocol.CommonProtos.UserConsent;
import com.lanvavo.protocol.CommonProtos.UserConsentResponse;
import com.lanvavo.protocol.helpers.ProtocolBuffersHelper;
import com.lanvavo.util.CollectionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class ContentProviderConsentInteractor implements ConsentInteractor {

    private final Context context;

    public ContentProviderConsentInteractor(Context context) {
        this.context = context;
    }

    @Override
    public void fetchConsents(Interactors.OnListener<Collection<CommonProtos.ConsentType>> onListener) {
        // A fetch sends no argument bundle.
        callProvider(onListener, "getAcceptedContents", null);
    }

    @Override
    public void updateConsents(Interactors.OnListener<Collection<CommonProtos.ConsentType>> onListener, boolean accepted, CommonProtos.ConsentType... types) {
        Bundle arg = new Bundle();
        for (CommonProtos.ConsentType type : types) {
            // The key is the accepted flag as text and the value is the type name, so every type
            // shares one key. For example, accepted=true with two types leaves only the second
            // under key "true" in the bundle.
            arg.putString(String.valueOf(accepted), type.toString());
        }
        callProvider(onListener, "updateConsent", arg);
    }

    private void callProvider(Interactors.OnListener<Collection<CommonProtos.ConsentType>> onListener, String action, Bundle args) {
        try {
            // A null reply fails at getByteArray and ends in the catch below, so the listener is
            // not called.
            Bundle returnData = context.getContentResolver().call(Constants.contentUri, action, null, args);
            byte[] bytes = returnData.getByteArray("acceptedConsentValues");
            // Missing bytes deliver nothing to the listener; empty bytes are an empty response.
            if (bytes != null) {
                UserConsentResponse consentResponse = UserConsentResponse.parseFrom(bytes);
                deliverConsents(consentResponse, onListener);
            }
        } catch (Throwable e) {
            // Any failure, including a parse error, is only logged and the listener is never
            // called. A presenter counting on this reply therefore keeps its pending count.
            CriticalLogger.logError("Cannot retrieve consent response from Content Provider", e);
        }
    }

    /**
     * A null or default response yields an empty set. Otherwise only accepted entries are
     * collected: entries (A, accepted) and (B, not accepted) give {A}, and repeated accepted types
     * collapse in the HashSet. A null listener drops the result.
     */
    public void deliverConsents(UserConsentResponse consentResponse, Interactors.OnListener<Collection<ConsentType>> onListener) {
        if (onListener == null) {
            return;
        }
        Collection<ConsentType> consentTypes;
        if (ProtocolBuffersHelper.isNullOrDefault(consentResponse)) {
            consentTypes = Collections.emptySet();
        } else {
            consentTypes = new HashSet<>(CollectionUtil.clampCapacity(consentResponse.getUserConsentCount()));
            for (UserConsent userConsent : consentResponse.getUserConsentList()) {
                if (userConsent.getAccepted()) {
                    consentTypes.add(userConsent.getConsentType());
                }
            }
        }
        onListener.onResult(consentTypes);
    }
}
