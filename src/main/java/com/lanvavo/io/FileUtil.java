/*
 * Provides file system helpers: paths normalized to absolute, forward-slash strings, streams
 * opened through Platform with JDK fallbacks, and retried create and delete calls. Directory
 * listings are read through walkPathWithCache and kept in subPathCache under their normalized
 * string, but only while a watch makes sure that changes reach them. Watches go either to Platform
 * or to a lazily started JDK WatchService whose keys sit in watchKeys under watchLock. Every
 * create or delete invalidates the parent's cached listing. The exists and getFileAttributes calls
 * answer from the parent's listing where they can, and may list the parent to fill the cache.
 */
package com.lanvavo.io;

import com.lanvavo.cache.TimeExpiringLruCache;
import com.lanvavo.logging.LogUtil;
import com.lanvavo.logging.Logger;
import com.lanvavo.platform.Platform;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.retry.IORunnable;
import com.lanvavo.retry.ITransientErrorDetector;
import com.lanvavo.retry.Retryer;
import com.lanvavo.retry.RetryerBuilder;
import com.lanvavo.util.StringUtil;
import com.lanvavo.util.Util;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.RateLimiter;
import com.sun.nio.file.ExtendedWatchEventModifier;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import jdk.internal.ref.Cleaner;
import sun.nio.fs.BasicFileAttributesHolder;

/**
 * Every member is static except onShutdown, which runs only when an instance is registered with a
 * Guava EventBus that posts ShutdownEvent.
 */
public class FileUtil {

    /**
     * The feature flags below are read from this instance once, when the class loads.
     */
    private static final Platform platform = Platform.getInstance();

    private static final Object platformLock = new Object();
    private static final Object cacheLock = new Object();
    /**
     * Guards watchService, watcherThread, watchModifiers and watchKeys. It is reentrant, so
     * unwatchAll can call removeWatch while holding it.
     */
    private static final Object watchLock = new Object();

    private static final char[] invalidFileNameChars = new char[] { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };
    private static volatile Thread watcherThread;
    private static volatile WatchService watchService;
    /**
     * Null until startWatchService runs, which is why registerWatch starts the service before
     * passing these on.
     */
    private static ExtendedWatchEventModifier[] watchModifiers;
    /**
     * Built lazily by getTempDir and rebuilt by recreateTempDirIfMentioned when an error text
     * names the temp dir.
     */
    private static Path cachedTempDir;
    /**
     * When set, getTempDir returns it as is and getTempDirBase returns its parent.
     */
    private static Path tempDirOverride;
    private static final FileAttributeGetter attributeGetter = new FileAttributeGetter() {
    };
    /**
     * Always "/", whatever the platform, because normalized path strings use forward slashes.
     */
    public static final String separatorString = String.valueOf('/');
    public static final char separatorChar = File.separatorChar;
    /**
     * True where the platform separator is not '/', e.g. '\\' on Windows. replaceSeparators does
     * nothing otherwise.
     */
    private static final boolean needsSeparatorReplace = ('/' != FileUtil.separatorChar);
    /**
     * Keys are normalized absolute paths, as stored by registerWatchKey. unwatchAll replaces the
     * map, so code must not keep a reference to it across calls.
     */
    private static TreeMap<Path, WatchKey> watchKeys = new TreeMap<>();
    /**
     * When false, no listing is cached and every lookup goes to disk.
     */
    private static final boolean watchSupported = platform.supportsFileWatching();
    private static final boolean platformWatching = platform.usesPlatformFileWatcher();
    private static final boolean recursiveWatch = platform.supportsRecursiveWatching();
    /**
     * Exceptions count as transient unless they are NoSuchFileException not about the temp dir.
     * See IOTransientErrorDetector.
     */
    private static final Retryer<Boolean> ioRetryer = new RetryerBuilder<Boolean>().withMaxRetries(2).withErrorDetector(new IOTransientErrorDetector()).withBaseSleep(200L).build();
    /**
     * Maps a normalized directory string to its listing. sizeOf counts each listed entry, so the
     * capacity is measured in entries, and an empty listing adds nothing.
     */
    private static final TimeExpiringLruCache<String, List<NIOFileAttributes>> subPathCache = new TimeExpiringLruCache<String, List<NIOFileAttributes>>(500000, 5000, 300000L) {
        @Override
        protected void entryRemoved(boolean evicted, String key, List<NIOFileAttributes> oldValue, List<NIOFileAttributes> newValue) {
            // In recursive mode watches cover whole subtrees and do not belong to single cache
            // entries, so they are left in place. A replaced listing keeps its watch too.
            if (!recursiveWatch && newValue == null) {
                // Invalidate is false because the entry is already gone from the cache.
                // Invalidating would look the same key up again from inside the cache's own
                // callback.
                FileUtil.removeWatch(Paths.get(key), false); 
            }
        }

        @Override
        protected int sizeOf(String key, List<NIOFileAttributes> value) {
            return value.size();
        }
    };

