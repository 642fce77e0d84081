/*
 * Finishes a non-null activity through ThreadUtil.runOnUiThread; null is ignored.
 */
package com.lanvavo.android.helper;

import android.app.Activity;

import com.lanvavo.android.common.util.ThreadUtil;

public class ActivityHelper {
    public static void finishActivity(final Activity activity) {
        if (activity != null) {
            ThreadUtil.runOnUiThread(activity::finish);
        }
    }
}
