// Stand-in for the companion app's consent content provider (authority
// com.lanvavo.android.LanvavoContentProvider): keeps the accepted consent types in memory and answers
// the calls getAcceptedContents, updateConsent and acceptAllConsentsForNonEUUsers with the
// UserConsentResponse bytes under acceptedConsentValues.
package com.lanvavo.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lanvavo.protocol.CommonProtos.ConsentType;
import com.lanvavo.protocol.CommonProtos.UserConsent;
import com.lanvavo.protocol.CommonProtos.UserConsentResponse;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Consent state lives only in this instance's memory and starts empty; every handled call, even a
 * read, answers with one UserConsent per ConsentType.
 */
public class LanvavoContentProvider extends ContentProvider {

    private final Set<ConsentType> accepted = EnumSet.noneOf(ConsentType.class);

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        switch (method) {
            case "getAcceptedContents":
                break;
            case "updateConsent":
                // Each extra maps "true" or "false" to the name of a consent type.
                for (String key : extras.keySet()) {
                    ConsentType type = ConsentType.valueOf(extras.getString(key));
                    // parseBoolean gives false for any key but "true" in any case, so such keys
                    // remove the type.
                    if (Boolean.parseBoolean(key)) {
                        accepted.add(type);
                    } else {
                        accepted.remove(type);
                    }
                }
                break;
            case "acceptAllConsentsForNonEUUsers":
                accepted.addAll(Arrays.asList(ConsentType.values()));
                break;
            default:
                return super.call(method, arg, extras);
        }
        UserConsentResponse.Builder response = UserConsentResponse.newBuilder();
        for (ConsentType type : ConsentType.values()) {
            response.addUserConsent(UserConsent.newBuilder().setConsentType(type).setAccepted(accepted.contains(type)));
        }
        Bundle result = new Bundle();
        result.putByteArray("acceptedConsentValues", response.build().toByteArray());
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
