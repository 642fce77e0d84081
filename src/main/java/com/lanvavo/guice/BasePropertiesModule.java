/*
 * Turns every key in the configured property files into named Guice constant bindings, then fills
 * in built-in defaults for keys no file supplied. A shared PropertiesManager reads the files;
 * configure walks its property sets in path order, and bindProperty records each name in
 * boundKeys, so the first file defining a key wins and later duplicates are only logged. A value
 * is tried against all four typed parsers and bound for each that accepts it, and as a string when
 * none does. The constructor reads ForcedProcessMode before configure runs.
 */
package com.lanvavo.guice;

import com.lanvavo.config.PropertiesManager;
import com.lanvavo.logging.LogUtil;
import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.StringParser;
import com.lanvavo.util.StringUtil;
import com.lanvavo.util.Util;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.binder.ConstantBindingBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import util.ProcessUtilLight;

public class BasePropertiesModule extends AbstractModule {

     private String[] configPaths;

     /**
      * Default values by property name; the constructor seeds Suffix and bindDefaults adds the
      * rest, each bound only if no file already bound that name.
      */
     private final HashMap<String, String> defaults = new HashMap<>();
     /**
      * Names already bound here; Guice rejects two bindings for one key, so this set keeps each
      * name to a single round of bindings.
      */
     private final HashSet<String> boundKeys = new HashSet<>();
     /**
      * Created lazily by providePropertiesManager so the constructor, configure and Guice
      * injection all share one instance.
      */
     private PropertiesManager propertiesManager = null;



     protected BasePropertiesModule(String databaseNameSuffix, String... configPaths) {
         super();
         defaults.put("Suffix", databaseNameSuffix);
         setConfigPaths(configPaths);
         try {
             // This builds the manager and loads the files already; an unknown mode name makes
             // valueOf throw, the catch swallows it and forcedMode stays as it was.
             String processMode = providePropertiesManager().getProperty("ForcedProcessMode");
             if (Util.isBlank(processMode) == false) {
                 ProcessUtilLight.forcedMode = ProcessUtilLight.ProcessMode.valueOf(processMode);
             }
         } catch (Exception e) {
             // Ignore
         }
     }

     private void setConfigPaths(String[] configPaths){
         this.configPaths = configPaths;
     }

     @Override
     protected void configure() {
        // A failure reading properties becomes a module error instead of an exception, and
        // defaults are still bound afterwards.
        try {
            List<Properties> propertiesList = providePropertiesManager().getProperties();
            for (Properties properties : propertiesList) {
                this.bindProperties(this.binder(),properties);
            }
         } catch (Exception e) {
            this.addError("Could not configure application properties", e);
        }
         // Must follow the file bindings so boundKeys already holds every file key; run first,
         // defaults would claim those names and the file values would be dropped as duplicates.
         this.bindDefaults();
    }

    private void bindDefaults() {
        // Defaults go through bindProperty like file values, so they get the same typed bindings.
        this.defaults.put("DatabasePath", "databases");
        this.defaults.put("MaxFileSize", "8388608000");
        this.defaults.put("IncludedRootPaths", "");
        this.defaults.put("ExcludedRootPaths", "");
        this.defaults.put("MaximumTempDirectorySizePercentage", "" + 20);
        this.defaults.put("RemoveEntireConfigDirectoryOnUninstall", "" + true);
        this.defaults.put("DownSamplingEnabled", "" + false);

        // HashMap order is unspecified, but every key is distinct, so order does not change which
        // bindings result.
        for (Map.Entry<String, String> entry : this.defaults.entrySet()) {
            String key = entry.getKey();
            if (!this.boundKeys.contains(key)) {
                this.bindProperty(key, entry.getValue());
            }
        }
    }

    void bindProperties(Binder binder, Properties properties) {
        binder.skipSources(Names.class);

        for (Enumeration<?> propertiesEnum = properties.propertyNames(); propertiesEnum.hasMoreElements(); ) {
            String key = (String) propertiesEnum.nextElement();
            String value = properties.getProperty(key);
            this.bindProperty(key, value);
        }
    }

    /**
     * The first binding of a name wins; any later value for it is only logged together with the
     * name.
     */
    private void bindProperty(String name, String value) {
        if (this.boundKeys.contains(name)) {
            Logger.warn("Property already bound", CommonProtos.LogType.Guice, CommonProtos.LogSubType.Property,  LogUtil.formatProperties(new Object[]{name, value}));
        } else {
            // Remove spaces and non-breaking spaces:
            String strippedValue = StringUtil.removeChars(value, new char[]{' ', '\u00A0'});
            // Uses | rather than || so every parser runs: a value accepted by several parsers gets
            // a constant binding for each, and injection points of any of those types can read it.
            boolean bound = this.bindBoolean(name, strippedValue) | this.bindInteger(name, strippedValue) | this.bindDouble(name, strippedValue) | this.bindLong(name, strippedValue);
            if (bound == false) {
                // The string binding keeps the original value, spaces included, since the stripped
                // copy only served the typed parsers.
                this.bindString(name, value);
            }

            // Marked even when only the string binding was made, so defaults and later files skip
            // this name.
            this.boundKeys.add(name);
        }
    }

    private boolean bindBoolean(String name, String value) {
        Boolean boolValue = StringParser.parseBoolean(value);
        if (boolValue != null) {
            constantBinding(name).to(boolValue.booleanValue());
            return true;
        }
        return false;
    }

    private boolean bindInteger(String name, String value) {
        Integer integerValue = StringParser.parseInteger(value);
        if (integerValue != null) {
            constantBinding(name).to(integerValue.intValue());
            return true;
        }
        return false;
    }

    private boolean bindDouble(String name, String value) {
        Double doubleValue = StringParser.parseDouble(value);
        if (doubleValue != null) {
            constantBinding(name).to(doubleValue.doubleValue());
            return true;
        }
        return false;
    }

    private boolean bindLong(String name, String value) {
        Long longValue = StringParser.parseLong(value);
        if (longValue != null) {
            constantBinding(name).to(longValue.longValue());
            return true;
        }
        return false;
    }

    private boolean bindString(String name, String value) {
        if (value != null) {
            constantBinding(name).to(value);
            return true;
        }
        return false;
    }

    private ConstantBindingBuilder constantBinding(String name) {
        return this.bindConstant().annotatedWith(Names.named(name));
    }

    @Provides
    @Singleton
    @Named("ConfigPaths")
    public String[] provideConfigPaths() {
        return configPaths;
    }

    @Provides
    @Singleton
    @Named("MainConfigPath")
    public String provideMainConfigPath() {
        // The first path is treated as the main one; an empty path array throws
        // ArrayIndexOutOfBoundsException here.
        return configPaths[0];
    }

    /**
     * Called by Guice at injection time and directly by the constructor and configure; the null
     * check makes every caller get the same manager.
     */
    @Provides
    @Singleton
    public PropertiesManager providePropertiesManager(){
        if(this.propertiesManager == null){
            this.propertiesManager = new PropertiesManager(provideConfigPaths(), provideMainConfigPath());
        }
        return this.propertiesManager;
    }
}
