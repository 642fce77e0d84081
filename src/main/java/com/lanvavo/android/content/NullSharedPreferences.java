/*
 * A SharedPreferences that stores nothing. Every getter returns the caller's default and contains
 * is always false. getAll returns a new empty map on each call. Listener registration is ignored.
 * Editors from edit accept writes but discard them, so code written for real preferences runs
 * unchanged but persists nothing.
 */
package com.lanvavo.android.content;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NullSharedPreferences implements SharedPreferences {

    @Override
    public Map<String, ?> getAll() {
        // A new empty map each call, so a caller that modifies the result affects no other caller.
        return new HashMap<>(0);
    }

    @Override
    public Editor edit() {
        // A fresh editor each time; it holds no state, so edits made through it are never visible.
        return new NullEditor();
    }

    @Override
    public boolean contains(String s) {
        // Always false, consistent with every getter returning its default.
        return false;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
    }

    @Override
    public String getString(String s, String s2) {
        // Returns the supplied default, which may be null.
        return s2;
    }

    @Override
    public Set<String> getStringSet(String s, Set<String> strings) {
        return strings;
    }

    @Override
    public int getInt(String s, int i) {
        return i;
    }

    @Override
    public long getLong(String s, long l) {
        return l;
    }

    @Override
    public float getFloat(String s, float v) {
        return v;
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        return b;
    }

    /**
     * Each put, remove and clear returns the editor so chained calls still compile and run, but
     * nothing is recorded.
     */
    static private class NullEditor implements Editor {

        @Override
        public Editor putString(String s, String s2) {
            return this;
        }

        @Override
        public Editor putStringSet(String s, Set<String> strings) {
            return this;
        }

        @Override
        public Editor putInt(String s, int i) {
            return this;
        }

        @Override
        public Editor putLong(String s, long l) {
            return this;
        }

        @Override
        public Editor putFloat(String s, float v) {
            return this;
        }

        @Override
        public Editor putBoolean(String s, boolean b) {
            return this;
        }

        @Override
        public Editor remove(String s) {
            return this;
        }

        @Override
        public Editor clear() {
            return this;
        }

        @Override
        public boolean commit() {
            // Returns false, the value that reports a commit as not written.
            return false;
        }

        @Override
        public void apply() {
        }
    }

}
