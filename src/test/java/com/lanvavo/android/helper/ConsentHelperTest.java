/*
 * Drives ConsentHelper through two inputs. The SIM country picks the rule, and the
 * fragment_consent preferences file holds the per-type flags and the non-EU marker. FreshProcess
 * drops the helper's cached preferences before each test.
 */
package com.lanvavo.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.telephony.TelephonyManager;

import com.lanvavo.protocol.CommonProtos.ConsentType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The analytics consent by region, and the preference key of each consent type. */
@RunWith(RobolectricTestRunner.class)
public class ConsentHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences consents = app.getSharedPreferences("fragment_consent", Context.MODE_PRIVATE);

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.reset();
    }

    private void simCountry(String iso) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    private void storeAnalytics(boolean consent) {
        // apply updates the in-memory preferences at once, so the next read sees the value without
        // waiting for the disk write.
        consents.edit().putBoolean(ConsentHelper.getConsentKey(ConsentType.AnalyticsTracking), consent).apply();
    }

    @Test
    public void euReadsTheStoredFlag() {
        simCountry("de");
        assertFalse(ConsentHelper.isAnalyticsConsented(app));
        storeAnalytics(true);
        assertTrue(ConsentHelper.isAnalyticsConsented(app));
        // A null context counts as no consent.
        assertFalse(ConsentHelper.isAnalyticsConsented(null));
    }

    @Test
    public void outsideEuGrantedUntilConsentsAreSet() {
        simCountry("us");
        storeAnalytics(false);
        // Outside the EU the stored false is ignored until the non-EU marker is set; from then on
        // the stored flag decides.
        assertTrue(ConsentHelper.isAnalyticsConsented(app));
        consents.edit().putBoolean("arg_are_consents_set_for_non_eu", true).apply();
        assertTrue(ConsentHelper.areConsentsSetForNonEu(app));
        assertFalse(ConsentHelper.isAnalyticsConsented(app));
    }

    @Test
    public void consentKeyRoundTripsAndBadKeysGiveNull() {
        Preference preference = new Preference(app);
        for (ConsentType type : ConsentType.values()) {
            preference.setKey(ConsentHelper.getConsentKey(type));
            assertEquals(type, ConsentHelper.getConsentType(preference));
        }
        // Keys are consent_ followed by the type's number.
        assertEquals("consent_3", ConsentHelper.getConsentKey(ConsentType.AnalyticsTracking));
        // A non-numeric suffix, a number that matches no type and a foreign prefix each give null.
        for (String bad : new String[] {"consent_x", "consent_99", "other"}) {
            preference.setKey(bad);
            assertNull(ConsentHelper.getConsentType(preference));
        }
    }
}
