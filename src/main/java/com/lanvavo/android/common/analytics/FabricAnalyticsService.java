/*
 * Crashlytics-backed analytics service kept as one shared instance. Errors go to Crashlytics only
 * while consent is recorded. Without consent, they are turned into offline events for a listener
 * if one is set, or dropped. Consent is read from ConsentHelper at construction. getInstance
 * refreshes it whenever it gets a context, and Analytics.setConsent updates it once FabricHelper
 * has registered the service.
 */
package com.lanvavo.android.common.analytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.lanvavo.android.common.helper.FabricHelper;
import com.lanvavo.android.helper.ConsentHelper;
import com.lanvavo.logging.LogUtil;
import com.lanvavo.util.Util;
import com.drew.lang.annotations.Nullable;

public class FabricAnalyticsService extends SizeLimitedAnalyticsService<CustomEvent> {

    private boolean consentGiven = false;
    private static volatile FabricAnalyticsService instance;
    private FabricHelper.OfflineFabricEventsListener offlineEventsListener;

    public FabricAnalyticsService(@Nullable Context context) {
        // Hands a size limit of 20 to the base class.
        super(20);
        // Rejects a second construction once the shared instance exists; getInstance builds the
        // first while the field is still null.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get FabricAnalyticsService.");
        }
        consentGiven = ConsentHelper.isAnalyticsConsented(context);
    }

    /**
     * Double-checked locking relies on the volatile field. Consent is re-read on every call with a
     * context, so a change applies to the existing instance; without one it stays as it is.
     */
    public static FabricAnalyticsService getInstance(@Nullable Context context) {
        if (instance == null) {
            synchronized (FabricAnalyticsService.class) {
                if (instance == null) {
                    instance = new FabricAnalyticsService(context);
                }
            }
        }
        if (context != null) {
            instance.setConsent(ConsentHelper.isAnalyticsConsented(context));
        }
        return instance;
    }

    public void logError(String message, Throwable e) {
        if (LogUtil.shouldReport(e)) {
            Throwable throwable;
            // Wraps only when the message adds something. For example, message "Sync failed" with
            // e.getMessage() "timeout" gives new Throwable("Sync failed", e). A blank message, a
            // null e, or a message equal to e's passes e through unchanged.
            if (!Util.isBlank(message) && e != null && !Util.isBlank(e.getMessage()) && !e.getMessage().equals(message)) {
                throwable = new Throwable(message, e);
            } else {
                throwable = e;
            }
            logException(throwable);
        }
    }

    public void logException(Throwable throwable) {
        // Without consent nothing reaches Crashlytics; the throwable is converted with
        // FabricHelper.toOfflineEvent for the listener instead.
        if (!consentGiven) {
            if (offlineEventsListener != null) {
                offlineEventsListener.onOfflineEvent(FabricHelper.toOfflineEvent(throwable));
            }
            return;
        }
        try {
            // Checked again here because logException is also called directly, for example from
            // the exception handler FabricHelper installs.
            if (LogUtil.shouldReport(throwable)) {
                Crashlytics.logException(throwable);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void setConsent(boolean consent) {
        consentGiven = consent;
    }

    @Override
    public void setDebugMode(boolean debugMode) {

    }
}
