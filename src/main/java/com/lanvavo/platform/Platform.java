/*
 * Base class for per-operating-system behaviour, and holder of process-wide application-path
 * state. getInstance creates the single platform lazily, picking Windows, macOS or Linux by the
 * running OS. The base constructor registers shared exclusion filters and reports country,
 * language and platform name to Analytics. getAppPath resolves the application directory once,
 * from the override, from the working directory in portable mode, or from the platform's app-data
 * path, and may widen its permissions; getConfigDir and getConfigPath build on it. Subclasses fill
 * in the abstract file-system hooks and may normalise filter strings before PathFilterLists stores
 * them.
 */
package com.lanvavo.platform;

import com.lanvavo.analytics.Analytics;
import com.lanvavo.analytics.SplitTest;
import com.lanvavo.io.FileUtil;
import com.lanvavo.logging.LogUtil;
import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.PlatformLight;
import com.lanvavo.util.Util;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class Platform {

    /**
     * Read only by resolveAppPath; set it before the first getAppPath call, because the resolved
     * path is cached afterwards.
     */
    public static boolean portable = false;
    /**
     * When non-null, getAppPath returns it on every call without resolving, caching or fixing
     * permissions.
     */
    public static Path overrideAppPath = null;
    /**
     * Guards the one-time permission fix in ensureWritablePath across all instances.
     */
    private static final Object lock = new Object();
    private static final Pattern windowsUserPattern = Pattern.compile("^[A-z]:/(Users|Documents and Settings)/[a-zA-Z0-9_]+/", Pattern.CASE_INSENSITIVE);
    private static final Pattern sdCardPattern = Pattern.compile("^/mnt/(sdcard|extSdCard)/", Pattern.CASE_INSENSITIVE);
    private static final Pattern macUserPattern = Pattern.compile("^/Users/", Pattern.CASE_INSENSITIVE);
    /**
     * Keys are folder names with a trailing slash, each mapped to a backup category;
     * mediaCategoriesNoDcim holds the same entries as mediaCategories except DCIM/.
     */
    private static final HashMap<String, ClientAPIProtos.BackupCategory> photoDocumentCategories = new HashMap<>(4);
    private static final HashMap<String, ClientAPIProtos.BackupCategory> mediaCategories = new HashMap<>(5);
    private static final HashMap<String, ClientAPIProtos.BackupCategory> mediaCategoriesNoDcim = new HashMap<>(4);

    static {
        photoDocumentCategories.put("Pictures/", ClientAPIProtos.BackupCategory.Photos);
        photoDocumentCategories.put("My Pictures/", ClientAPIProtos.BackupCategory.Photos);
        photoDocumentCategories.put("Documents/", ClientAPIProtos.BackupCategory.Documents);
        photoDocumentCategories.put("My Documents/", ClientAPIProtos.BackupCategory.Documents);

        mediaCategories.put("DCIM/", ClientAPIProtos.BackupCategory.Photos);
        mediaCategories.put("Pictures/", ClientAPIProtos.BackupCategory.Photos);
        mediaCategories.put("Documents/", ClientAPIProtos.BackupCategory.Documents);
        mediaCategories.put("Movies/", ClientAPIProtos.BackupCategory.Videos);
        mediaCategories.put("Music/", ClientAPIProtos.BackupCategory.Music);

        mediaCategoriesNoDcim.put("Pictures/", ClientAPIProtos.BackupCategory.Photos);
        mediaCategoriesNoDcim.put("Documents/", ClientAPIProtos.BackupCategory.Documents);
        mediaCategoriesNoDcim.put("Movies/", ClientAPIProtos.BackupCategory.Videos);
        mediaCategoriesNoDcim.put("Music/", ClientAPIProtos.BackupCategory.Music);
    }

    /**
     * Filled on the first getAppPath call that finds no override.
     */
    private static Path cachedAppPath = null;
    /**
     * Per-instance filters holding the common exclusions added in the constructor, kept apart from
     * the static lists in the subclasses.
     */
    private final PathFilterLists pathFilters = new PathFilterLists();
    private volatile Set<Path> cachedPaths = null;
    private final Object pathsLock = new Object();
    /**
     * Empty until the first successful lookup; a blank value makes the getter ask the platform
     * again.
     */
    private String countryCode = "";
    private String languageCode = "";
    private static HashSet<CommonProtos.PlatformEnum> knownPlatforms;
    /**
     * Set after the first permission-fix attempt, whether it succeeded or not, so the fix runs at
     * most once per process.
     */
    private static volatile boolean pathWritable = false;
    private static volatile Platform cachedInstance = null;

    /**
     * Runs before the subclass constructor, so the overridden methods it reaches
     * (normalizeFilterPath, getCountry2, getLanguage2, getPlatformEnum) must not depend on
     * subclass fields; the shown overrides return constants or read the default Locale.
     */
    protected Platform() {
        addFilter(pathFilters, "Contains:/iPod Photo Cache/");
        addFilter(pathFilters, "Contains:/Google/Chrome/");
        addFilter(pathFilters, "Contains:/Mozilla/Firefox/");
        addFilter(pathFilters, "Contains:/Examplesoft-ongoing-download-");

        addFilter(pathFilters, "EndsWith:.gsheet");
        addFilter(pathFilters, "EndsWith:.gdoc");
        addFilter(pathFilters, "EndsWith:.gslides");
        addFilter(pathFilters, "EndsWith:.gmap");
        addFilter(pathFilters, "EndsWith:.gdraw");
        addFilter(pathFilters, "EndsWith:.gform");
        addFilter(pathFilters, "EndsWith:.gsite");
        addFilter(pathFilters, "EndsWith:.tmp");

        Analytics.addProperty("Country code", getCountryCode());
        Analytics.addProperty("Language", getLanguageCode());
        Analytics.addProperty("Platform", getPlatformName());
    }

    /**
     * Precedence: overrideAppPath first, then the cached value, then a fresh resolveAppPath whose
     * result is cached.
     */
    public static Path getAppPath() {
        Path result = overrideAppPath;
        if (result != null) {
            return result;
        }

        result = cachedAppPath;
        if (result == null) {
            result = resolveAppPath();
            cachedAppPath = result;
        }
        return result;
    }

    private static Path resolveAppPath() {
        Platform platform = Platform.getInstance();
        Path result;
        // Portable mode uses the working directory; toRealPath resolves symbolic links, and if it
        // fails the plain absolute path is kept.
        if (portable) {
            result = Paths.get("./").toAbsolutePath();
            try {
                result = result.toRealPath();
            } catch (Throwable ignored) {
            }
        } else {
            result = platform.getAppDataPath().toAbsolutePath();
        }

        // Runs on every resolution, but the pathWritable flag limits the actual fix to the first
        // one.
        platform.ensureWritablePath(result);
        return result;
    }

    private void ensureWritablePath(Path path) {
        // Windows returns false here, so only macOS and Linux reach the fix.
        if (!requiresPermissionFix()) {
            return;
        }

        synchronized (lock) {
            if (!pathWritable) {
                try {
                    File pathFile = path.toFile();
                    // The false ownerOnly argument grants write and read to all users, not just
                    // the owner; the returned booleans are ignored, and checkWritable reports the
                    // outcome instead.
                    pathFile.setWritable(true, false);
                    pathFile.setReadable(true, false);
                    checkWritable(path);
                } catch (Throwable t) {
                    Logger.error("Failed to make path writable", CommonProtos.Severity.Severity3, LogUtil.formatValue(path), t);
                } finally {
                    pathWritable = true;
                }
            }
        }
    }

    /**
     * Only logs: a path that is not writable, or a check that fails, produces an error entry and
     * never an exception.
     */
    private static void checkWritable(Path path) {
        try {
            if (!FileUtil.isWritable(path)) {
                Logger.error("Application path dir is not writable.", CommonProtos.LogType.BackgroundServiceStarter, CommonProtos.LogSubType.Start, LogUtil.formatValue(path));
            }
        } catch (Throwable t) {
            Logger.error("Failed to check application path writability.", CommonProtos.LogType.BackgroundServiceStarter, CommonProtos.LogSubType.Start, CommonProtos.Severity.Severity6, t);
        }
    }

    public String getConfigPathString() {
        try {
            return getConfigPath().toString();
        } catch (Throwable t) { // Fall back to the bare file name
            Logger.error("Unable to get config path");
            // A bare relative name, resolved against the process working directory wherever it is
            // used as a path.
            return "config.xml";
        }
    }

    public Path getConfigPath() {
        // Example: an app path of /opt/app gives /opt/app/config/config.xml.
        return getConfigDir().resolve("config.xml");
    }

    /**
     * cachedInstance is checked first; when it is null, the holder class creates the platform on
     * first use.
     */
    public static Platform getInstance() {
        Platform result = cachedInstance;
        if (result != null) {
            return result;
        }

        return LazyHolder.instance;
    }

    public static Path getConfigDir() {
        return getAppPath().resolve("config");
    }

    /**
     * Checked in the order Windows, macOS, Linux. The exception is thrown inside LazyHolder's
     * static initialiser, so the first getInstance call sees ExceptionInInitializerError and later
     * calls see NoClassDefFoundError.
     */
    private static Platform createPlatform() {
        if (PlatformLight.isWindows()) {
            return new WindowsPlatform();
        } else if (PlatformLight.isMacOSX()) {
            return new MacOSXPlatform();
        } else if (PlatformLight.isLinux()) {
            return new LinuxPlatform();
        }
        throw new RuntimeException("Unknown platform");
    }

    public abstract CommonProtos.PlatformEnum getPlatformEnum();

    public String getPlatformName() {
        return getPlatformEnum().name();
    }

    /**
     * Trims the pattern, strips a known prefix and normalises the rest; anything without a prefix
     * is treated as a regex. Example on Windows: "Contains:/MSOCache" becomes the contains filter
     * "/MSOCACHE", while regexes are not upper-cased but compiled case-insensitive instead.
     */
    void addFilter(PathFilterLists filterLists, String pattern) {
        final String trimPattern = pattern.trim();
        if (trimPattern.startsWith("Contains:")) {
            filterLists.addContains(normalizeFilterPath(trimPattern.substring("Contains:".length())));
        } else if (trimPattern.startsWith("StartsWith:")) {
            filterLists.addStartsWith(normalizeFilterPath(trimPattern.substring("StartsWith:".length())));
        } else if (trimPattern.startsWith("EndsWith:")) {
            filterLists.addEndsWith(normalizeFilterPath(trimPattern.substring("EndsWith:".length())));
        } else {
            filterLists.addRegex(compilePattern(trimPattern));
        }
    }

    /**
     * Decided by the running OS through PlatformLight, not by the instance's isWindows override.
     */
    private static Pattern compilePattern(String pattern) {
        if (PlatformLight.isWindows()) {
            return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        }
        return Pattern.compile(pattern);
    }

    public String getCountryCode() {
        // The lookup repeats while the cached code is blank; a null from getCountry2 leaves it
        // empty for the next call.
        if (Util.isBlank(countryCode)) {
            // Cache the lower-cased country code
            String result = getCountry2();
            if (result != null) {
                countryCode = result.toLowerCase();
            }
        }
        return countryCode;
    }

    public String getLanguageCode() {
        // Same caching rule as getCountryCode: retried while blank, with null leaving it empty.
        if (Util.isBlank(languageCode)) {
            // Cache the lower-cased language code
            String result = getLanguage2();
            if (result != null) {
                languageCode = result.toLowerCase();
            }
        }
        return languageCode;
    }

    public int getIoBufferSize() {
        // This split test must yield an Integer; any other type throws ClassCastException.
        return SplitTest.IOBufferSize.getValueOrMiddleDefault();
    }

    abstract String getCountry2();

    abstract String getLanguage2();

    /**
     * Identity here; WindowsPlatform upper-cases, so the contains, starts-with and ends-with
     * filters compare in one case.
     */
    public String normalizeFilterPath(String path) {
        return path;
    }

    public boolean isDesktop() {
        return false;
    }

    public boolean isWindows() {
        return false;
    }

    /**
     * FileUtil caches directory listings only where changes on disk can be watched.
     */
    public boolean supportsFileWatching() {
        return true;
    }

    /**
     * False: every platform here is watched through the JDK's WatchService, so FileUtil never
     * calls startWatchingPath or stopWatchingPath.
     */
    public boolean usesPlatformFileWatcher() {
        return false;
    }

    /**
     * The JDK's file-tree watch modifier (ExtendedWatchEventModifier.FILE_TREE) works only on
     * Windows.
     */
    public boolean supportsRecursiveWatching() {
        return isWindows();
    }

    /**
     * None of the shown platforms overrides this, so it throws on each of them.
     */
    public void startWatchingPath(Path path) {
        throw new UnsupportedOperationException("No platform file watcher");
    }

    public void stopWatchingPath(Path path) {
        throw new UnsupportedOperationException("No platform file watcher");
    }

    /**
     * The base returns null rather than a stream; among the shown platforms only MacOSXPlatform
     * overrides it, so Windows and Linux return null.
     */
    public InputStream openInputStream(Path path) throws FileNotFoundException {
        return null;
    }

    /**
     * Returns null on every shown platform, none of which overrides it.
     */
    public OutputStream openOutputStream(Path path, OpenOption... options) {
        return null;
    }

    public boolean isNetworkPath() {
        return false;
    }

    public boolean isSameVolume(Path source, Path target) {
        return false;
    }

    public boolean canMove(Path source, Path target) {
        return false;
    }

    public abstract boolean isSandboxed();

    public abstract boolean isExcludedFile(Path path, BasicFileAttributes attr);

    public abstract void makeWritable(Path path);

    public abstract Path getAppDataPath();

    public abstract void makeHidden(Path path);

    /**
     * Decides whether ensureWritablePath touches permissions at all.
     */
    protected abstract boolean requiresPermissionFix();

    public abstract Path normalizePath(Path filePath);

    public abstract boolean isCaseInsensitive();

    public abstract boolean supportsFileAttributes();

    public abstract boolean supportsThumbnails();

    public boolean isSpecialPath(Path path) {
        return false;
    }

    public boolean isHiddenFile(Path path) {
        return false;
    }

    /**
     * Copy-on-write filter store: each add, under the lock, swaps in a new immutable list and
     * rebuilds the matching array from it, so a published list is never changed in place. The
     * first entry of each string list is accepted even if blank; later blank or already present
     * strings are skipped.
     */
    public static final class PathFilterLists {
        private List<Pattern> regexFilters = new ArrayList<>();
        private List<String> containsFilters = new ArrayList<>();
        private List<String> startsWithFilters = new ArrayList<>();
        private List<String> endsWithFilters = new ArrayList<>();

        private Pattern[] regexArray = new Pattern[]{};
        private String[] containsArray = new String[]{};
        private String[] startsWithArray = new String[]{};
        private String[] endsWithArray = new String[]{};
        private final Object lock = new Object();

        /**
         * The duplicate check uses Pattern.equals, which compares object identity, not pattern
         * text.
         */
        void addRegex(Pattern pattern) {
            synchronized (lock) {
                if (regexFilters.isEmpty()) {
                    regexFilters = ImmutableList.of(pattern);
                } else if (!regexFilters.contains(pattern)) {
                    regexFilters = ImmutableList.<Pattern>builder().addAll(regexFilters).add(pattern).build();
                }
                // Rebuilt on every call, even when the pattern was not added.
                regexArray = regexFilters.toArray(new Pattern[regexFilters.size()]);
            }
        }

        void addContains(String filter) {
            synchronized (lock) {
                if (containsFilters.isEmpty()) {
                    containsFilters = ImmutableList.of(filter);
                } else if (!Util.isBlank(filter) && !containsFilters.contains(filter)) {
                    containsFilters = ImmutableList.<String>builder().addAll(containsFilters).add(filter).build();
                }
                containsArray = containsFilters.toArray(new String[containsFilters.size()]);
            }
        }

        void addStartsWith(String filter) {
            synchronized (lock) {
                if (startsWithFilters.isEmpty()) {
                    startsWithFilters = ImmutableList.of(filter);
                } else if (!Util.isBlank(filter) && !startsWithFilters.contains(filter)) {
                    startsWithFilters = ImmutableList.<String>builder().addAll(startsWithFilters).add(filter).build();
                }
                startsWithArray = startsWithFilters.toArray(new String[startsWithFilters.size()]);
            }
        }

        void addEndsWith(String filter) {
            synchronized (lock) {
                if (endsWithFilters.isEmpty()) {
                    endsWithFilters = ImmutableList.of(filter);
                } else if (!Util.isBlank(filter) && !endsWithFilters.contains(filter)) {
                    endsWithFilters = ImmutableList.<String>builder().addAll(endsWithFilters).add(filter).build();
                }
                endsWithArray = endsWithFilters.toArray(new String[endsWithFilters.size()]);
            }
        }
    }

    /**
     * Initialization-on-demand holder: the JVM runs createPlatform once, under
     * class-initialisation locking, on the first access to instance.
     */
    private static class LazyHolder {
        private static final Platform instance = createPlatform();
    }
}
