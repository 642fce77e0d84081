/*
 * Small Android helpers: an emptiness check for bundles, a country code taken from the SIM with a
 * network fallback, an EU-country check built on that code, and an API-level-guarded call to
 * reportFullyDrawn.
 */
package com.lanvavo.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lanvavo.logging.Logger;
import com.lanvavo.util.StringUtil;
import com.lanvavo.util.Util;

public class AndroidUtil {

    public static boolean isEmpty(Bundle b) {
        // A null bundle counts as empty, so callers need no separate null check.
        return b == null || b.size() == 0;
    }

    public static String getSimCountryCode(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            String simCountryIso = telMgr.getSimCountryIso();
            // The SIM's ISO code is preferred; when it is blank the network's ISO code is
            // returned, which may itself be blank.
            return Util.isBlank(simCountryIso) ? telMgr.getNetworkCountryIso() : simCountryIso;
        }
        // Null when the telephony system service is unavailable.
        return null;
    }

    public static boolean isEuCountry(Context context) {
        String simCountryCode = getSimCountryCode(context);
        // A null or blank code is logged and treated as not EU instead of failing.
        if (Util.isBlank(simCountryCode)) {
            Logger.warn("Country code is null when determining EU country code");
            return false;
        }
        return StringUtil.isEuCountryCode(simCountryCode);
    }

    public static void reportFullyDrawn(Activity activity) {
        try {
            // Called only on KITKAT and newer; any throwable from the call is ignored, so it never
            // disrupts the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.reportFullyDrawn();
            }
        } catch (Throwable ignored) {
        }
    }
}
