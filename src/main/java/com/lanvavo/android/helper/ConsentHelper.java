/*
 * Reads and reports user consent flags kept in a private SharedPreferences file, one boolean per
 * ConsentType under keys built as consent_ plus the type's number, and passes consent changes on
 * to listeners. A lookup counts as consented when the device is not in the region reported by
 * AndroidUtil.isEuCountry and the non-EU consents flag is unset; otherwise the stored value
 * counts, defaulting to false. The static initializer registers Analytics.setConsent as a list
 * listener and Analytics.setDebugMode as the analytics listener when the class loads.
 */
package com.lanvavo.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.lanvavo.analytics.Analytics;
import com.lanvavo.android.common.helper.FabricHelper;
import com.lanvavo.android.common.logging.CriticalLogger;
import com.lanvavo.android.common.util.AndroidUtil;
import com.lanvavo.android.common.util.ThreadUtil;
import com.lanvavo.android.content.NullSharedPreferences;
import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.CommonProtos.ConsentType;
import com.lanvavo.util.CollectionUtil;
import com.lanvavo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ConsentHelper {
    /**
     * Consent types grouped into personal-data and communication sets for callers.
     */
    public static final List<ConsentType> personalConsentTypes = CollectionUtil.asListOrEmpty(ConsentType.PersonalAds,
            ConsentType.StoreContacts, ConsentType.Personalization, ConsentType.AnalyticsTracking);
    public static final List<ConsentType> communicationConsentTypes = CollectionUtil.asListOrEmpty(
            ConsentType.CommunicationStatusAlertEmail, ConsentType.CommunicationStatusAlertNotification,
            ConsentType.CommunicationActivityEmail, ConsentType.CommunicationActivityNotification,
            ConsentType.CommunicationSocialEmail, ConsentType.CommunicationSocialNotification,
            ConsentType.CommunicationMarketingEmail, ConsentType.CommunicationMarketingNotification);

    /**
     * Called in registration order by notifyConsentChanged(); the static initializer adds the one
     * entry shown.
     */
    private static final List<ConsentListener> listeners = new ArrayList<>(2);
    /**
     * Cached from the first context that reaches getConsentPreferences(); later contexts reuse it.
     */
    private static SharedPreferences prefs;
    private static ConsentListener primaryListener;
    private static ConsentListener secondaryListener;
    private static ConsentListener tertiaryListener;
    private static ConsentListener analyticsListener;

    static {
        addListener(Analytics::setConsent);
        setAnalyticsListener(Analytics::setDebugMode);
    }

    public static boolean isAnalyticsConsented(Context context) {
        return getConsent(getConsentKey(ConsentType.AnalyticsTracking), context);
    }

    /**
     * A null context or empty key returns false before any preference is read.
     */
    private static boolean getConsent(String consentsKey, Context context) {
        if (context == null || Util.isEmpty(consentsKey)) {
            return false;
        }

        // Example: a device outside the region with the non-EU flag unset returns true; a device
        // inside it with no stored key returns false.
        if (isEuRegion(context) || areConsentsSetForNonEu(context)) {
            return getConsentPreferences(context).getBoolean(consentsKey, false);
        }
        return true;
    }

    private static boolean isEuRegion(Context context) {
        try {
            // A throw from the region check counts as outside the region.
            return AndroidUtil.isEuCountry(context);
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }

    private static SharedPreferences getConsentPreferences(Context context) {
        if (prefs == null) {
            //noinspection ConstantConditions
            prefs = context.getSharedPreferences("fragment_consent", Context.MODE_PRIVATE);
        }
        if (prefs == null) {
            CriticalLogger.logMessage("SharedPreferences is null for ConsentsSharedPreferences");
            return new NullSharedPreferences();
        }
        return prefs;
    }

    public static boolean areConsentsSetForNonEu(Context context) {
        if (context == null) {
            return false;
        }
        return getConsentPreferences(context).getBoolean("arg_are_consents_set_for_non_eu", false);
    }

    /**
     * For a type whose number is 3, the key is consent_3.
     */
    public static String getConsentKey(ConsentType consent) {
        return ("consent_" + consent.getNumber());
    }

    public static ConsentType getConsentType(Preference preference) {
        try {
            // Strips the consent_ prefix and parses the rest, so key consent_3 maps back to type
            // 3; a null key or non-numeric suffix is logged and yields null.
            return ConsentType.valueOf(Integer.parseInt(preference.getKey().substring("consent_".length())));
        } catch (Throwable e) {
            CriticalLogger.logError("Unable to parse consent type from preference, key: " + preference.getKey(), e);
        }
        return null;
    }

    private static void addListener(final ConsentListener listener) {
        listeners.add(listener);
    }

    private static void setAnalyticsListener(ConsentListener analyticsListener) {
        ConsentHelper.analyticsListener = analyticsListener;
    }

    /**
     * Work is handed to ThreadUtil.runAsync; when consent is true, FabricHelper is initialised
     * before any listener runs, then the list, secondary and tertiary listeners run in that order.
     */
    public static void notifyConsentChanged(final boolean consent, final Context context) {
        ThreadUtil.runAsync(() -> {
            if (consent) {
                FabricHelper.init(context);
            }
            for (ConsentListener listener : listeners) {
                listener.onConsentChanged(consent);
            }
            if (secondaryListener != null) {
                secondaryListener.onConsentChanged(consent);
            }
            if (tertiaryListener != null) {
                tertiaryListener.onConsentChanged(consent);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike notifyConsentChanged(), and does nothing when no primary
     * listener is set.
     */
    public static void notifyPrimaryListener(final boolean consent) {
        if (primaryListener != null) {
            primaryListener.onConsentChanged(consent);
        }
    }

    public interface ConsentListener {
        void onConsentChanged(final boolean consent);
    }
}
