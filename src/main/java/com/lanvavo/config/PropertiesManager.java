/*
 * Holds the property sets parsed from the injected config paths and answers key lookups across
 * them in path order. getProperties loads lazily, reloading while the list is null or empty, and
 * if loading still finds nothing it stores one empty Properties, so it never returns an empty
 * list. getProperty walks that list and returns the first non-blank value it meets.
 */
package com.lanvavo.config;

import com.lanvavo.util.Util;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@Singleton
public class PropertiesManager {

    private List<Properties> propertiesList;
    private final Object propertiesLock;
    private volatile boolean initialized;
    private final Object loadLock;
    private volatile Boolean cachedValue;
    private final String[] configPaths;
    private final String mainConfigPath;

    @Inject
    public PropertiesManager(@Named("ConfigPaths") String[] configPaths,
                             @Named("MainConfigPath") String mainConfigPath) {

        this.cachedValue = null;
        this.propertiesLock = new Object();
        this.initialized = false;
        this.loadLock = new Object();
        this.configPaths = configPaths;
        this.mainConfigPath = mainConfigPath;
    }


    /**
     * Reads every config path again and replaces the whole list; missing paths are skipped, so the
     * new list can be empty.
     */
    public void load() throws IOException {
        propertiesList = PropertiesUtil.loadProperties(true, configPaths);
    }

    /**
     * Synchronized on the instance, so concurrent first callers load once; after the
     * empty-Properties fallback the list is non-empty, so later calls never reload.
     */
    public synchronized List<Properties> getProperties() throws IOException {
        if (Util.isEmpty(this.propertiesList)) {
            load();
            if (Util.isEmpty(this.propertiesList)) {
                this.propertiesList = new ArrayList<>();
                this.propertiesList.add(new Properties());
            }
        }
        return this.propertiesList;
    }

    public String getProperty(String key) throws IOException {
        synchronized (propertiesLock) {
            List<Properties> propertiesList = getProperties();
            if (Util.isEmpty(propertiesList)) {
                return null;
            }
            String value = null;
            // Earlier paths take precedence: with file A holding key=" " and file B holding key=x,
            // A's blank value is skipped and "x" is returned.
            for (Properties properties : propertiesList) {
                value = properties.getProperty(key);
                if (Util.isBlank(value)) {
                    continue;
                }
                return value;
            }
            // Reached when no set has a non-blank value, so the last set's value is returned,
            // which may be blank rather than null.
            return value;
        }
    }

}
