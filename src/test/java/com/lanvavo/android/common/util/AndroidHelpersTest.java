/*
 * Robolectric checks of small Android helpers: ThreadUtil's choice of thread, PreferenceUtil and
 * ActivityHelper with real and null arguments, AndroidUtil's country lookup and
 * NullSharedPreferences.
 */
package com.lanvavo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.telephony.TelephonyManager;
import com.lanvavo.android.content.NullSharedPreferences;
import com.lanvavo.android.helper.ActivityHelper;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelpersTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void runOnUiThreadPostsFromOtherThreadsAndRunAsyncLeavesTheMainThread() throws Exception {
    AtomicReference<Thread> ran = new AtomicReference<>();
    // Under Robolectric the test thread is the main thread, so a call from this worker must be
    // posted to the main looper rather than run in place.
    Thread worker = new Thread(() -> ThreadUtil.runOnUiThread(() -> ran.set(Thread.currentThread())));
    worker.start();
    worker.join();
    // Still null after join: the job is queued and runs only when the looper is idled.
    assertNull(ran.get());
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(Thread.currentThread(), ran.get());

    CompletableFuture<Thread> async = new CompletableFuture<>();
    // Called from the main thread, the job moves to another thread; the timed get makes a lost job
    // fail the test instead of hanging it.
    ThreadUtil.runAsync(() -> async.complete(Thread.currentThread()));
    assertNotSame(Thread.currentThread(), async.get(10, TimeUnit.SECONDS));
    // Called from a thread other than the main one, runAsync runs the job in place, so ran ends up
    // holding inPlace.
    Thread inPlace = new Thread(() -> ThreadUtil.runAsync(() -> ran.set(Thread.currentThread())));
    inPlace.start();
    inPlace.join();
    assertSame(inPlace, ran.get());
  }

  @Test
  public void preferenceUtilAndActivityHelperChangeOnlyWhatTheyAreGiven() {
    CheckBoxPreference preference = new CheckBoxPreference(app);
    PreferenceUtil.disable(preference);
    // Checking still works on a disabled preference.
    PreferenceUtil.setChecked(preference, true);
    assertFalse(preference.isEnabled());
    assertTrue(preference.isChecked());
    PreferenceUtil.enable(preference);
    assertTrue(preference.isEnabled());
    // Null preferences and activities are ignored; these lines pass by not throwing.
    PreferenceUtil.setEnabled(null, false);
    PreferenceUtil.setChecked(null, true);

    ActivityHelper.finishActivity(null);
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    ActivityHelper.finishActivity(activity);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void simCountryFallsBackToTheNetworkCountry() {
    TelephonyManager manager = app.getSystemService(TelephonyManager.class);
    // With no SIM country set the network country is returned; once a SIM country is set it wins.
    shadowOf(manager).setNetworkCountryIso("fr");
    assertEquals("fr", AndroidUtil.getSimCountryCode(app));
    shadowOf(manager).setSimCountryIso("us");
    assertEquals("us", AndroidUtil.getSimCountryCode(app));
  }

  @Test
  public void nullSharedPreferencesStoresNothing() {
    SharedPreferences prefs = new NullSharedPreferences();
    // The editor reports failure, and later reads give back the defaults passed in.
    assertFalse(prefs.edit().putString("k", "v").putBoolean("b", true).commit());
    assertEquals("d", prefs.getString("k", "d"));
    assertTrue(prefs.getBoolean("b", true));
    assertFalse(prefs.contains("k"));
    assertTrue(prefs.getAll().isEmpty());
  }
}
