/*
 * Hosts a Hooked fragment in a FragmentActivity and records each state hook's call, in order,
 * through one lifecycle and through a recreate. A switch makes every hook throw, to show that the
 * lifecycle carries on. The record and the switch are static because after recreate the framework
 * builds a new Hooked through its no-argument constructor, which also requires the class to be
 * public and static.
 */
package com.lanvavo.android.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** BasePreferenceFragment calls the subclass's state hooks on resume, pause and save. */
@RunWith(RobolectricTestRunner.class)
public class BasePreferenceFragmentTest {
    static final List<String> calls = new ArrayList<>();
    static boolean fail;

    public static class Hooked extends BasePreferenceFragment {
        private void call(String hook) {
            calls.add(hook);
            // The call is recorded before throwing, so failing hooks still appear in calls.
            if (fail) {
                throw new IllegalStateException(hook);
            }
        }

        protected String getPreferencesName() { return "hooked"; }
        /**
         * The put comes before call, yet the failing test still finds 0 stored: edits made by a
         * throwing saveState are not kept.
         */
        protected void saveState(SharedPreferences.Editor editor) { editor.putInt("n", 1); call("save"); }
        protected void loadState(SharedPreferences preferences) { call("load " + preferences.getInt("n", 0)); }
        protected void restoreState(Bundle state) { call("restore " + state.getString("k")); }
        protected void saveStateToBundle(Bundle outState) { outState.putString("k", "saved"); call("bundle"); }
    }

    private ActivityController<FragmentActivity> host(Hooked fragment) {
        calls.clear();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        Bundle arguments = new Bundle();
        arguments.putString("k", "arg");
        fragment.setArguments(arguments);
        // commitNow adds the fragment synchronously, before the activity is started.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    @Test
    public void hooksRunOnResumePauseAndSave() {
        fail = false;
        ActivityController<FragmentActivity> controller = host(new Hooked());
        controller.start().resume().pause().saveInstanceState(new Bundle());
        // restore arg comes from the arguments at creation, load 0 from an empty file on resume,
        // save on pause, and bundle when state is saved.
        assertEquals(List.of("restore arg", "load 0", "save", "bundle"), calls);
        assertEquals(1, controller.get().getSharedPreferences("hooked", Context.MODE_PRIVATE).getInt("n", 0));
        calls.clear();
        controller.recreate();
        // After the old state is saved, the new instance restores from its arguments and then from
        // the saved bundle, and its load sees the 1 written by the first pause.
        assertEquals(List.of("bundle", "restore arg", "restore saved", "load 1", "save"), calls);
    }

    @Test
    public void failingHooksAreLoggedAndTheLifecycleGoesOn() throws Exception {
        fail = true;
        Hooked fragment = new Hooked();
        ActivityController<FragmentActivity> controller = host(fragment);
        controller.start().resume();
        assertTrue(fragment.resumed);
        // mChildFragmentManager is private in the support Fragment, so it is read reflectively;
        // getChildFragmentManager below fills it first, so the null check after onDetach is
        // meaningful.
        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
        childFragmentManager.setAccessible(true);
        assertNotNull(fragment.getChildFragmentManager());
        fragment.onDetach();
        assertNull(childFragmentManager.get(fragment));
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertFalse(fragment.resumed);
        // Same order as the passing run: every hook ran once and threw, and the lifecycle still
        // finished.
        assertEquals(List.of("restore arg", "load 0", "save", "bundle"), calls);
        assertEquals(0, controller.get().getSharedPreferences("hooked", Context.MODE_PRIVATE).getInt("n", 0));
    }
}
