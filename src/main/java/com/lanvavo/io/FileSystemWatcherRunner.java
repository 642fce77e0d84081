/*
 * Loops on one WatchService. It blocks until a key is signalled, turns each of the key's events
 * into a FileUtil cache invalidation, then resets the key so it can signal again. It stops once
 * the service is closed or the thread is interrupted.
 */
package com.lanvavo.io;

import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

/**
 * Body of FileUtil's watcher thread: for each change it drops the cached listing of the directory
 * holding the changed entry. It ends when the watch service is closed.
 */
class FileSystemWatcherRunner implements Runnable {

    private final boolean recursive;
    /**
     * Taken at construction, inside FileUtil.startWatchService, so a service closed later is never
     * replaced by this thread.
     */
    private final WatchService watchService = FileUtil.getWatchService();

    FileSystemWatcherRunner(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public void run() {
        while (true) {
            WatchKey key;
            try {
                // take blocks until a key has events; closing the service from another thread
                // wakes it with ClosedWatchServiceException, which ends the loop.
                key = watchService.take();
            } catch (InterruptedException | ClosedWatchServiceException e) {
                return;
            }
            // The watchable is the directory the key was registered on, and every event context is
            // relative to it.
            Path dir = (Path) key.watchable();
            for (WatchEvent<?> event : key.pollEvents()) {
                if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                    // Events were lost: with a file-tree watch any listing below dir may be stale.
                    if (recursive) {
                        FileUtil.clearCache();
                    } else {
                        FileUtil.invalidateCache(dir);
                    }
                } else {
                    // With a file-tree watch the context may name an entry several levels down.
                    FileUtil.invalidateParent(dir.resolve((Path) event.context()));
                }
            }
            // A key that is no longer valid (its directory was deleted) is dropped with its listing,
            // unless FileUtil has already replaced it with a newer watch of the same directory.
            if (!key.reset()) {
                FileUtil.unwatchPath(dir, key);
            }
        }
    }
}
