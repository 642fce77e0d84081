/*
 * Tests the start path from the Application to MainActivity and the consent check made on first
 * launch. Lazy application loading means the Application is built only when first asked for. The
 * consent tests set the SIM country through the TelephonyManager shadow, run a splash-then-main
 * launch and count the consent screens it started. They read the FIRST_USE preference to see that
 * the check has been recorded as done.
 */
package com.lanvavo.collage.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.lanvavo.android.helper.FreshProcess;
import com.lanvavo.android.ui.consent.view.ContentProviderConsentActivity;

import ly.img.android.PESDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/** The launch from the Application to MainActivity, and the first-launch consent check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAndConsentTest {

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    @Test
    public void applicationStartsServicesThenSplashForwardsToMain() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The running Application is the app's own subclass. It has handed itself to the photo
        // editor SDK as its context, and its first line under the asserted log tag reports crash
        // reporting as started.
        assertTrue(app instanceof Application);
        assertSame(app, PESDK.getAppContext());
        assertEquals("Started Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);

        // Started with the manifest's launcher intent, the splash forwards to MainActivity and
        // finishes itself.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
            app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void euSimOpensConsentOnFirstLaunchOnly() {
        simCountry("de");
        // On first launch a German SIM opens one consent screen and records first use as done, so
        // the second launch opens none.
        assertEquals(1, consentScreensStartedByLaunch());
        assertFalse(firstUse());
        assertEquals(0, consentScreensStartedByLaunch());
    }

    @Test
    public void nonEuSimOpensNoConsentAndLaterLaunchesCheckNothing() {
        simCountry("us");
        // A US SIM opens no consent, yet first use is still recorded, so switching to a German SIM
        // later does not bring the check back.
        assertEquals(0, consentScreensStartedByLaunch());
        assertFalse(firstUse());
        simCountry("de");
        assertEquals(0, consentScreensStartedByLaunch());
    }

    private static void simCountry(String iso) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    private static boolean firstUse() {
        // A missing key counts as first use, hence the default true.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("FIRST_USE", true);
    }

    private static int consentScreensStartedByLaunch() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // MainActivity is built from the intent the splash started.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        int consentScreens = 0;
        // Every remaining started intent, the camera included, is drained and only those aimed at
        // the consent activity are counted. This also empties the queue for the next call.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            consentScreens += new ComponentName(app, ContentProviderConsentActivity.class).equals(i.getComponent()) ? 1 : 0;
        }
        return consentScreens;
    }
}
