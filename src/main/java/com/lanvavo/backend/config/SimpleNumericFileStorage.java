/*
 * Guice singleton holding a map from string keys to long values, with its own lock object.
 */
package com.lanvavo.backend.config;

import com.google.inject.Singleton;

import java.util.HashMap;

@Singleton
public class SimpleNumericFileStorage {

    private final HashMap<String, Long> valuesByKey = new HashMap<>();

    private final Object lock = new Object();

}
