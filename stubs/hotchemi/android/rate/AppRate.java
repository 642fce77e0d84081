// Stand-in for hotchemi's Android-Rate AppRate: a small working replacement that counts launches in
// SharedPreferences ("app_rate") and asks with a plain AlertDialog: rate / remind me later / no thanks.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class AppRate {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static AppRate instance;

    private Context context;
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean showLaterButton = true;
    private boolean debug;
    private OnClickButtonListener listener;

    private AppRate() {
    }

    /** The instance, reading the preferences of {@code context}'s application. */
    public static AppRate a(Context context) {
        if (instance == null) {
            instance = new AppRate();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Days since the first launch before the dialog is due. */
    public AppRate b(int installDays) {
        this.installDays = installDays;
        return this;
    }

    /** Launches before the dialog is due. */
    public AppRate a(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    /** Days after "later" before the dialog is due again. */
    public AppRate c(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public AppRate a(boolean showLaterButton) {
        this.showLaterButton = showLaterButton;
        return this;
    }

    /** In debug the dialog is always due. */
    public AppRate b(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppRate a(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /** Counts a launch; the first one records the install date. */
    public void a() {
        final SharedPreferences p = prefs();
        final SharedPreferences.Editor edit = p.edit();
        if (!p.contains("install_date")) {
            edit.putLong("install_date", System.currentTimeMillis());
        }
        edit.putInt("launch_times", p.getInt("launch_times", 0) + 1).apply();
    }

    /** Whether the dialog is due. */
    public boolean b() {
        final SharedPreferences p = prefs();
        final long now = System.currentTimeMillis();
        return debug || p.getBoolean("show_dialog", true)
            && p.getInt("launch_times", 0) >= launchTimes
            && now - p.getLong("install_date", now) >= installDays * DAY
            && now - p.getLong("remind_date", 0) >= remindInterval * DAY;
    }

    /** Shows the dialog. "Later" records the remind date; rating or "no" ends the prompts; the store
     * is not opened. The listener hears the button. */
    public void a(Activity activity) {
        final DialogInterface.OnClickListener click = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                prefs().edit().putLong("remind_date", System.currentTimeMillis()).apply();
            } else {
                prefs().edit().putBoolean("show_dialog", false).apply();
            }
            if (listener != null) {
                listener.a(which);
            }
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle("Rate this app")
            .setMessage("If you enjoy this app, would you take a moment to rate it?")
            .setCancelable(false)
            .setPositiveButton("Rate it now", click)
            .setNegativeButton("No, thanks", click);
        if (showLaterButton) {
            builder.setNeutralButton("Remind me later", click);
        }
        builder.show();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("app_rate", Context.MODE_PRIVATE);
    }
}
