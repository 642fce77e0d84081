/*
 * Builds a backup-finished event recording whether it was the first backup, whether files were
 * uploaded, and the next scheduled backup's timestamp.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class BackupFinishedEventHelper {
    public static ClientAPIProtos.BackupFinishedEvent create(boolean isFirst, boolean uploadedFiles, long nextScheduleTimestamp) {
        ClientAPIProtos.BackupFinishedEvent.Builder builder = ClientAPIProtos.BackupFinishedEvent.newBuilder();
        builder.setIsFirst(isFirst);
        builder.setHasUploadedFiles(uploadedFiles);
        builder.setNextBackupTime(nextScheduleTimestamp);
        return builder.build();
    }
}
