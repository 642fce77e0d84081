/*
 * Builds the content-provider URI and package name for the production and dev variants from fixed
 * literals. The dev variant inserts ".dev" after the base package.
 */
package com.lanvavo.android.content;

public class ContentProviderHelper {

    private static String devContentUri = buildContentUri(true);

    private static String contentUri = buildContentUri(false);

    private static void appendAuthority(boolean dev, StringBuilder sb) {
        appendPackageName(dev, sb);
        // The authority is the package name plus the provider suffix, so the dev variant gets its
        // own authority.
        sb.append(".LanvavoContentProvider");
    }

    public static String getContentUri(boolean dev) {
        return dev ? devContentUri : contentUri;
    }

    private static String buildContentUri(boolean dev) {
        StringBuilder sb = new StringBuilder();
        sb.append("content://");
        appendAuthority(dev, sb);
        sb.append("/cte");
        return sb.toString();
    }

    public static String getPackageName(boolean dev) {
        // Shares appendPackageName with the URI builder, so the package name and authority prefix
        // always match: "com.lanvavo.android" or "com.lanvavo.android.dev".
        StringBuilder sb = new StringBuilder("");
        appendPackageName(dev, sb);
        return sb.toString();
    }

    private static void appendPackageName(boolean dev, StringBuilder sb) {
        sb.append("com.lanvavo.android");
        if (dev) {
            sb.append(".dev");
        }
    }

}