    /**
     * Modify events are included along with create and delete, so attribute changes of listed
     * entries also reach the watcher.
     */
    private static final WatchEvent.Kind[] watchEventKinds = {StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY};

    /**
     * Shared by openInputStream and openDirectoryStream. acquire blocks the caller once more than
     * 10000 opens per second are requested.
     */
    private static final RateLimiter ioRateLimiter = RateLimiter.create(10000.0);
    private static final DirectoryStream.Filter<Path> acceptAllFilter = new DirectoryStream.Filter<Path>() {
        @Override
        public boolean accept(Path entry) {
            return true;
        }
    };
    /**
     * Zero retries means a single attempt. The retryer is used only to run the read through the
     * same error handling.
     */
    private static final Retryer<BasicFileAttributes> attributesRetryer = new RetryerBuilder<BasicFileAttributes>().withMaxRetries(0).withErrorDetector(new IOTransientErrorDetector()).withBaseSleep(200L).build();

    /**
     * Consults the parent's listing first, listing the parent if no listing is cached. A null
     * result or any Throwable falls back to the disk check, so a file missing from a stale listing
     * is still found.
     */
    public static boolean exists(Path filePath) {
        try {
            NIOFileAttributes nioFileAttributes = getFileAttributes(filePath, true);
            if (nioFileAttributes != null) {
                return true;
            }
        } catch (Throwable t) {
            
        }
        return existsOnDisk(filePath);
    }

    public static boolean existsOnDisk(Path filePath) {
        return Files.exists(filePath);
    }

    /**
     * Null or empty gives "". Otherwise Guava takes the text after the last dot of the name part,
     * e.g. "a.tar.gz" gives "gz" and "README" gives "".
     */
    public static String getExtension(String fileName) {
        if (Util.isEmpty(fileName)) {
            return "";
        }

        return com.google.common.io.Files.getFileExtension(fileName);
    }

    public static String getPathExtension(Path filePath) {
        return getExtension(getFileNameString(filePath));
    }

    /**
     * A root path such as "/" has a null file name, so it gives "" rather than failing.
     */
    public static String getFileNameString(Path filePath) {
        if (Util.isEmptyPath(filePath)) {
            return "";
        }
        Path fileName = filePath.getFileName();
        if (Util.isEmptyPath(fileName)) {
            return "";
        }
        return fileName.toString();
    }

    /**
     * Creates and watches <temp base>/DC. It is called each time the temp dir must be rebuilt.
     */
    private static Path createTempWatchDir() {
        return ensureWatched(getDefaultWatchDir());
    }

