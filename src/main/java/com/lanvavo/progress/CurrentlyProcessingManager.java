/*
 * Collects file paths reported by backup and recovery progress events, delivered through Guava's
 * EventBus, into one insertion-ordered set of distinct paths capped at 2000 entries. Both handlers
 * go through addFilePaths, which takes the shared lock so events on different threads never change
 * the set at once.
 */
package com.lanvavo.progress;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.google.common.eventbus.Subscribe;

import java.util.LinkedHashSet;
import java.util.List;

public class CurrentlyProcessingManager {

    private static final int CURRENTLY_PROCESSING_MAX_ELEMENTS = 2000;

    private final LinkedHashSet<String> processedPaths = new LinkedHashSet<>();
    private final Object lock = new Object();

    private String lastPath = "";
    private long lastTime = -1;

    /**
     * Caller must hold lock. Once the set holds 2000 paths, new paths are dropped rather than
     * rotated in, and a repeated path is ignored by the set.
     */
    private void addPath(String path) {
        if (processedPaths.size() < CURRENTLY_PROCESSING_MAX_ELEMENTS) {
            processedPaths.add(path);
        }
    }

    private void addFilePaths(List<CommonProtos.FilePath> currentlyProcessing) {
        synchronized (lock) {
            for (CommonProtos.FilePath filePath : currentlyProcessing) {
                addPath(filePath.getPath());
            }
        }
    }

    @Subscribe
    public void onRecoveryProgressChanged(ClientAPIProtos.RecoveryProgressChangedEvent event) {
        addFilePaths(event.getUpdatedFilePathsList());
    }

    @Subscribe
    public void onBackupProgressChanged(ClientAPIProtos.BackupProgressChangedEvent event) {
        addFilePaths(event.getUpdatedFilePathsList());
    }
}
