/*
 * Checks the static FileUtil helpers against a JUnit temporary folder. It covers creating,
 * writing, reading and deleting files, turning names and paths into strings, classifying I/O
 * exceptions, the cached temp directory, and the directory listing cache that a background thread
 * named FileWatcherThread keeps current. The listing cache, its watches and that thread are static
 * state shared by every test in the JVM, so each test lists its own fresh folder and polls rather
 * than expecting updates at once.
 */
package com.lanvavo.io;

import com.lanvavo.guice.EventBusModule;
import com.lanvavo.eventbus.MainEventBus;
import com.lanvavo.protocol.helpers.ShutdownEventHelper;
import com.google.inject.Guice;
import com.google.inject.Injector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.ExecutionException;

import static org.junit.Assert.*;

public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Matches on the "/" + name suffix of the normalized path, so an entry called xone does not
     * count as one.
     */
    private static boolean names(List<NIOFileAttributes> list, String name) {
        for (NIOFileAttributes a : list) {
            if (a.getNormalizedPathString().endsWith("/" + name)) return true;
        }
        return false;
    }

    /**
     * The watcher is observed only through the live thread list, by exact name; true while any
     * such thread still runs.
     */
    private static boolean watcherAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("FileWatcherThread") && t.isAlive()) return true;
        }
        return false;
    }

    @Test
    public void createWriteReadDelete() throws Exception {
        Path root = tmp.getRoot().toPath();
        Path dir = root.resolve("a/b");
        FileUtil.createDirectories(dir);
        // Repeating the call checks that an existing directory causes no exception; createFile is
        // likewise repeated below and also creates the missing parents c/d.
        FileUtil.createDirectories(dir);
        Path file = root.resolve("c/d/x.txt");
        FileUtil.createFile(file);
        FileUtil.createFile(file);
        assertTrue(FileUtil.exists(dir) && FileUtil.exists(file));
        // The folder e does not exist yet, so opening the stream must create it.
        try (OutputStream out = FileUtil.openOutputStream(root.resolve("e/y.bin"))) {
            out.write(new byte[]{1, 2, 3});
        }
        try (InputStream in = FileUtil.openBufferedInputStream(root.resolve("e/y.bin"))) {
            assertEquals(1, in.read());
            assertEquals(2, in.read());
            assertEquals(3, in.read());
            assertEquals(-1, in.read());
        }
        FileUtil.deletePath(file, true);
        FileUtil.deleteFile(root.resolve("missing"));
        assertFalse(FileUtil.exists(file));
        assertTrue(FileUtil.isWritable(root));
        Path plain = tmp.newFile("plain").toPath();
        // plain is a regular file, so nothing can exist beneath it; isWritable answers false
        // rather than throwing.
        assertFalse(FileUtil.isWritable(plain.resolve("missing")));
        try {
            // A missing file surfaces as FileNotFoundException, not as the NIO
            // NoSuchFileException.
            FileUtil.openInputStream(root.resolve("none"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void namesAndPathStrings() {
        // Only the text after the last dot counts; null or a name without a dot gives the empty
        // string.
        assertEquals("gz", FileUtil.getExtension("a.tar.gz"));
        assertEquals("", FileUtil.getExtension(null));
        assertEquals("", FileUtil.getExtension("noext"));
        assertEquals("txt", FileUtil.getPathExtension(Paths.get("/d.x/f.txt")));
        assertEquals("f.txt", FileUtil.getFileNameString(Paths.get("/d/f.txt")));
        assertEquals("", FileUtil.getFileNameString(Paths.get("/")));
        assertEquals("", FileUtil.getFileNameString(null));
        assertEquals("/a/b", FileUtil.getNormalizedPathString(Paths.get("/a/b/")));
        // A relative path is made absolute against the working directory, yet the empty path on
        // the next line yields the empty string, not the working directory.
        assertEquals(Paths.get("").toAbsolutePath() + "/r", FileUtil.getNormalizedPathString(Paths.get("r")));
        assertEquals("", FileUtil.getNormalizedPathString(Paths.get("")));
        assertEquals("/a", FileUtil.trimTrailingSlash("/a/"));
        // Exactly one trailing slash is removed, so /a// keeps one; / and // come back unchanged.
        assertEquals("/a/", FileUtil.trimTrailingSlash("/a//"));
        assertEquals("/", FileUtil.trimTrailingSlash("/"));
        assertEquals("//", FileUtil.trimTrailingSlash("//"));
        assertEquals("/a/", FileUtil.appendSeparator("/a"));
        assertEquals("/a/", FileUtil.appendSeparator("/a/"));
    }

    @Test
    public void errorKinds() throws Exception {
        Path present = tmp.newFile("p").toPath();
        Path absent = present.resolveSibling("q");
        // The cause chain is searched: NoSuchFileException sits two wrappers deep here and still
        // counts.
        assertTrue(FileUtil.isFileNotFound(new RuntimeException(new ExecutionException(new NoSuchFileException("q")))));
        assertTrue(FileUtil.isFileNotFound(new FileNotFoundException()));
        assertFalse(FileUtil.isFileNotFound(new RuntimeException("x")));
        assertTrue(FileUtil.isAccessDenied(new AccessDeniedException("q"), absent));
        // FileNotFoundException counts as access denied only when the path exists, while
        // AccessDeniedException counts even for the absent path.
        assertTrue(FileUtil.isAccessDenied(new FileNotFoundException(), present));
        assertFalse(FileUtil.isAccessDenied(new FileNotFoundException(), absent));
    }

    @Test
    public void tempDir() {
        Path temp = FileUtil.getTempDir();
        assertEquals(FileUtil.getTempDirBase().resolve("DC"), temp);
        assertTrue(Files.isDirectory(temp));
        // The same Path object comes back on the second call, so the result is held after the
        // first call.
        assertSame(temp, FileUtil.getTempDir());
    }

    @Test
    public void listingCacheFollowsWatcherAndShutdownStopsIt() throws Exception {
        Path dir = tmp.newFolder("w").toPath();
        Files.createFile(dir.resolve("one"));
        List<NIOFileAttributes> first = FileUtil.listSubPaths(dir);
        assertEquals(1, first.size());
        assertTrue(names(first, "one"));
        // The second listing returns the same entry object, showing it was served from the cache
        // rather than read again.
        assertSame(first.get(0), FileUtil.listSubPaths(dir).get(0));
        Files.createFile(dir.resolve("two"));
        List<NIOFileAttributes> next = FileUtil.listSubPaths(dir);
        // Polls up to 200 times 50 ms, about 10 seconds, for the watcher to bring the new file
        // into the cached listing.
        for (int i = 0; i < 200 && next.size() < 2; i++) {
            Thread.sleep(50);
            next = FileUtil.listSubPaths(dir);
        }
        assertTrue(names(next, "one") && names(next, "two"));
        assertTrue(watcherAlive());

        Injector injector = Guice.createInjector(new EventBusModule());
        // The FileUtil instance comes from the same injector whose MainEventBus then carries the
        // shutdown event.
        injector.getInstance(FileUtil.class);
        injector.getInstance(MainEventBus.class).post(ShutdownEventHelper.create(false));
        for (int i = 0; i < 200 && watcherAlive(); i++) {
            Thread.sleep(50);
        }
        assertFalse(watcherAlive());
        Files.createFile(dir.resolve("three"));
        // With the watcher gone, a listing still sees a file created after shutdown.
        assertEquals(3, FileUtil.listSubPaths(dir).size());
    }

    @Test
    public void staleWatchKeyLeavesTheFoldersCurrentWatch() throws Exception {
        Path dir = tmp.newFolder("s").toPath();
        FileUtil.listSubPaths(dir);
        try (WatchService other = FileSystems.getDefault().newWatchService()) {
            // The key belongs to another WatchService and is cancelled, so it cannot match the
            // watch FileUtil registered during the listing above; unwatchPath with it must leave
            // the folder watched.
            WatchKey stale = dir.register(other, StandardWatchEventKinds.ENTRY_CREATE);
            stale.cancel();
            FileUtil.unwatchPath(dir, stale);
        }
        assertTrue(FileUtil.isPathWatched(dir));
    }

    @Test
    public void secondListingOfTheSameFolderKeepsItsWatch() throws Exception {
        Path dir = tmp.newFolder("twice").toPath();
        Files.createFile(dir.resolve("one"));
        // The inner listing of the same uncached folder caches first, as a second thread would.
        FileUtil.walkPathWithCache(dir, FileUtil.getNormalizedPathString(dir), new ShallowFileVisitor() {
            public FileVisitResult visitFile(NIOFileAttributes file) { FileUtil.listSubPaths(dir); return FileVisitResult.CONTINUE; }
            public FileVisitResult visitDirectory(NIOFileAttributes d) { return FileVisitResult.CONTINUE; }
        }, true);
        // Whichever listing finishes second must not drop the watch the other one registered.
        assertTrue(FileUtil.isPathWatched(dir));
    }
}
