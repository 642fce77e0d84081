/*
 * Resets, through reflection on private static fields, what the app builds on first use: cached
 * preferences and singletons become null, and LogUtil's handler list is emptied in place.
 */
package com.lanvavo.android.helper;

import com.lanvavo.android.common.helper.FabricHelper;
import com.lanvavo.logging.LogUtil;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.List;

/** Robolectric keeps static state from test to test; this clears what a new app process starts without. */
public final class FreshProcess {
    public static void reset() throws Exception {
        // A null receiver in set and get addresses static fields.
        field(ConsentHelper.class, "prefs").set(null, null);
        field(FabricHelper.class, "analyticsService").set(null, null);
        ((List<?>) field(LogUtil.class, "exceptionHandlers").get(null)).clear();
        field(AppRate.class, "singleton").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
