/*
 * Sets up Fabric and Crashlytics once, under a lock. Setup is skipped when it is already done or
 * analytics consent is missing. Otherwise it starts Fabric, routes exceptions from LogUtil to the
 * shared FabricAnalyticsService, and registers that service with Analytics. toOfflineEvent turns a
 * throwable into a protobuf event that carries its full stack trace, for use when consent is
 * absent.
 */
package com.lanvavo.android.common.helper;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lanvavo.analytics.Analytics;
import com.lanvavo.android.common.analytics.FabricAnalyticsService;
import com.lanvavo.android.helper.ConsentHelper;
import com.lanvavo.logging.LogUtil;
import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.ClientAPIProtos;
import com.drew.lang.annotations.Nullable;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class FabricHelper {
    private static final Object initLock = new Object();
    /**
     * Non-null only after a successful init; a failure before it is assigned leaves it null, so a
     * later init call tries again.
     */
    private static volatile FabricAnalyticsService analyticsService;

    private static final Object offlineLock = new Object();
    private static volatile List<ClientAPIProtos.FabricOfflineEvent> offlineEvents = new ArrayList<>();

    public static void init(@Nullable Context context) {
        // Serialises concurrent init calls so the checks and Fabric start-up are not run by two
        // threads at once.
        synchronized (initLock) {
            try {
                if (analyticsService != null) {
                    return;
                }
                // Without consent nothing is started and the service stays null, so a later call
                // made after consent is given can still complete setup.
                if (!ConsentHelper.isAnalyticsConsented(context)) {
                    return;
                }
                Fabric.with(context, new Crashlytics());
                LogUtil.addExceptionHandler(throwable -> {
                    analyticsService.logException(throwable);
                    return null;
                });

                analyticsService = FabricAnalyticsService.getInstance(context);
                // Registered so that each consent change reaches the service.
                Analytics.addService(analyticsService);
            } catch (Throwable t) {
                // Any failure during setup is logged, not rethrown, so callers such as
                // CriticalLogger are not interrupted.
                Logger.error("Failed to init Fabric", t);
            }
        }
    }

    public static ClientAPIProtos.FabricOfflineEvent toOfflineEvent(Throwable throwable) {
        ClientAPIProtos.FabricOfflineEvent.Builder builder = ClientAPIProtos.FabricOfflineEvent.newBuilder();
        // The full stack trace string is the only field set on the event.
        builder.setThrowableString(LogUtil.getFullStackTrace(throwable));
        return builder.build();
    }

    /**
     * Receives the offline events FabricAnalyticsService produces when it has no consent to
     * report.
     */
    public interface OfflineFabricEventsListener {
        void onOfflineEvent(ClientAPIProtos.FabricOfflineEvent offlineEvent);
    }
}
