/*
 * Supplies the locale and desktop answers shared by the desktop platforms: country and language
 * come from the JVM's default Locale, and isDesktop reports true.
 */
package com.lanvavo.platform;

import java.util.Locale;

abstract class DesktopPlatform extends Platform {

    @Override
    public String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public boolean isDesktop() {
        return true;
    }
}
