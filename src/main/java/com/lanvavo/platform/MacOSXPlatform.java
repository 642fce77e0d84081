/*
 * macOS implementation of the platform hooks. The constructor registers the macOS exclusion
 * patterns into a class-wide filter list through the base class's addFilter, which sorts each
 * pattern by its prefix into contains, starts-with, ends-with or regex filters. The exclusion
 * check itself only tests whether a path lies under /System. Reads go through an NIO byte channel,
 * and any IOException from it is reported as FileNotFoundException. The application data directory
 * depends on whether ProcessUtilLight reports the code as running in-process.
 */
package com.lanvavo.platform;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.PlatformLight;
import com.google.inject.Singleton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

import util.ProcessUtilLight;

@Singleton
public class MacOSXPlatform extends DesktopPlatform {

    /**
     * Static, so every instance that is constructed adds its patterns to the same lists;
     * PathFilterLists skips a string already present, and compares regexes with Pattern.equals,
     * which is object identity.
     */
    private static final PathFilterLists filters = new PathFilterLists();
    /**
     * With no options, Files.newByteChannel opens the file for reading only.
     */
    private static final Set<OpenOption> emptyOptions = new HashSet<>(0);
    private final Path systemRoot;

    public MacOSXPlatform() {
        // Compared by whole path elements in isExcludedFile.
        systemRoot = Paths.get("/System");

        // Prefixed patterns are stored as plain strings. Unprefixed ones, such as the hotfiles
        // entry below, are compiled as case-sensitive regexes because compilePattern only ignores
        // case on Windows.
        addMacFilter("StartsWith:/dev/");
        addMacFilter("Contains:.Trash.");
        addMacFilter("StartsWith:/.vol/.");
        addMacFilter("StartsWith:/mach.sym");
        addMacFilter("StartsWith:/mach_kernel");
        addMacFilter(".*\\.hotfiles\\.btree.*");
        addMacFilter("Contains:Network Trash Folder/");
        addMacFilter("Contains:VM Storage");
        addMacFilter(".*\\.fseventsd.*");
        addMacFilter("Contains:Library/Caches/");
        addMacFilter(".*\\.Spotlight-.*/.*");
        addMacFilter("StartsWith:/Network/");
        addMacFilter("StartsWith:/S/");
        addMacFilter("StartsWith:/cores/");
        addMacFilter("StartsWith:/afs/");
        addMacFilter("StartsWith:/automount/");
        addMacFilter("Contains:/lost+found/");
        addMacFilter("Contains:Microsoft User Data/Entourage Temp/");
        addMacFilter("iP.* Software Updates/");
        addMacFilter("Contains:Library/Application Support/SyncServices/");
        addMacFilter("Contains:Library/Logs/");
        addMacFilter("Contains:Library/Mail/Envelope Index");
        addMacFilter("Contains:Library/Mail/AvailableFeeds/");
        addMacFilter("Contains:Library/Mirrors/");
        addMacFilter("Contains:iTunes/Album Artwork/Cache/");
        addMacFilter("Contains:iPhoto Library/iPod Photo Cache");
        addMacFilter("Contains:/backups.backupdb");
        addMacFilter("StartsWith:/Desktop DB");
        addMacFilter("StartsWith:/Desktop DF");
        addMacFilter("StartsWith:/Network/Servers");
        addMacFilter("StartsWith:/Users/Shared/SC Info");
        addMacFilter("StartsWith:/net/");
        addMacFilter("StartsWith:/private/var/automount/");
        addMacFilter("StartsWith:/private/var/db/dhcpclient/");
        addMacFilter("StartsWith:/private/var/db/fseventsd/");
        addMacFilter("StartsWith:/System/Library/Extensions/Caches/");
        addMacFilter("Contains:Library/Saved Application State/");
        addMacFilter("StartsWith:/System/");
    }

    @Override
    public boolean requiresPermissionFix() {
        return true;
    }

    @Override
    public boolean isExcludedFile(Path path, BasicFileAttributes attr) {
        // Path.startsWith matches whole name elements, so /System/Library is excluded but
        // /SystemData is not; the attributes and the registered filters play no part in this
        // check.
        return path.startsWith(systemRoot);
    }

    public void addMacFilter(String pattern) {
        addFilter(filters, pattern);
    }

    @Override
    public Path getAppDataPath() {
        // The choice depends only on ProcessUtilLight's in-process flag; getAppPath caches
        // whichever path is returned first.
        if (ProcessUtilLight.getInstance().isInProcess()) {
            return PlatformLight.OSX_APPLICATION_WRITEABLE_USER_PATH;
        }
        return PlatformLight.OSX_APPLICATION_WRITEABLE_PATH;
    }

    @Override
    public boolean isCaseInsensitive() {
        return false;
    }

    @Override
    public boolean supportsFileAttributes() {
        return false;
    }

    @Override
    public boolean supportsThumbnails() {
        return false;
    }

    @Override
    public boolean isSandboxed() {
        return false;
    }

    @Override
    public void makeWritable(Path path) {
        // Ignore
    }

    @Override
    public InputStream openInputStream(Path path) throws FileNotFoundException {
        try {
            // Any IOException, including a missing file or a permission error, is rethrown as
            // FileNotFoundException carrying only the message, so the original exception type and
            // stack trace are not kept.
            return Channels.newInputStream(Files.newByteChannel(path, emptyOptions));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public void makeHidden(Path path) {
    }

    @Override
    public Path normalizePath(Path filePath) {
        return filePath;
    }

    @Override
    public CommonProtos.PlatformEnum getPlatformEnum() {
        return CommonProtos.PlatformEnum.MacOSX;
    }
}
