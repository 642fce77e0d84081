/*
 * Installs the layout's R.id.toolbar view as an AppCompatActivity's support action bar and turns
 * on its up arrow and title; the public overload always passes true for both.
 */
package com.lanvavo.android.helper;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lanvavo.android.common.R;

public class ToolbarHelper {
    public static Toolbar setupToolbar(final AppCompatActivity activity) {
        return setupToolbar(activity, true, true);
    }

    @SuppressWarnings("SameParameterValue")
    private static Toolbar setupToolbar(final AppCompatActivity activity, final boolean showHomeAsUp, final boolean showTitle) {
        final Toolbar toolbar = findToolbar(activity);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();

        // getSupportActionBar() can return null, so the display flags are set only when a bar
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }

        return toolbar;
    }

    public static Toolbar findToolbar(final Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }
}
