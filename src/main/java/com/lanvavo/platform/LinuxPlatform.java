/*
 * Linux implementation of the platform hooks. It gives mostly constant answers: no file exclusion,
 * no file attribute or thumbnail support, case-sensitive paths and a fixed application data
 * directory.
 */
package com.lanvavo.platform;

import com.lanvavo.protocol.CommonProtos;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

class LinuxPlatform extends DesktopPlatform {
    LinuxPlatform() {
    }

    @Override
    public void makeWritable(Path path) {
    }

    @Override
    public boolean isExcludedFile(Path path, BasicFileAttributes attr) {
        return false;
    }

    @Override
    public void makeHidden(Path path) {
    }

    @Override
    public Path normalizePath(Path filePath) {
        return filePath;
    }

    @Override
    public boolean requiresPermissionFix() {
        // True makes Platform.ensureWritablePath try once to open the application path's read and
        // write permissions to all users.
        return true;
    }

    @Override
    public Path getAppDataPath() {
        // A fixed absolute path; resolveAppPath uses it whenever portable mode is off, and
        // getAppPath caches the result.
        return Paths.get("/Library/Application Support/Examplesoft");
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
    public CommonProtos.PlatformEnum getPlatformEnum() {
        return CommonProtos.PlatformEnum.Linux;
    }
}
