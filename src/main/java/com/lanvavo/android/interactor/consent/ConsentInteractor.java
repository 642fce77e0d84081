/*
 * Contract for reading and changing accepted consent types, with each result handed to a listener.
 */
package com.lanvavo.android.interactor.consent;

import com.lanvavo.android.interactor.Interactors;
import com.lanvavo.protocol.CommonProtos;

import java.util.Collection;

public interface ConsentInteractor {

    void fetchConsents(Interactors.OnListener<Collection<CommonProtos.ConsentType>> onListener);

    /**
     * The single accepted flag applies to every type passed in the varargs.
     */
    void updateConsents(Interactors.OnListener<Collection<CommonProtos.ConsentType>> onListener, boolean accepted, CommonProtos.ConsentType... types);

}
