/*
 * Holds a presenter's view between setView and detachView, so callbacks can check that a view is
 * attached before using it.
 */
package com.lanvavo.android.ui;

public abstract class PresenterLifeCycle<T> {

    protected T view;

    public void setView(T view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    protected boolean isViewAttached() {
        return view != null;
    }

    public void onDestroy() {
    }

}
