/*
 * Hosts a preference screen inside a support-library Fragment by creating a PreferenceManager
 * through reflection and calling its non-public dispatch methods from the fragment's own lifecycle
 * callbacks. Subclasses call addPreferencesFromResource() after super.onCreate(), and the inflated
 * screen is bound to the layout's android.R.id.list ListView once both the screen exists and
 * onActivityCreated() has run. Separately, subclass state moves through four hooks: restoreState()
 * in onCreate(), loadState() in onResume(), saveState() in onPause() and saveStateToBundle() in
 * onSaveInstanceState(). Many callbacks catch Throwable and log or ignore it, so one failing step
 * does not stop the lifecycle call.
 */
package com.lanvavo.android.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvavo.android.common.R;
import com.lanvavo.android.common.logging.CriticalLogger;
import com.lanvavo.android.common.util.AndroidUtil;
import com.lanvavo.android.content.NullSharedPreferences;
import com.lanvavo.logging.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BasePreferenceFragment extends Fragment {
    /**
     * Reflected handle to the support Fragment's private mChildFragmentManager, shared by all
     * instances; onDetach() writes null into it for this instance.
     */
    private static final Field childFragmentManagerField;

    static {
        // If the lookup fails, the field stays null and onDetach() skips the reset instead of throwing.
        Field temp = null;
        try {
            temp = Fragment.class.getDeclaredField("mChildFragmentManager");
            temp.setAccessible(true);
        } catch (final NoSuchFieldException e) {
            Logger.error("Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = temp;
    }

    /**
     * Message codes for handler; scheduleBind() checks for a pending MSG_BIND_PREFERENCES, so
     * several screen changes before it runs lead to a single bind.
     */
    private static final int MSG_BIND_PREFERENCES = 1;
    private static final int MSG_REQUEST_FOCUS = 2;
    /**
     * Binding and focus are posted as messages so they run after the current call returns. onDestroyView()
     * drops both, so neither runs after the view is gone. A Handler made with no looper uses the
     * looper of the thread that creates the fragment.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_BIND_PREFERENCES:
                    bindPreferences();
                    break;
                case MSG_REQUEST_FOCUS:
                    // This message is only sent right after listView is set, and onDestroyView() removes
                    // pending messages when it clears the field.
                    listView.focusableViewAvailable(listView);
                    break;
            }
        }
    };
    /**
     * Created reflectively in onCreate() and null if that fails; the reflective calls below then
     * throw on the null target and are swallowed, while addPreferencesFromResource() throws from
     * checkPreferenceManager().
     */
    private PreferenceManager preferenceManager;
    /**
     * Cached lazily by ensureListView() and cleared in onDestroyView(), so a recreated view gets a
     * fresh lookup.
     */
    private ListView listView;
    /**
     * A bind needs both a screen and a finished onActivityCreated(). Whichever of the two happens second triggers
     * the bind.
     */
    private boolean preferencesSet;
    private boolean activityCreated;

    /**
     * resumed is true between onResume() and onPause(). Both flags are volatile so other threads see the latest
     * value. This class only ever clears stateSaved.
     */
    protected volatile boolean resumed;
    protected volatile boolean stateSaved;

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            CriticalLogger.logError("Error in startActivityForResult", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the child fragment manager field via reflection
        if (childFragmentManagerField != null) {
            try {
                childFragmentManagerField.set(this, null);
            } catch (final Throwable e) {
                CriticalLogger.logError("Error setting mChildFragmentManager field", e);
            }
        }
    }

    /**
     * Variant used by the lifecycle callbacks, where a missing activity is reported.
     */
    private SharedPreferences getPreferences() {
        return getSharedPreferences(true);
    }

    /**
     * Without an attached activity this returns a NullSharedPreferences instead of null; logIfNull
     * only controls whether that case is reported.
     */
    protected SharedPreferences getSharedPreferences(boolean logIfNull) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            if (logIfNull) {
                String error = "Activity was null when getting shared preferences";
                CriticalLogger.logError(error, new Exception(error));
            }
            return new NullSharedPreferences();
        }
        // The file name is the same one given to the PreferenceManager in onCreate(), so
        // preference widgets and saveState()/loadState() share one store.
        return activity.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Should return the same name on every call, since it keys both the manager's store and
     * getSharedPreferences().
     */
    protected abstract String getPreferencesName();

    /**
     * Called from onPause() with an editor that is applied afterwards; the subclass only adds its
     * values.
     */
    protected abstract void saveState(SharedPreferences.Editor editor);

    /**
     * Called on every resume, and given a NullSharedPreferences when no activity is attached.
     */
    protected abstract void loadState(SharedPreferences sharedPreferences);

    /**
     * May run twice in one onCreate(): first with the arguments, then with the saved bundle.
     */
    protected abstract void restoreState(final Bundle savedInstanceState);

    /**
     * Runs after the preference hierarchy state is stored and before super.onSaveInstanceState().
     */
    protected abstract void saveStateToBundle(final Bundle outState);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are restored first and saved state second. For a key present in both,
        // restoreState sees the saved value last, so changes made before recreation stay.
        Bundle arguments = getArguments();
        if (!AndroidUtil.isEmpty(arguments)) {
            try {
                restoreState(arguments);
            } catch (Throwable e) {
                CriticalLogger.logError("Error when loading state from arguments", e);
            }
        }

        if (!AndroidUtil.isEmpty(savedInstanceState)) {
            try {
                restoreState(savedInstanceState);
            } catch (Throwable e) {
                CriticalLogger.logError("Error when loading state from saved instance", e);
            }
        }

        try {
            // PreferenceManager's (Activity, int) constructor is reached through reflection; any
            // failure leaves preferenceManager null and is ignored.
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), 100);
            preferenceManager.setSharedPreferencesName(getPreferencesName());
        } catch (Throwable ignored) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflated layout must contain a ListView with id android.R.id.list, which
        // ensureListView() looks up.
        return inflater.inflate(R.layout.preference_base, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A screen supplied before this point is bound directly here rather than through the
        // handler.
        if (preferencesSet) {
            bindPreferences();
        }
        // Set after the check above, so from here on applyPreferenceScreen() schedules the bind
        // itself.
        activityCreated = true;
        // Restores the view state that onSaveInstanceState() stored under the same "android:preferences" key.
        if (savedInstanceState != null) {
            final Bundle container = savedInstanceState.getBundle("android:preferences");
            if (container != null) {
                final PreferenceScreen preferenceScreen = getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.restoreHierarchyState(container);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Reloaded on every resume, so values written in the last onPause() come back.
            loadState(getPreferences());
        } catch (Throwable e) {
            CriticalLogger.logError("Error when loading state from shared preferences", e);
        }

        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        stateSaved = false;
        try {
            SharedPreferences.Editor editor = getPreferences().edit();

            saveState(editor);

            // apply() writes in the background, so onPause() does not wait on disk.
            editor.apply();
        } catch (Throwable e) {
            CriticalLogger.logError("Error when saving state to shared preferences", e);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // Reflection failures are ignored so that super.onStop() always runs.
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Throwable ignored) {
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The next view is looked up again by ensureListView() on first use.
        listView = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // Lets the manager run its destroy handling; ignored when the manager is null or the
            // call fails.
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The container is only written when a screen exists, and onActivityCreated() handles the key being
        // absent.
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            final Bundle container = new Bundle();
            preferenceScreen.saveHierarchyState(container);
            outState.putBundle("android:preferences", container);
        }
        try {
            saveStateToBundle(outState);
        } catch (Throwable e) {
            CriticalLogger.logError("Error when saving state to bundle", e);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // The result goes to the manager first, then to the fragment's own handling.
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Throwable ignored) {
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyPreferenceScreen(final PreferenceScreen preferenceScreen) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            method.setAccessible(true);
            // The boolean from setPreferences gates the bind below.
            boolean result = (boolean) method.invoke(preferenceManager, preferenceScreen);

            // A bind is scheduled only when the screen was accepted and is non-null. Before onActivityCreated(),
            // the bind waits in preferencesSet.
            if (result && preferenceScreen != null) {
                preferencesSet = true;
                if (activityCreated) {
                    scheduleBind();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null when the manager is missing, the call fails or no screen has been set, so every
     * caller checks for null.
     */
    protected PreferenceScreen getPreferenceScreen() {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            return (PreferenceScreen) method.invoke(preferenceManager);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Must be called after onCreate() has created the manager, or checkPreferenceManager throws. The
     * current screen is passed as the root for inflation.
     */
    protected void addPreferencesFromResource(final int preferencesResId) {
        checkPreferenceManager();

        try {
            Method method = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            method.setAccessible(true);

            // On the first call getPreferenceScreen() returns null, so inflation starts without an
            // existing root.
            final PreferenceScreen screen = (PreferenceScreen) method.invoke(preferenceManager, getActivity(), preferencesResId, getPreferenceScreen());
            applyPreferenceScreen(screen);
        } catch (Throwable e) {
            CriticalLogger.logError("Unable to add preferences from resources", e);
        }
    }

    private void checkPreferenceManager() {
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
    }

    private void scheduleBind() {
        // The hasMessages check keeps at most one bind pending.
        if (!handler.hasMessages(MSG_BIND_PREFERENCES)) {
            handler.sendEmptyMessage(MSG_BIND_PREFERENCES);
        }
    }

    private void bindPreferences() {
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            // getListView() throws until the view exists; binds only run from onActivityCreated()
            // or later, after onCreateView() returned a view.
            preferenceScreen.bind(getListView());
        }
    }

    protected ListView getListView() {
        ensureListView();
        return listView;
    }

    /**
     * Looks up and caches the list once per view; each successful lookup also posts one focus
     * request.
     */
    private void ensureListView() {
        if (listView != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View rawListView = root.findViewById(android.R.id.list);
        if (rawListView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is " + "'android.R.id.list'");
        }
        if (!(rawListView instanceof ListView)) {
            throw new RuntimeException("Content has view with id attribute 'android.R.id.list' " + "that is not a ListView class");
        }
        listView = (ListView) rawListView;
        listView.setPadding(0, 0, 0, 0);
        // Posted rather than called now; the handler later calls focusableViewAvailable on the
        // cached list.
        handler.sendEmptyMessage(MSG_REQUEST_FOCUS);
    }
}
