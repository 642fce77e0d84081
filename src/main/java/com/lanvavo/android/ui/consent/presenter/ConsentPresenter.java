/*
 * Connects the consent screen to a ConsentInteractor. Attaching a view disables its preferences
 * and fetches consents, and each toggle sends an update. One shared listener receives every reply
 * and counts down outstanding updates under a lock. Only when none remain does it show the latest
 * consents and re-enable the preferences.
 */
package com.lanvavo.android.ui.consent.presenter;

import com.lanvavo.android.interactor.Interactors;
import com.lanvavo.android.interactor.consent.ConsentInteractor;
import com.lanvavo.android.ui.PresenterLifeCycle;
import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.CommonProtos.ConsentType;

import java.util.Collection;

public class ConsentPresenter extends PresenterLifeCycle<ConsentView> {

    private final Object lock = new Object();
    private final ConsentInteractor interactor;
    private Interactors.OnListener<Collection<ConsentType>> listener;
    /**
     * Counts updates sent but not yet answered, and is changed only while holding lock.
     */
    private volatile int pendingRequests = 0;

    public ConsentPresenter(ConsentInteractor interactor) {
        this.interactor = interactor;
        this.listener = new Interactors.OnListener<Collection<ConsentType>>() {
            @Override
            public void onResult(Collection<ConsentType> consentTypes) {
                synchronized (lock) {
                    // Fetches never increment the count, so their replies would push it below
                    // zero; clamping keeps it at 0 so a fetch reply still refreshes the view. For
                    // example, two updates give 2, the first reply leaves 1 with no refresh, and
                    // the second reaches 0 and refreshes.
                    pendingRequests = Math.max(pendingRequests - 1, 0);
                    // Only refresh the view once every pending request has answered
                    if (pendingRequests == 0) {
                        if (consentTypes != null) {
                            showConsents(consentTypes);
                        }
                        if (isViewAttached()) {
                            view.enablePreferences();
                        }
                    }
                }
            }
        };
        pendingRequests = 0;
    }

    @Override
    public void setView(ConsentView view) {
        super.setView(view);
        // Every attach reloads consents, so each onStart of the view rereads them.
        loadConsents();
    }

    public void setConsent(ConsentType consentType, boolean accepted) {
        synchronized (lock) {
            pendingRequests += 1;
            // An interactor that answers synchronously calls the listener inside this block. Java
            // monitors are reentrant, so the nested synchronized on the same lock does not
            // deadlock.
            interactor.updateConsents(listener, accepted, consentType);
        }
    }

    private void loadConsents() {
        if (isViewAttached()) {
            view.disablePreferences();
        }
        interactor.fetchConsents(listener);
    }

    private void showConsents(Collection<ConsentType> consentResponse) {
        if (isViewAttached()) {
            Logger.debug("ConsentPresenter.updateConsents");
            view.showConsents(consentResponse);
        }
    }

}
