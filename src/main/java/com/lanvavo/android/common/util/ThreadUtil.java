/*
 * Helpers for choosing a thread. runOnUiThread runs work inline on the main looper and otherwise
 * posts it there. runAsync does the reverse, moving work off the UI thread. Both depend on
 * isUiThread, which compares the current looper with the main one.
 */
package com.lanvavo.android.common.util;

import android.os.Handler;
import android.os.Looper;

import com.lanvavo.android.common.logging.CriticalLogger;
import com.lanvavo.schedulers.OneTimeThreadPoolExecutor;

public class ThreadUtil {

    public static void runOnUiThread(Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            // Posting returns at once; the runnable runs later on the main thread, in order with
            // other posted work.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static boolean isUiThread() {
        try {
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Throwable t) {
            // Treating failure as false means runOnUiThread posts the work and runAsync runs it
            // inline.
            CriticalLogger.logError("Unable to determine UI thread", t);
        }
        return false;
    }

    public static void runAsync(Runnable runnable) {
        // Uses false for sticky.
        runAsync(runnable, false);
    }

    // Hands the work to a pool when called on the UI thread, otherwise runs it in place.
    public static void runAsync(Runnable runnable, boolean sticky) {
        if (isUiThread()) {
            OneTimeThreadPoolExecutor.getInstance().execute(runnable, sticky);
        } else {
            runnable.run();
        }
    }

}
