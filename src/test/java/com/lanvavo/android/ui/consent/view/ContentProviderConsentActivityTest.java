/*
 * Runs ContentProviderConsentActivity against a LanvavoContentProvider registered in Robolectric
 * and reads the accepted set back through the provider's getAcceptedContents call. setUp gives
 * each test a provider with only Personalization accepted. Opening the screen and each tap are
 * followed by idling the main looper, so posted work finishes before the asserts. The tests cover
 * toggling, the accept-all footer, the close action, recreate, an empty response and launch by
 * country.
 */
package com.lanvavo.android.ui.consent.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.TwoStatePreference;
import android.support.v7.widget.ActionMenuView;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvavo.analytics.Analytics;
import com.lanvavo.analytics.AnalyticsService;
import com.lanvavo.android.LanvavoContentProvider;
import com.lanvavo.android.common.R;
import com.lanvavo.android.helper.FreshProcess;
import com.lanvavo.android.interactor.Interactors;
import com.lanvavo.android.interactor.consent.ContentProviderConsentInteractor;
import com.lanvavo.protocol.CommonProtos.ConsentType;
import com.lanvavo.protocol.CommonProtos.UserConsent;
import com.lanvavo.protocol.CommonProtos.UserConsentResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The consent screen against the companion's provider, and its launch outside the EU. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderConsentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LanvavoContentProvider provider;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        // Registered under the authority the screen uses, so the screen's calls reach this
        // instance.
        provider = Robolectric.setupContentProvider(LanvavoContentProvider.class, "com.lanvavo.android.LanvavoContentProvider");
        Bundle accept = new Bundle();
        accept.putString("true", ConsentType.Personalization.name());
        // A bundle key true naming Personalization marks that type accepted, so each test starts
        // with only it checked.
        provider.call("updateConsent", null, accept);
    }

    private Set<ConsentType> accepted() throws Exception {
        Set<ConsentType> types = EnumSet.noneOf(ConsentType.class);
        // The provider answers with a serialized UserConsentResponse under acceptedConsentValues.
        byte[] bytes = provider.call("getAcceptedContents", null, null).getByteArray("acceptedConsentValues");
        for (UserConsent c : UserConsentResponse.parseFrom(bytes).getUserConsentList()) {
            // Only entries marked accepted count toward the set.
            if (c.getAccepted()) {
                types.add(c.getConsentType());
            }
        }
        return types;
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(ContentProviderConsentActivity.class,
            new Intent(app, ContentProviderConsentActivity.class)).setup().get();
        // Idling runs posted work, such as applying the loaded consents to the switches.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static List<TwoStatePreference> switches(ListView list) {
        List<TwoStatePreference> switches = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items that are not two-state preferences are skipped, and the switches keep their
            // list order.
            if (list.getAdapter().getItem(i) instanceof TwoStatePreference) {
                switches.add((TwoStatePreference) list.getAdapter().getItem(i));
            }
        }
        return switches;
    }

    private static void tap(ListView list, TwoStatePreference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // Clicking the row at the matching position toggles the switch as a user tap
                // would.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchesShowAndChangeTheProvidersSet() throws Exception {
        // A thread-safe list, because the consent notice may arrive off the test thread, as the
        // polling below allows for.
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        Analytics.addService(new AnalyticsService() {
            public void setConsent(boolean c) { heard.add(c); }
            public void setDebugMode(boolean debugMode) { }
        });
        Activity activity = open();
        assertEquals("Privacy settings", activity.getTitle().toString());
        ListView list = activity.findViewById(android.R.id.list);
        List<TwoStatePreference> switches = switches(list);
        // Four switches keyed consent_0 to consent_3 by type number; only Personalization is
        // checked, from setUp.
        assertEquals(4, switches.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("consent_" + i, switches.get(i).getKey());
            assertEquals(i == ConsentType.Personalization.getNumber(), switches.get(i).isChecked());
        }

        tap(list, switches.get(ConsentType.Personalization.getNumber()));
        // Tapping the checked Personalization switch withdraws it, leaving nothing accepted.
        assertEquals(EnumSet.noneOf(ConsentType.class), accepted());
        tap(list, switches.get(ConsentType.AnalyticsTracking.getNumber()));
        assertEquals(EnumSet.of(ConsentType.AnalyticsTracking), accepted());
        // Polls up to 1000 times at 10 ms, ten seconds in all, for the asynchronous analytics
        // consent notice and Fabric's start.
        for (int i = 0; i < 1000 && (heard.isEmpty() || ShadowLog.getLogsForTag("Fabric").isEmpty()); i++) {
            Thread.sleep(10);
        }
        // Exactly one true: withdrawing Personalization sent no analytics consent change.
        assertEquals(List.of(true), heard);
        assertEquals("Started Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
    }

    @Test
    public void footerAcceptsAllShownAndMenuItemCloses() throws Exception {
        Activity activity = open();
        ListView list = activity.findViewById(android.R.id.list);
        // The footer accepts every shown type, checks all switches and closes the screen.
        activity.findViewById(R.id.privacy_mark_and_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(EnumSet.of(ConsentType.PersonalAds, ConsentType.StoreContacts, ConsentType.Personalization,
            ConsentType.AnalyticsTracking), accepted());
        assertTrue(switches(list).stream().allMatch(TwoStatePreference::isChecked));
        assertTrue(activity.isFinishing());

        Activity other = open();
        // The action menu is taken as the toolbar's third child, and its first item closes the
        // screen.
        ActionMenuView menu = (ActionMenuView) ((ViewGroup) other.findViewById(R.id.toolbar)).getChildAt(2);
        menu.getChildAt(0).performClick();
        assertTrue(other.isFinishing());
    }

    /**
     * Answers every call with an empty response, whatever the method.
     */
    public static class NoneListedProvider extends LanvavoContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putByteArray("acceptedConsentValues", UserConsentResponse.getDefaultInstance().toByteArray());
            return result;
        }
    }

    @Test
    public void recreatedScreenHoldsOneConsentFragmentAndAnEmptyResponseStillAnswers() {
        Activity activity = Robolectric.buildActivity(ContentProviderConsentActivity.class).setup().recreate().get();
        // One fragment after recreate, so restoring does not add a second copy.
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        // Registering under the same authority makes later provider calls reach this replacement.
        Robolectric.setupContentProvider(NoneListedProvider.class, "com.lanvavo.android.LanvavoContentProvider");
        List<Collection<ConsentType>> results = new ArrayList<>();
        new ContentProviderConsentInteractor(app).fetchConsents(new Interactors.OnListener<Collection<ConsentType>>() {
            public void onResult(Collection<ConsentType> result) { results.add(result); }
        });
        // An empty response still yields exactly one callback, with an empty set, and it arrives
        // before fetchConsents returns.
        assertEquals(List.of(Set.of()), results);
    }

    @Test
    public void launchHasTheProviderAcceptAllOutsideEuOnly() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // de runs first, because us accepts every type and would hide whether de left the set
        // unchanged.
        for (String country : new String[] {"de", "us"}) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(country);
            ContentProviderConsentActivity.launch(main);
            assertEquals(ContentProviderConsentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Both countries start the screen, but only outside the EU does launch have the
            // provider accept all types; for de, setUp's Personalization alone remains.
            assertEquals(country.equals("de") ? EnumSet.of(ConsentType.Personalization) : EnumSet.allOf(ConsentType.class),
                accepted());
        }
    }
}
