/*
 * Shows consent toggles as a preference screen and acts as the presenter's view. onCreate loads
 * the preference XML and builds a presenter from the subclass's interactor. onActivityCreated adds
 * a header and footer and binds only the active consent preferences into a map. onStart attaches
 * the fragment to the presenter, which reloads consents, and onStop detaches it. A user toggle or
 * the footer button sends the change through the presenter and fires side effects for analytics or
 * personal ads.
 */
package com.lanvavo.android.ui.consent.view;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvavo.android.common.R;
import com.lanvavo.android.common.logging.CriticalLogger;
import com.lanvavo.android.common.util.PreferenceUtil;
import com.lanvavo.android.fragment.base.BasePreferenceFragment;
import com.lanvavo.android.helper.ActivityHelper;
import com.lanvavo.android.helper.ConsentHelper;
import com.lanvavo.android.interactor.consent.ConsentInteractor;
import com.lanvavo.android.ui.consent.presenter.ConsentPresenter;
import com.lanvavo.android.ui.consent.presenter.ConsentView;
import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.CommonProtos.ConsentType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ConsentFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, ConsentView {

    private final Object lock = new Object();
    private View headerView;
    private View footerView;

    /**
     * Filled by bindPreferences with preferences for active consent types only, keyed by type, and
     * guarded by lock together with the view callbacks.
     */
    private HashMap<ConsentType, TwoStatePreference> consentPreferences = new HashMap<>();
    private ConsentPresenter presenter;

    /**
     * Subclasses may override this to show another set of consent types; preferences for the rest
     * are removed from the screen.
     */
    protected Collection<ConsentType> getActiveConsentTypes() {
        return ConsentHelper.personalConsentTypes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.consents);
        // The presenter must exist before onStart attaches it; the interactor factory runs here
        // while the fragment has its activity.
        createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Header and footer are only inflated here; they are added to the list in
        // onActivityCreated.
        addHeaderAndFooter(inflater);
        return view;
    }

    @SuppressLint("InflateParams")
    private void addHeaderAndFooter(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.privacy_consent_header, null, false);
        footerView = inflater.inflate(R.layout.privacy_consent_footer, null, false);
        Button privacyMarkAndOk = footerView.findViewById(R.id.privacy_mark_and_ok);
        // Checks and accepts every bound consent through setConsent, so presenter updates and side
        // effects run for each one, then closes the activity.
        privacyMarkAndOk.setOnClickListener(view -> {
            for (Map.Entry<ConsentType, TwoStatePreference> entry : consentPreferences.entrySet()) {
                entry.getValue().setChecked(true);
                setConsent(entry.getKey(), true);
            }
            ActivityHelper.finishActivity(getActivity());
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If adding the header or footer throws, binding is skipped and the map stays empty, so
        // toggles and the footer button affect nothing.
        try {
            getListView().addHeaderView(headerView);
            getListView().addFooterView(footerView);
            bindPreferences();
        } catch (Throwable error) {
            Logger.error(error);
        }
    }

    private void createPresenter() {
        this.presenter = new ConsentPresenter(createConsentInteractor());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching triggers a fresh load, so consents are reread each time the fragment starts.
        presenter.setView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detachView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    private void bindPreferences() {
        // Keep only the active consent preferences; the others are removed from the screen
        synchronized (lock) {
            this.consentPreferences.clear();
            Collection<ConsentType> activeConsentTypes = getActiveConsentTypes();
            PreferenceScreen screen = this.getPreferenceScreen();
            // Walks every enum value, not just the active ones, so that preferences in the XML for
            // inactive types are found and removed. A type with no preference on the screen is
            // skipped.
            for (ConsentType type : ConsentType.values()) {
                try {
                    Preference preference = screen.findPreference(ConsentHelper.getConsentKey(type));
                    if (preference != null) {
                        if (activeConsentTypes.contains(type)) {
                            preference.setOnPreferenceChangeListener(this);
                            // The cast expects consent preferences to be two-state; any other kind
                            // throws and is logged below.
                            consentPreferences.put(type, (TwoStatePreference) preference);
                        } else {
                            screen.removePreference(preference);
                        }
                    }
                } catch (Throwable error) {
                    CriticalLogger.logError("Unable to remove inactive consent", error);
                }
            }
        }
    }

    @Override
    public void disablePreferences() {
        synchronized (lock) {
            for (TwoStatePreference preference : consentPreferences.values()) {
                PreferenceUtil.disable(preference);
            }
        }
    }

    @Override
    public void enablePreferences() {
        synchronized (lock) {
            for (TwoStatePreference preference : consentPreferences.values()) {
                PreferenceUtil.enable(preference);
            }
        }
    }

    @Override
    public void showConsents(Collection<ConsentType> consentTypes) {
        synchronized (lock) {
            for (Map.Entry<ConsentType, TwoStatePreference> entry : consentPreferences.entrySet()) {
                try {
                    if (entry.getValue() != null) {
                        // A bound type is checked only if it appears in the reported set, so an
                        // empty set unchecks every bound preference.
                        boolean accepted = consentTypes.contains(entry.getKey());
                        PreferenceUtil.setChecked(entry.getValue(), accepted);
                    }
                } catch (Throwable error) {
                    CriticalLogger.logError("Unable to update accepted consents", error);
                }
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast to Boolean, as a TwoStatePreference reports its new state.
        setConsent(ConsentHelper.getConsentType(preference), (Boolean) newValue);
        // Returning true lets the preference keep its new state at once, before the provider
        // answers.
        return true;
    }

    private void setConsent(ConsentType consentType, boolean accepted) {
        this.presenter.setConsent(consentType, accepted);
        // Side effects run as soon as the change is sent, without waiting for the provider's
        // answer.
        applyConsentSideEffects(consentType, accepted);
    }

    private void applyConsentSideEffects(ConsentType type, boolean accepted) {
        // Only analytics tracking and personal ads have side effects; other types go only to the
        // presenter.
        if (ConsentType.AnalyticsTracking.equals(type)) {
            ConsentHelper.notifyConsentChanged(accepted, getActivity());
        } else if (ConsentType.PersonalAds.equals(type)) {
            ConsentHelper.notifyPrimaryListener(accepted);
        }
    }

    @Override
    protected String getPreferencesName() {
        return "fragment_consent";
    }

    /**
     * The state hooks are empty because consent state comes from the interactor, not from saved
     * preferences or bundles.
     */
    @Override
    protected void saveState(SharedPreferences.Editor editor) {
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void saveStateToBundle(Bundle outState) {
    }

    @Override
    protected void loadState(SharedPreferences preferences) {
    }

    protected abstract ConsentInteractor createConsentInteractor();

}