    /**
     * Failing to create the directory is fatal (RuntimeException). A failed watch is only logged,
     * since the directory is still usable without one. watchPath does nothing unless watching is
     * recursive.
     */
    private static Path ensureWatched(Path path) {
        try {
            createDirectories(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        try {
            watchPath(path);
        } catch (Exception e) {
            Logger.error("Failed to start watching temp-dir", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.NoLogSubType, e);
        }

        return path;
    }

    /**
     * For example "a/b" gives "a/b/". Where the platform separator differs from '/', a string
     * already ending in that separator, such as "a\\b\\", is returned unchanged.
     */
    public static String appendSeparator(String endPoint) {
        if (FilePathHelper.endsWithFileSeparator(endPoint)) {
            return endPoint;
        }

        if (needsSeparatorReplace && StringUtil.endsWithChar(endPoint, separatorChar)) {
            return endPoint;
        }

        return endPoint + separatorString;
    }

    @Subscribe
    public void onShutdown(ClientAPIProtos.ShutdownEvent event) throws IOException {
        shutdownWatcher();
    }

    /**
     * Keys are cancelled before the service is closed. Nulling watchService lets startWatchService
     * create a fresh service on a later call.
     */
    private static void shutdownWatcher() throws IOException {
        synchronized (watchLock) {
            if (watchService != null) {
                unwatchAll();
                watchService.close(); 
                watchService = null;
                watcherThread = null;
            }
        }
    }

    /**
     * Iterates over a copy because unwatchPath removes entries from watchKeys, which would break
     * iteration over the live map. Each unwatch also invalidates that directory's cached listing.
     */
    private static void unwatchAll() {
        final TreeMap<Path, WatchKey> current = new TreeMap<>();
        current.putAll(watchKeys);
        for (Path path : current.keySet()) {
            unwatchPath(path);
        }
        watchKeys = new TreeMap<>();
    }

    /**
     * Returns null when Platform does the watching or watching is unsupported, because
     * startWatchService then creates nothing.
     */
    static WatchService getWatchService() {
        synchronized (watchLock) {
            startWatchService();
            return watchService;
        }
    }

    /**
     * Idempotent: a service is created only once, until shutdownWatcher clears it. The modifier
     * array is chosen here so every later registerWatch uses the same mode.
     */
    private static void startWatchService() {
        synchronized (watchLock) {
            if (platformWatching || !watchSupported) {
                return;
            }

            if (watchService == null) {
                if (recursiveWatch) {
                    watchModifiers = new ExtendedWatchEventModifier[]{ExtendedWatchEventModifier.FILE_TREE};
                } else {
                    watchModifiers = new ExtendedWatchEventModifier[0];
                }
                try {
                    watchService = FileSystems.getDefault().newWatchService();

                    watcherThread = new Thread(new FileSystemWatcherRunner(recursiveWatch));
                    // A daemon thread does not keep the JVM alive at exit.
                    watcherThread.setDaemon(true);
                    watcherThread.setName("FileWatcherThread");
                    watcherThread.setPriority(Thread.MAX_PRIORITY);
                    watcherThread.start();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static InputStream openBufferedInputStream(Path streamPath) throws FileNotFoundException {
        return new BufferedInputStream(openInputStream(streamPath), Platform.getInstance().getIoBufferSize());
    }

    /**
     * Without APPEND, FileOutputStream truncates an existing file.
     */
    public static OutputStream openOutputStream(Path filePath) throws FileNotFoundException {
        return openOutputStreamWithFallback(filePath, StandardOpenOption.WRITE);
    }

    /**
     * Tries once. On failure it normalizes the path, creates missing parent directories (errors
     * ignored) and tries a second time. If normalizing throws, it retries with the path unchanged.
     * The last attempt's exception reaches the caller.
     */
    private static OutputStream openOutputStreamWithFallback(Path streamPath, OpenOption... options) throws FileNotFoundException {
        try {
            return newFileOutputStream(streamPath, options);
        } catch (Throwable t) {
            Path path = streamPath;
            try {
                path = path.normalize();
            } catch (Exception e) {
                return newFileOutputStream(path, options);
            }
            
            try {
                Path parent = path.getParent();
                if (parent != null) {
                    createDirectories(parent);
                }
            } catch (Exception e) {
                
            }

            return newFileOutputStream(path, options);
        }
    }

    /**
     * FileOutputStream honours only APPEND. The full option set matters only to the Platform
     * fallback, and a null from Platform rethrows the original exception.
     */
    private static OutputStream newFileOutputStream(Path filePath, OpenOption... options) throws FileNotFoundException {
        try {
            return new FileOutputStream(filePath.toFile(), Util.containsOption(options, StandardOpenOption.APPEND));
        } catch (Exception outerException) {
            OutputStream stream = Platform.getInstance().openOutputStream(filePath, options);
            if (stream == null) {
                throw outerException;
            }
            return stream;
        }
    }

    /**
     * Rate-limited. A stream from Platform is used when offered, otherwise a plain FileInputStream
     * is opened.
     */
    public static InputStream openInputStream(Path streamPath) throws FileNotFoundException {
        ioRateLimiter.acquire();
        InputStream stream = Platform.getInstance().openInputStream(streamPath);
        if (stream != null) {
            return stream;
        }

        return new FileInputStream(streamPath.toFile());
    }

    /**
     * checkFile is treated as a directory. A child with a random UUID name is created, given one
     * byte and then deleted in the finally block whatever happened. Any exception along the way
     * gives false.
     */
    public static boolean isWritable(Path checkFile) {

        Path localCheckFile = checkFile.resolve(UUID.randomUUID().toString());
        try {
            createFile(localCheckFile);
            try (OutputStream writer = openOutputStream(localCheckFile);) {
                writer.write(127); 
                writer.flush(); 
                return true;
            }
        } catch (Exception error) {
            return false;
        } finally {
            try {
                deleteFile(localCheckFile);
            } catch (Throwable ignored) {
                
            }
        }
    }

    /**
     * Removes the directory's listing and calls invalidate on each entry it held, so
     * NIOFileAttributes objects handed out earlier are told their data may be old.
     */
    public static void invalidateCache(Path dir) {
        if (!watchSupported) {
            return;
        }

        TimeExpiringLruCache<String, List<NIOFileAttributes>> cache = getSubPathCache();
        String normalizedString = getNormalizedPathString(dir);
        List<NIOFileAttributes> cachedSubPaths = lookupCachedSubPaths(normalizedString, cache);
        if (cachedSubPaths != null) {
            cache.remove(normalizedString);
            for (NIOFileAttributes entry : cachedSubPaths) {
                entry.invalidate();
            }
        }
    }

    public static boolean isFileNotFound(Throwable t) {
        t = unwrapThrowable(t);
        return t instanceof NoSuchFileException || t instanceof FileNotFoundException;
    }

    /**
     * Peels off RuntimeException and ExecutionException wrappers that have a cause. For example
     * RuntimeException(ExecutionException(NoSuchFileException)) gives the NoSuchFileException, and
     * a wrapper without a cause is returned itself.
     */
    private static Throwable unwrapThrowable(Throwable t) {
        while ((t instanceof RuntimeException || t instanceof ExecutionException) && t.getCause() != null) {
            t = t.getCause();
        }
        return t;
    }

    /**
     * A not-found-like error (FileNotFoundException or any FileSystemException) on a path that
     * does exist is reported as access denied. The exists call may list the parent directory.
     */
    public static boolean isAccessDenied(Throwable t, Path filePath) {
        t = unwrapThrowable(t);
        boolean isFileNotFoundLike = t instanceof FileNotFoundException || t instanceof FileSystemException;
        return t instanceof AccessDeniedException || (isFileNotFoundLike && exists(filePath));
    }

    static void clearCache() {
        getSubPathCache().evictAll();
    }

    /**
     * Also drops the directory's cached listing, through removeWatch with invalidate set.
     */
    static boolean unwatchPath(Path path) {
        return removeWatch(path, true);
    }

    /**
     * Unwatches path only while key is the watch held for it: an older key, cancelled here when its
     * listing was dropped, leaves the newer watch of the same directory in place.
     */
    static void unwatchPath(Path path, WatchKey key) {
        synchronized (watchLock) {
            if (watchKeys.get(path) == key) {
                unwatchPath(path);
            }
        }
    }

    /**
     * Returns true only when a JDK key was found and cancelled. The Platform branch always gives
     * false. Invalidation runs before the lock is taken.
     */
    static boolean removeWatch(Path path, boolean invalidate) {
        if (watchSupported) {
            if (invalidate) {
                invalidateCache(path);
            }
            synchronized (watchLock) {
                if (platformWatching) {
                    Platform.getInstance().stopWatchingPath(path);
                } else {
                    WatchKey key = watchKeys.remove(path);
                    if (key != null) {
                        key.cancel();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * In recursive mode any watched ancestor counts: with /a watched, /a/b/c gives true. In
     * non-recursive mode only an exact key matches.
     */
    static boolean isPathWatched(Path filePath) {
        if (!watchSupported) {
            return false;
        }

        synchronized (watchLock) {
            if (recursiveWatch) {
                filePath = getNormalizedPath(filePath);
                while (filePath != null) {
                    if (watchKeys.containsKey(filePath)) {
                        return true;
                    }
                    filePath = filePath.getParent();
                }
                return false;
            } else {
                return watchKeys.containsKey(filePath);
            }
        }
    }

    /**
     * Only acts in recursive mode. The path gets a subtree watch, and its parent a plain one, so
     * events on the directory's own entry, such as its deletion, arrive from the parent. Failures
     * are logged, not thrown.
     */
    public static void watchPath(Path filePath) {
        if (recursiveWatch) {
            try {
                registerWatch(filePath);
                Path parent = filePath.getParent();
                if (parent != null) {
                    registerWatchKey(parent, new ExtendedWatchEventModifier[0]);
                }
            } catch (Throwable t) {
                Logger.warn("Failed to start watching path (recursive).", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.NoLogSubType, t);
            }
        }
    }

    private static void registerWatch(Path filePath) {
        startWatchService();
        registerWatchKey(filePath, watchModifiers);
    }

    /**
     * Paths are normalized so they match how watchKeys is read. Already watched or missing paths
     * are skipped, and the exists check may list the parent. Errors are logged, never thrown.
     */
    private static void registerWatchKey(Path filePath, ExtendedWatchEventModifier[] modifiers) {
        if (!watchSupported) {
            return;
        }

        try {
            filePath = getNormalizedPath(filePath);

            synchronized (watchLock) {
                if (platformWatching) {
                    Platform.getInstance().startWatchingPath(filePath);
                } else {
                    WatchKey watchKey = watchKeys.get(filePath);
                    if (watchKey == null && exists(filePath)) {
                        watchKey = filePath.register(getWatchService(), watchEventKinds, modifiers);
                        try {
                            if (platform.isWindows()) {
                                // Applied before the key is stored. A failure is logged and the
                                // key is still kept.
                                JDK_8029516.applyCleanerPatch(watchKey);
                            }
                        } catch (Exception e) {
                            Logger.error("Error while trying to patch bug 8029516", CommonProtos.LogType.FileUtil, e);
                        }
                        watchKeys.put(filePath, watchKey);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.warn("Failed to start watching path.", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.NoLogSubType, t);
        }
    }

    private static Path getDefaultWatchDir() {
        return resolveWatchDir(getTempDirBase());
    }

    private static Path resolveWatchDir(Path tempDir) {
        return tempDir.resolve("DC");
    }

    /**
     * Order: the override's parent, then the TempDirectory environment variable, then
     * java.io.tmpdir.
     */
    public static Path getTempDirBase() {
        if (tempDirOverride != null) {
            Path baseTempDir = tempDirOverride.getParent();
            if (baseTempDir != null) {
                return baseTempDir;
            }
        }
        String tempDirectory = System.getenv("TempDirectory");
        if (Util.isEmpty(tempDirectory)) {
            tempDirectory = System.getProperty("java.io.tmpdir");
        }
        return Paths.get(tempDirectory);
    }

    public static Path getTempDir() {
        if (tempDirOverride != null) {
            return tempDirOverride;
        }
        if (cachedTempDir == null) {
            cachedTempDir = createTempWatchDir();
        }
        return cachedTempDir;
    }

    /**
     * For example "C:\\a\\b" gives "C:/a/b". Null and empty strings pass through.
     */
    public static String replaceSeparators(String s) {
        if (!needsSeparatorReplace) {
            return s;
        }

        if (Strings.isNullOrEmpty(s)) {
            return s;
        }

        return s.replace(separatorChar, '/');
    }

    
    /**
     * Absolute, forward slashes, one trailing slash removed, and "" for a null or empty path. For
     * example Windows "C:\\" gives "C:/" and then "C:", while Unix "/" stays "/".
     */
    public static String getNormalizedPathString(Path path) {
        if (isEmptyPath(path)) {
            return "";
        }
        return trimTrailingSlash(path.toAbsolutePath().toString());
    }

    /**
     * Removes at most one slash, so "a//" gives "a/". Single characters and "//" are left as they
     * are.
     */
    public static String trimTrailingSlash(String s) {
        s = replaceSeparators(s);
        int length = s.length();

        final int minComparisonLength = 1;
        if (length <= minComparisonLength || isDoubleSlashRoot(s)) {
            return s;
        }

        int lastCharIndex = length - 1;
        if (s.charAt(lastCharIndex) == '/') {
            return s.substring(0, lastCharIndex);
        }

        return s;
    }

    private static boolean isDoubleSlashRoot(String s) {
        return s.length() == 2 && s.charAt(0) == '/' && s.charAt(1) == '/';
    }

    public static Path getNormalizedPath(Path path) {
        return Paths.get(getNormalizedPathString(path));
    }

    /**
     * Paths.get("") has an empty string form, so it counts as empty here.
     */
    public static boolean isEmptyPath(Path path) {
        return path == null || path.toString().equals("");
    }

    public static void createDirectories(final Path dir) throws IOException {
        createDirectory(dir, true);
    }

    /**
     * Tries a single-level create first. If that fails, an existing directory counts as success;
     * otherwise the whole absolute chain is created. The finally block invalidates the parent's
     * listing even on failure, so a cached listing cannot miss the new directory.
     */
    public static void createDirectory(final Path dir, boolean verbose) throws IOException {
        ioRetryer.runWithRetry(new IORunnable() {
            @Override
            public void run() throws IOException {
                try {
                    Files.createDirectory(dir);
                } catch (Exception error) {
                    if (isExistsError(error, dir)) {
                        return;
                    }
                    try {
                        Path path = dir.toAbsolutePath();
                        Files.createDirectories(path);
                        if (exists(path)) {
                            return;
                        }
                        // Thrown inside the inner try, so the catch below runs the existence check
                        // once more before the error leaves.
                        throw error;
                    } catch (Exception error2) {
                        if (isExistsError(error2, dir)) {
                            return;
                        }
                        throw error2;
                    }
                } finally {
                    
                    invalidateParent(dir);
                }
            }
        }, verbose);
    }

    /**
     * Any error counts as "exists" when the directory is present, e.g. an access error on a
     * directory that already exists.
     */
    private static boolean isExistsError(Exception e, Path dir) {
        return e instanceof FileAlreadyExistsException || exists(dir);
    }

    /**
     * An existing file is left as is and counts as success. Otherwise the parents are created and
     * the create is tried once more.
     */
    public static void createFile(final Path file) throws IOException {
        ioRetryer.runWithRetry(new IORunnable() {
            @Override
            public void run() throws IOException {
                try {
                    Files.createFile(file);
                } catch (Exception e) {
                    if (e instanceof FileAlreadyExistsException) {
                        return;
                    }
                    try {
                        Path path = file.toAbsolutePath();
                        createDirectories(path.getParent());
                        Files.createFile(path);
                    } catch (NoSuchFileException e1) {
                        // Wrapped because the detector treats a bare NoSuchFileException as
                        // permanent, while a plain IOException is retried.
                        throw new IOException("Call to Files.createFile() failed. Retrying", e1);
                    }
                } finally {
                    
                    invalidateParent(file);
                }
            }
        });
    }

    public static void invalidateParent(Path path) {
        if (path == null) {
            return;
        }

        if (!watchSupported) {
            return;
        }

        Path parent = path.getParent();
        if (parent != null) {
            FileUtil.invalidateCache(parent);
        }
    }

    /**
     * Returns every entry collected by the visitor, including for directories over the caching
     * limit. A missing directory gives an empty list, and other IO errors become RuntimeException.
     */
    public static List<NIOFileAttributes> listSubPaths(Path path) {
        SubPathVisitor visitor = new SubPathVisitor();
        try {
            walkPath(path, visitor, true);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return visitor.getSubPaths();
    }

    private static void walkPath(Path path, ShallowFileVisitor shallowFileVisitor, boolean readSubPaths) throws IOException {
        String normalizedPathString = getNormalizedPathString(path);
        walkPathWithCache(path, normalizedPathString, shallowFileVisitor, readSubPaths);
    }

    /**
     * normalizedPathString must equal getNormalizedPathString(path), because it is the cache key.
     * A hit replays the cached entries through the visitor without copying them. A miss reads the
     * directory, collecting entries only when watching is supported.
     */
    public static void walkPathWithCache(Path path, String normalizedPathString, ShallowFileVisitor shallowFileVisitor, boolean readSubPaths) throws IOException {
        if (watchSupported) {
            if (readSubPaths) {
                List<NIOFileAttributes> cachedSubPaths = lookupCachedSubPaths(normalizedPathString, getSubPathCache());
                if (cachedSubPaths != null) {
                    visitEach(shallowFileVisitor, cachedSubPaths, new Function<NIOFileAttributes, NIOFileAttributes>() {
                        @Override
                        public NIOFileAttributes apply(NIOFileAttributes input) {
                            return input;
                        }
                    }, false);
                    return;
                }
            }
        }

        List<NIOFileAttributes> subPaths = readSubPaths(path, shallowFileVisitor, watchSupported);

        cacheSubPaths(path, normalizedPathString, readSubPaths, subPaths);
    }

    /**
     * Nothing is cached when subPaths is null, which happens for a missing directory, more than
     * 5000 entries or a terminated visit. Non-recursive mode registers a watch first, while
     * recursive mode relies on a watched ancestor.
     */
    private static void cacheSubPaths(Path path, String normalizedPathString, boolean readSubPaths, List<NIOFileAttributes> subPaths) {
        if (watchSupported && subPaths != null && readSubPaths) {

            boolean pathWatched = isPathWatched(path);
            if (!pathWatched && !recursiveWatch) {
                pathWatched = false;
                try {
                    registerWatch(path);
                    pathWatched = true;
                } catch (Throwable ignored) {
                    
                }
            }

            // Only watched directories are cached, so that changes invalidate the entry.
            if (pathWatched) {
                getSubPathCache().put(normalizedPathString, subPaths);
            }
        }
    }

    /**
     * A missing directory visits nothing and gives null, after checking whether the temp dir needs
     * rebuilding. Other IOExceptions propagate, and the stream is closed by try-with-resources.
     */
    private static List<NIOFileAttributes> readSubPaths(Path path, ShallowFileVisitor shallowFileVisitor, final boolean readSubPaths) throws IOException {
        try {
            try (DirectoryStream<Path> directoryStream = openDirectoryStream(path)) {
                return visitEach(shallowFileVisitor, directoryStream, new Function<Path, NIOFileAttributes>() {
                    @Override
                    public NIOFileAttributes apply(Path input) {
                        return new NIOFileAttributes(input);
                    }
                }, readSubPaths);
            }
        } catch (NoSuchFileException e) {
            isTempDirNotFound(e, path);
            return null;
        }
    }

    /**
     * Visits every entry unless the visitor terminates. Collected entries come back as an
     * ImmutableList, so a cached listing cannot be changed by callers.
     */
    private static <T> List<NIOFileAttributes> visitEach(ShallowFileVisitor shallowFileVisitor, Iterable<T> iterable, Function<T, NIOFileAttributes> function, boolean readSubPaths) throws IOException {
        List<NIOFileAttributes> subPaths;
        if (readSubPaths) {
            subPaths = new ArrayList<>();
        } else {
            subPaths = null;
        }

        for (T pathEntry : iterable) {
            NIOFileAttributes nioFileAttributes = function.apply(pathEntry);
            if (readSubPaths) {
                // Large directories are visited but not collected.
                if (subPaths.size() > 5000) { 
                    readSubPaths = false;
                    subPaths = null;
                } else {
                    subPaths.add(nioFileAttributes);
                }
            }
            FileVisitResult fileVisitResult = visitAttributes(shallowFileVisitor, nioFileAttributes);
            if (fileVisitResult == FileVisitResult.TERMINATE) {
                readSubPaths = false;
                subPaths = null;
                break;
            }
        }
        if (readSubPaths) {
            return ImmutableList.copyOf(subPaths);
        }
        return null;
    }

    /**
     * An entry that vanished between listing and visit is skipped with CONTINUE. Other
     * IOExceptions go to visitFailed for the visitor to decide, and anything else is unwrapped and
     * rethrown as RuntimeException.
     */
    private static FileVisitResult visitAttributes(ShallowFileVisitor shallowFileVisitor, NIOFileAttributes nioFileAttributes) throws IOException {
        FileVisitResult fileVisitResult;
        try {
            if (nioFileAttributes.isDirectory()) {
                fileVisitResult = shallowFileVisitor.visitDirectory(nioFileAttributes);
            } else {
                fileVisitResult = shallowFileVisitor.visitFile(nioFileAttributes);
            }
        } catch (Throwable t) {
            if (isFileNotFound(t)) {
                fileVisitResult = FileVisitResult.CONTINUE;
            } else {
                Throwable unwrapped = unwrapThrowable(t);
                if (unwrapped instanceof IOException) {
                    fileVisitResult = shallowFileVisitor.visitFailed((IOException) unwrapped);
                } else {
                    throw new RuntimeException(unwrapped);
                }
            }
        }
        return fileVisitResult;
    }

    private static TimeExpiringLruCache<String, List<NIOFileAttributes>> getSubPathCache() {
        return subPathCache;
    }

    /**
     * Reads only the cache and never lists the directory. Any failure counts as a miss.
     */
    private static List<NIOFileAttributes> getCachedSubPathsFor(Path path) {
        if (!watchSupported) {
            return null;
        }

        try {
            String normalizedPathString = getNormalizedPathString(path);
            return lookupCachedSubPaths(normalizedPathString, getSubPathCache());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any Throwable from the cache counts as a miss, which makes the caller read from disk.
     */
    private static List<NIOFileAttributes> lookupCachedSubPaths(String normalizedPathString, TimeExpiringLruCache<String, List<NIOFileAttributes>> cache) {
        try {
            List<NIOFileAttributes> cachedSubPaths = cache.get(normalizedPathString);

            if (Logger.isDebugEnabled()) {
                Logger.debug("FileWatcher: getSubPathsIfPresentInCache. IsCached: " + (cachedSubPaths != null), normalizedPathString);
                if (cachedSubPaths == null) {
                    Logger.debug("FileWatcher Cache miss.", normalizedPathString);
                }
            }

            return cachedSubPaths;
        } catch (Throwable e) {
            return null;
        }
    }

    public static DirectoryStream<Path> openDirectoryStream(Path dir) throws IOException {
        ioRateLimiter.acquire();
        return Files.newDirectoryStream(dir, acceptAllFilter);
    }

    /**
     * Attributes carried by a path from a directory stream are used when present. Otherwise a
     * single read is done, and a failure triggers the temp dir check before being rethrown.
     */
    public static BasicFileAttributes readBasicAttributes(final Path path) throws Exception {
        BasicFileAttributes holderAttributes = getHolderAttributes(path);
        if (holderAttributes != null) {
            return holderAttributes;
        }

        try {
            return attributesRetryer.execute(new Callable<BasicFileAttributes>() {
                @Override
                public BasicFileAttributes call() throws IOException {
                    return readAttributes();
                }

                private BasicFileAttributes readAttributes() throws IOException {
                    return Files.readAttributes(path, BasicFileAttributes.class);
                }
            });
        } catch (Exception e) {
            isTempDirNotFound(e, path);
            throw e;
        }
    }

    /**
     * Order: attributes held by the path, then the parent's cached listing, then, if
     * allowListFiles is set, a fresh listing of the parent, which may cache it and register a
     * watch. A root path, an entry not found or any error gives null.
     */
    public static NIOFileAttributes getFileAttributes(Path path, boolean allowListFiles) {
        BasicFileAttributes attributes;
        try {
            attributes = getHolderAttributes(path);
            if (attributes != null) {
                return new NIOFileAttributes(path, attributes);
            }
            if (!watchSupported) {
                return null;
            }

            Path parent = path.getParent();
            if (parent != null) {
                List<NIOFileAttributes> cachedSubPaths = getCachedSubPathsFor(parent);
                if (cachedSubPaths == null) {
                    if (allowListFiles) {
                        cachedSubPaths = listSubPaths(parent);
                    }
                }

                if (cachedSubPaths != null) {
                    NIOFileAttributes fileAttributes = findAttributes(path, cachedSubPaths);
                    if (fileAttributes != null) {
                        return fileAttributes;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.info("Error while reading file attributes from cache.", e);
        }
        return null;
    }

    /**
     * Linear scan comparing normalized strings, so differently written paths to the same file
     * still match.
     */
    private static NIOFileAttributes findAttributes(Path path, List<NIOFileAttributes> subPaths) {
        String normalizedPathString = getNormalizedPathString(path);
        for (NIOFileAttributes entry : subPaths) {
            if (StringUtil.isSameString(normalizedPathString, entry.getNormalizedPathString())) {
                return entry;
            }
        }
        return null;
    }

    static BasicFileAttributes getHolderAttributes(Path streamPath) {
        if (streamPath instanceof BasicFileAttributesHolder) {
            BasicFileAttributesHolder attributesHolder = (BasicFileAttributesHolder) streamPath;
            return attributesHolder.get();
        }
        return null;
    }

    public static void deleteFile(Path file) throws IOException {
        deletePath(file, true);
    }

    /**
     * Unwatching first also drops the path's own cached listing. deleteIfExists makes a missing
     * path a success. The deletion is logged unless the path lies inside the cached temp dir.
     */
    public static void deletePath(final Path path, final boolean log) throws IOException {
        ioRetryer.runWithRetry(new IORunnable() {
            @Override
            public void run() throws IOException {
                try {
                   
                    FileUtil.unwatchPath(path);

                    if (log) {
                        if ((FileUtil.cachedTempDir == null || !path.startsWith(FileUtil.cachedTempDir))) {
                            Logger.info("", CommonProtos.LogType.FileUtil, CommonProtos.LogSubType.Delete, LogUtil.toFilePathFromPath(path));
                        }
                    }
                    Files.deleteIfExists(path);
                } catch (Exception e) {
                    if (isAccessDenied(e, path) || e instanceof DirectoryNotEmptyException) {
                        // These errors count as transient, so the retryer tries again after the
                        // requested collection.
                        System.gc();
                    }
                    throw e;
                } finally {
                    
                    // Runs on success and failure alike, so the parent listing is reread next
                    // time.
                    invalidateParent(path);
                }
            }
        }, false);
    }

    /**
     * Checks the exception text first, then the path's normalized string. Returns true when the
     * temp dir was rebuilt.
     */
    private static boolean isTempDirNotFound(Throwable e, Path filePath) {
        String message = e.toString();
        if (message != null && recreateTempDirIfMentioned(message)) {
            return true;
        }

        if (filePath != null && recreateTempDirIfMentioned(getNormalizedPathString(filePath))) {
            return true;
        }

        return false;
    }

    // Recreates the temp dir when the given text refers to it.
    private static boolean recreateTempDirIfMentioned(String text) {
        if (Util.containsIgnoreCase(text, getTempDir().toString())) {
            cachedTempDir = createTempWatchDir();
            return true;
        }
        return false;
    }

    private interface FileAttributeGetter {
        
    }

    /**
     * Collects files and directories alike, in the order they are visited. The returned list is
     * the live, mutable one.
     */
    private static class SubPathVisitor extends ShallowFileVisitor {


        @Override
        public FileVisitResult visitFile(NIOFileAttributes file) {
            subPaths.add(file);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitDirectory(NIOFileAttributes dir) {
            subPaths.add(dir);
            return FileVisitResult.CONTINUE;
        }

        List<NIOFileAttributes> getSubPaths() {
            return subPaths;
        }

        private final List<NIOFileAttributes> subPaths = new ArrayList<>();

    }

    // Replaces the cleaner of a Windows watch key's native buffer with a dummy one.
    private static class JDK_8029516 {

        /**
         * Resolved when the class first loads, which happens only on the first Windows call. A
         * missing field makes that load fail.
         */
        private static final Field bufferField = findField("sun.nio.fs.WindowsWatchService$WindowsWatchKey", "buffer");
        private static final Field cleanerField = findField("sun.nio.fs.NativeBuffer", "cleaner");

        /**
         * The referent is Thread.class, and the action is an empty Thread whose run does nothing.
         */
        private static final Cleaner dummyCleaner = Cleaner.create(Thread.class, new Thread());

        private static Field findField(String className, String fieldName) {
            try {
                Field field = Class.forName(className).getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads the key's native buffer and points that buffer's cleaner field at the dummy.
         */
        static public void applyCleanerPatch(WatchKey key) {
            try {
                Object nativeBuffer = bufferField.get(key);
                cleanerField.set(nativeBuffer, dummyCleaner);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Every exception is transient except NoSuchFileException. That one is transient only when its
     * text names the temp dir, which is rebuilt as a side effect before the retry.
     */
    public static class IOTransientErrorDetector implements ITransientErrorDetector {
        @Override
        public boolean isTransientError(Exception e) {
            if (e instanceof NoSuchFileException) {
                if (isTempDirNotFound(e, null)) {
                    return true;
                }
                return false;
            }
            return true;
        }
    }

}
