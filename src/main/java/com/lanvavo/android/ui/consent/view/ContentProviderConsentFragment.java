/*
 * Backs the consent screen with the content-provider interactor, using the host activity as its
 * Context.
 */
package com.lanvavo.android.ui.consent.view;

import com.lanvavo.android.interactor.consent.ConsentInteractor;
import com.lanvavo.android.interactor.consent.ContentProviderConsentInteractor;

public class ContentProviderConsentFragment extends ConsentFragment {
    @Override
    protected ConsentInteractor createConsentInteractor() {
        return new ContentProviderConsentInteractor(getActivity());
    }
}
