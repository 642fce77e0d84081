/*
 * Wraps a local path, converted by FilePathHelper, in an event announcing that the path was added
 * to the backup.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

import java.nio.file.Path;

public class BackupPathAddedEventHelper {

    public static ClientAPIProtos.BackupPathAddedEvent create(Path path) {
        final ClientAPIProtos.BackupPathAddedEvent.Builder builder = ClientAPIProtos.BackupPathAddedEvent.newBuilder();
        builder.setFilePath(FilePathHelper.create(path));
        return builder.build();
    }
}
