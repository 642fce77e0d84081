/*
 * Small helpers: one writes stack trace elements onto one line, and one reports a version read
 * from a package's manifest data.
 */
package com.lanvavo.util;

public class UtilLight {

    private static String cachedVersion = "";

    public static void appendStackTrace(StringBuilder builder, StackTraceElement[] elements) {
        // Null or empty input appends nothing. Otherwise each element gets a leading space, and
        // one more space follows the last.
        if (elements == null || elements.length == 0) {
            return;
        }
        for (StackTraceElement element : elements) {
            builder.append(' ').append(element);
        }
        builder.append(' ');
    }

    public static String getVersion(Class clazz) {
        // A non-empty cachedVersion wins. Otherwise the implementation version of clazz's package
        // is used when present.
        if (cachedVersion != null && cachedVersion.length() > 0) {
            return cachedVersion;
        }
        String version = clazz.getPackage().getImplementationVersion();
        if (version != null && version.length() != 0) {
            return version;
        }
        // fallback when the package has no implementation version
        return "1.1.0-SNAPSHOT";
    }
}
