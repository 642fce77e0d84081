/*
 * Binds configuration read from the single config path the platform reports, reusing all parsing
 * and binding from BasePropertiesModule.
 */
package com.lanvavo.config;

import com.lanvavo.guice.BasePropertiesModule;
import com.lanvavo.platform.Platform;
import com.google.inject.Inject;

public class ProductionPropertiesModule extends BasePropertiesModule {

    @Inject
    public ProductionPropertiesModule() {
        super("", Platform.getInstance().getConfigPathString());
    }
}
