package com.lanvavo.android.common.logging;

import android.util.Log;

import com.lanvavo.android.common.analytics.FabricAnalyticsService;
import com.lanvavo.android.common.helper.FabricHelper;
import com.lanvavo.logging.Logger;

/**
 * Reports errors to Fabric and the log. The reporting itself is wrapped in
 * another try/catch so that a failure while logging does not throw further.
 */
public class CriticalLogger {

    /**
     * Public and mutable; when false, logError does nothing.
     */
    public static boolean enabled = true;

    public static void logMessage(String message) {
        logError(message, new Throwable(message));
    }

    public static void logError(String message, Throwable t) {
        if (!enabled) {
            return;
        }
        try {
            // Called every time; init returns early once a service exists or consent is missing.
            FabricHelper.init(null);
            FabricAnalyticsService.getInstance(null).logError(message, t);
            // Runs after the Fabric step, so if that step throws, only the Log.e line below
            // records anything.
            Logger.error(message, t);
        } catch (Throwable t2) {
            Log.e("CriticalLogger", "Error while logging error", t2);
        }
    }

}
