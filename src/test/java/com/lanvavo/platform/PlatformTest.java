/*
 * Checks Platform on a Linux host: the singleton and its config paths under an overridable app
 * path, portable mode in a child JVM, and country and language codes from the default Locale. It
 * also checks how filter strings are sorted into contains, startsWith, endsWith and regex lists.
 * WindowsPlatform and MacOSXPlatform are built here too, to test their own path rules, after
 * provideKernel32 has made Kernel32 loadable.
 */
package com.lanvavo.platform;

import com.lanvavo.platform.windows.WindowsPowerStatusCheckerTest;
import com.lanvavo.protocol.CommonProtos;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

public class PlatformTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads PathFilterLists' private field named kind plus Array, so contains gives containsArray.
     */
    private static List<Object> filters(Object lists, String kind) throws Exception {
        Field f = Platform.PathFilterLists.class.getDeclaredField(kind + "Array");
        f.setAccessible(true);
        return Arrays.asList((Object[]) f.get(lists));
    }

    /**
     * Runs in its own JVM because it sets the static portable flag; the @ marks where the path
     * starts in the output.
     */
    public static class Portable {
        public static void main(String[] args) {
            Platform.portable = true;
            System.out.print("@" + Platform.getAppPath());
        }
    }

    @Test
    public void instanceAndPaths() throws Exception {
        Platform platform = Platform.getInstance();
        assertSame(platform, Platform.getInstance());
        assertTrue(platform instanceof LinuxPlatform);
        assertEquals(CommonProtos.PlatformEnum.Linux, platform.getPlatformEnum());
        assertTrue(platform.isDesktop());
        Path app = tmp.getRoot().toPath();
        Path old = Platform.overrideAppPath;
        // overrideAppPath is static, so the old value is restored in finally for the other tests.
        Platform.overrideAppPath = app;
        try {
            assertEquals(app, Platform.getAppPath());
            assertEquals(app.resolve("config/config.xml"), platform.getConfigPath());
            assertEquals(app.resolve("config/config.xml").toString(), platform.getConfigPathString());
        } finally {
            Platform.overrideAppPath = old;
        }
    }

    @Test
    public void portableUsesWorkingDirAndOpensIt() throws Exception {
        File cwd = tmp.newFolder("cwd");
        // Launches the same classpath with cwd as working directory and stderr discarded.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-exports", "java.base/sun.nio.fs=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Portable.class.getName()).directory(cwd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        // Output after the last @ is the app path, which must equal the canonical working
        // directory.
        assertEquals(cwd.getCanonicalPath(), out.substring(out.lastIndexOf('@') + 1));
        // Portable mode also leaves the directory writable by others.
        assertTrue(Files.getPosixFilePermissions(cwd.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void localeCodes() {
        Locale old = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            Platform p = new LinuxPlatform();
            // The code comes back lowercased from the Locale's BR.
            assertEquals("br", p.getCountryCode());
            assertEquals("pt", p.getLanguageCode());
            Locale.setDefault(new Locale("en"));
            Platform blank = new LinuxPlatform();
            assertEquals("", blank.getCountryCode());
            Locale.setDefault(Locale.GERMANY);
            // An empty code is looked up again on each call, so blank follows the new default,
            // while p keeps the br it already has.
            assertEquals("de", blank.getCountryCode());
            assertEquals("br", p.getCountryCode());
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void filterRules() throws Exception {
        Platform platform = Platform.getInstance();
        Platform.PathFilterLists lists = new Platform.PathFilterLists();
        platform.addFilter(lists, " Contains:/Foo/ ");
        platform.addFilter(lists, "Contains:/Foo/");
        platform.addFilter(lists, "Contains: ");
        platform.addFilter(lists, "StartsWith:/dev/");
        platform.addFilter(lists, "EndsWith:.tmp");
        platform.addFilter(lists, "contains:.*x");
        // Values are trimmed, a repeated value and a blank one are not added here, and lowercase
        // contains: is no keyword, so the whole string becomes a regex.
        assertEquals(Arrays.asList("/Foo/"), filters(lists, "contains"));
        assertEquals(Arrays.asList("/dev/"), filters(lists, "startsWith"));
        assertEquals(Arrays.asList(".tmp"), filters(lists, "endsWith"));
        assertEquals("contains:.*x", filters(lists, "regex").get(0).toString());
        Platform.PathFilterLists blankFirst = new Platform.PathFilterLists();
        platform.addFilter(blankFirst, "EndsWith:");
        // On a fresh list an empty EndsWith value is kept.
        assertEquals(Arrays.asList(""), filters(blankFirst, "endsWith"));
    }

    @Test
    public void windowsAndMacRules() throws Exception {
        WindowsPowerStatusCheckerTest.provideKernel32();
        WindowsPlatform windows = new WindowsPlatform();
        assertEquals("/$RECYCLE.BIN/", windows.normalizeFilterPath("/$Recycle.Bin/"));
        Field f = WindowsPlatform.class.getDeclaredField("filters");
        f.setAccessible(true);
        List<Object> contains = filters(f.get(null), "contains");
        assertTrue(contains.contains("/SYSTEM VOLUME INFORMATION/") && contains.contains("THUMBS.DB"));
        // Windows filters are stored uppercase, as normalizeFilterPath produces, so the mixed-case
        // form is absent.
        assertFalse(contains.contains("Thumbs.db"));
        Path drive = Paths.get("C:");
        assertNotSame(drive, windows.normalizePath(drive));
        // A bare drive C: is replaced by a new path C:/, while drive-relative C:x is returned as
        // the same object.
        assertEquals(Paths.get("C:/"), windows.normalizePath(drive));
        Path other = Paths.get("C:x");
        assertSame(other, windows.normalizePath(other));
        assertTrue(windows.isCaseInsensitive() && windows.isWindows() && windows.supportsRecursiveWatching());

        MacOSXPlatform mac = new MacOSXPlatform();
        assertTrue(mac.isExcludedFile(Paths.get("/System/Library"), null));
        assertFalse(mac.isExcludedFile(Paths.get("/SystemX"), null));
        // Mac exclusion matches /System and its children at the root only, not a longer name or a
        // System folder deeper down.
        assertFalse(mac.isExcludedFile(Paths.get("/Users/a/System"), null));
    }
}
