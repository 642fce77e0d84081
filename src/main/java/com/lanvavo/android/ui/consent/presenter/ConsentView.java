/*
 * Lets the presenter push accepted consent types to the screen and toggle its preferences.
 */
package com.lanvavo.android.ui.consent.presenter;

import com.lanvavo.protocol.CommonProtos.ConsentType;

import java.util.Collection;

public interface ConsentView {
    void showConsents(Collection<ConsentType> consents);
    void enablePreferences();
    void disablePreferences();
}
