/*
 * Every check reads JVM system properties, so no Platform instance is needed to answer it.
 */
package com.lanvavo.util;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * OS checks from system properties only, so they can run before Platform is created.
 */
public class PlatformLight {

    /**
     * Read once at class load, so a later System.setProperty of os.name does not change the
     * answers below.
     */
    private static final String osName = System.getProperty("os.name", "");

    /**
     * Application data shared by all users, and the per-user one for code running in-process.
     */
    public static final Path OSX_APPLICATION_WRITEABLE_PATH = Paths.get("/Library/Application Support/Examplesoft");
    /**
     * Built from user.home at class load, pointing into that user's Library/Application Support
     * folder.
     */
    public static final Path OSX_APPLICATION_WRITEABLE_USER_PATH = Paths.get(System.getProperty("user.home", ""), "Library/Application Support/Examplesoft");

    public static boolean isWindows() {
        return osName.startsWith("Windows");
    }

    public static boolean isMacOSX() {
        return osName.startsWith("Mac");
    }

    /**
     * Also true on Android, whose os.name is "Linux".
     */
    public static boolean isLinux() {
        // A prefix test, so any os.name beginning with Linux counts.
        return osName.startsWith("Linux");
    }

    public static boolean isAndroid() {
        // Android's runtime reports "The Android Project" as its vendor.
        return System.getProperty("java.vendor", "").contains("Android");
    }
}
