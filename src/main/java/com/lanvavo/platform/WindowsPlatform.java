/*
 * Windows implementation of the platform hooks: case-insensitive paths, file attribute and
 * thumbnail support, and filter strings upper-cased before storage. The constructor registers the
 * Windows exclusions into a class-wide filter list through the base addFilter, which calls the
 * normalizeFilterPath override here. Bare drive letters are turned into drive roots, the
 * permission fix is skipped, and the application data path is the working directory.
 */
package com.lanvavo.platform;

import com.lanvavo.platform.windows.WindowsPowerStatusChecker;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.Util;
import com.google.inject.Singleton;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

@Singleton
public class WindowsPlatform extends DesktopPlatform {
    private static final WindowsPowerStatusChecker.SYSTEM_POWER_STATUS refPowerStatus = new WindowsPowerStatusChecker.SYSTEM_POWER_STATUS();
    /**
     * Static, so each constructed instance adds into the same lists; repeated strings are skipped
     * there.
     */
    private static final PathFilterLists filters = new PathFilterLists();

    public WindowsPlatform() {
        // Each string is upper-cased on the way in; for example, "/$Recycle.Bin/" is stored as
        // "/$RECYCLE.BIN/".
        addWindowsFilter("Contains:/$Recycle.Bin/");
        addWindowsFilter("Contains:/System Volume Information/");
        addWindowsFilter("Contains:/RECYCLER/");
        addWindowsFilter("Contains:/MSOCache");

        addWindowsFilter("Contains:UsrClass.dat");
        addWindowsFilter("Contains:/ntuser.dat");
        addWindowsFilter("Contains:/pagefile.sys");
        addWindowsFilter("Contains:/hiberfil.sys");
        addWindowsFilter("Contains::/Config\\.Msi/");

        addWindowsFilter("Contains::/Windows/");
        addWindowsFilter("Contains:Thumbs.db");
        addWindowsFilter("Contains:.:/ProgramData/");
        addWindowsFilter("Contains:/Program Files (x86)/");
        addWindowsFilter("Contains:/Program Files/");
        addWindowsFilter("Contains:/Spotify/Storage/");
        addWindowsFilter("Contains:/Temporary Internet Files/");
        addWindowsFilter("Contains:/AppData/Local/Temp");
        addWindowsFilter("Contains:/Local Settings/Temp");
        addWindowsFilter("Contains:/AppData/Temp");
    }

    @Override
    public boolean isExcludedFile(Path path, BasicFileAttributes attr) {
        // Any call throws, so exclusion on Windows is not available through this method.
        throw new RuntimeException("Not implemented");
    }

    public void addWindowsFilter(String pattern) {
        addFilter(filters, pattern);
    }

    @Override
    public boolean isCaseInsensitive() {
        return true;
    }

    @Override
    public boolean isWindows() {
        return true;
    }

    @Override
    public boolean supportsFileAttributes() {
        return true;
    }

    @Override
    public boolean supportsThumbnails() {
        return true;
    }

    @Override
    public boolean isSandboxed() {
        return false;
    }

    @Override
    public String normalizeFilterPath(String path) {
        return Util.toUpperCase(path);
    }

    @Override
    public Path getAppDataPath() {
        // Relative; resolveAppPath turns it into an absolute path against the working directory.
        return Paths.get("./");
    }

    @Override
    public Path normalizePath(Path filePath) {
        // A bare drive letter such as "C:" gets a trailing slash so it denotes the drive root
        if (!filePath.isAbsolute() && filePath.toString().length() == 2 && filePath.toString().endsWith(":")) {
            // Example: "C:" becomes "C:/", while "C:foo" and "D:/x" are returned unchanged.
            return Paths.get(filePath.toString() + "/");
        }
        return filePath;
    }

    @Override
    public void makeWritable(Path path) {
        //Nothing to do on windows
    }

    @Override
    public void makeHidden(Path path) {
    }

    @Override
    protected boolean requiresPermissionFix() {
        // False makes ensureWritablePath return before touching permissions.
        return false;
    }

    @Override
    public CommonProtos.PlatformEnum getPlatformEnum() {
        return CommonProtos.PlatformEnum.Windows;
    }
}
