/*
 * Walks a whole app start as one printed trace, driven by a loop that pops each started intent and
 * fully sets up the activity it names. After each setup it idles the main looper, then prints the
 * screen's shown text, the latest dialog still showing, and the newest toast. Permission requests
 * are answered in the same loop by granting them and calling back into the last activity built.
 * The loop ends when nothing further has been started.
 */
package com.lanvavo.collage.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not part of the suite): the host's part of an app start. Robolectric
 * creates the Application from the manifest; the launcher intent starts SplashActivity; each
 * activity started is run in turn, a permission request is answered "Allow" as a device user would,
 * and every screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The launcher intent resolved from the manifest is the first one handled; if it is null
        // the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // last is the most recently built activity, the one that gets permission results. toasts
        // counts toasts already reported, so each new one is printed once.
        Activity last = null;
        int toasts = 0;
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // An intent without a component, seen after the last activity asked for permissions,
            // is handled as the system permission prompt rather than a screen.
            if (intent.getComponent() == null && last != null && shadowOf(last).getLastRequestedPermission() != null) {
                PermissionsRequest request = shadowOf(last).getLastRequestedPermission();
                System.out.println("Permission dialog: " + String.join(", ", request.requestedPermissions) + " -> Allow");
                // The shadow grants come before the callback, so permission checks made inside
                // onRequestPermissionsResult already see them.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                last.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                // continue still runs the loop's update, so whatever the callback started is
                // handled on the next pass.
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume to visible. It receives
            // the intent, so getIntent sees the extras the previous screen put in.
            last = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work posted during setup, such as dialogs or further starts, before the screen
            // is printed.
            ShadowLooper.idleMainLooper();
            System.out.println("Screen: " + type.getName() + " \"" + last.getTitle() + "\"" + (last.isFinishing() ? " (finishing)" : ""));
            print(last.getWindow().getDecorView());
            // The latest dialog may belong to an earlier screen, so it is printed only while it is
            // still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  Dialog:");
                print(dialog.getWindow().getDecorView());
            }
            // When the toast count has grown since the last screen, only the newest toast's text
            // is printed.
            if (shadowOf(app).getShownToasts().size() > toasts) {
                toasts = shadowOf(app).getShownToasts().size();
                System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Depth-first walk that prints every shown TextView with non-empty text, including subclasses
     * such as Button. The instanceof test in the loop condition stops recursion at leaf views.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
