/*
 * Pairs a path with a lazily filled attribute slot: either constructor may seed it, the private
 * getter fills it from disk when it is null, and invalidate empties it so the next isDirectory
 * reads again.
 */
package com.lanvavo.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * A listed path and its attributes. Attributes carried by the path are taken at once; otherwise
 * they are read from disk on first use, and again after invalidate. A read failure is thrown
 * wrapped in RuntimeException, which FileUtil's walk unwraps.
 */
public class NIOFileAttributes {

    private final Path path;
    private volatile BasicFileAttributes attributes;

    NIOFileAttributes(Path path) {
        // Uses whatever FileUtil.getHolderAttributes returns; a null result just defers the disk
        // read to first use.
        this(path, FileUtil.getHolderAttributes(path));
    }

    NIOFileAttributes(Path path, BasicFileAttributes attributes) {
        this.path = path;
        this.attributes = attributes;
    }

    public boolean isDirectory() {
        return getAttributes().isDirectory();
    }

    public String getNormalizedPathString() {
        return FileUtil.getNormalizedPathString(path);
    }

    /**
     * Drops the attributes, so the next read goes to disk.
     */
    public void invalidate() {
        attributes = null;
    }

    private BasicFileAttributes getAttributes() {
        // Reading the field once into a local means an invalidate racing between the null check
        // and the return cannot make this method return null.
        BasicFileAttributes result = attributes;
        if (result == null) {
            try {
                result = Files.readAttributes(path, BasicFileAttributes.class);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            attributes = result;
        }
        return result;
    }
}
