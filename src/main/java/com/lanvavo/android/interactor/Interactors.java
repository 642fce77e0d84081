/*
 * Declares the generic callback through which interactors deliver their results.
 */
package com.lanvavo.android.interactor;

public interface Interactors {

    abstract class BaseAdapter {
    }

    public static abstract class OnListener<T> extends BaseAdapter {

        public abstract void onResult(T result);

    }

}
