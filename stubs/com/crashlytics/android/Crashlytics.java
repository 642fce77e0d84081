// Stand-in for the Crashlytics kit: logException records the exception in the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        // Only logged here, unlike Crashlytics, which records it as a non-fatal issue.
        Log.e("Crashlytics", "logException", throwable);
    }
}
