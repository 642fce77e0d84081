// Stand-in for Fabric's entry point: with(Context, Kit...) records in the Android log that the crash
// service is started with the given kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Started " + kit.getClass().getSimpleName());
        }
        // This stub returns a new instance on each call, unlike Fabric, which keeps one singleton.
        return new Fabric();
    }
}
