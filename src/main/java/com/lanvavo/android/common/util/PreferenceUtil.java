/*
 * Null-tolerant helpers that set a Preference's enabled or checked state on the UI thread through
 * ThreadUtil, running at once when already there and posting otherwise.
 */
package com.lanvavo.android.common.util;

import android.preference.Preference;
import android.preference.TwoStatePreference;

public class PreferenceUtil {

    public static void enable(Preference preference) {
        setEnabled(preference, true);
    }

    public static void disable(Preference preference) {
        setEnabled(preference, false);
    }

    public static void setEnabled(Preference preference, boolean enabled) {
        // A null preference is a no-op.
        if (preference == null) {
            return;
        }
        // When posted, the change applies later, so reading the preference straight after a
        // background call may still show the old state.
        ThreadUtil.runOnUiThread(() -> preference.setEnabled(enabled));
    }

    public static void setChecked(TwoStatePreference preference, boolean checked) {
        if (preference == null) {
            return;
        }
        ThreadUtil.runOnUiThread(() -> preference.setChecked(checked));
    }

}
