/*
 * A map of event properties where add stores a pair and returns the map for chaining; put goes
 * through add, so it returns the map, not the previous value.
 */
package com.lanvavo.analytics;

import java.util.HashMap;

public class EventProperties extends HashMap<String, Object> {

    @Override
    public Object put(String key, Object value) {
        return add(key, value);
    }

    public EventProperties add(String key, Object value) {
        // Calls the superclass directly, because calling put here would re-enter the override and
        // recurse without end.
        super.put(key, value);
        return this;
    }

}
