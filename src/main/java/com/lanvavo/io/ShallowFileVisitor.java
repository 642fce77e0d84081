/*
 * Subclasses implement the two entry callbacks and may override visitFailed to answer with a
 * FileVisitResult rather than propagate the error.
 */
package com.lanvavo.io;

import java.io.IOException;
import java.nio.file.FileVisitResult;

/**
 * Visits the entries of one directory, without descending into subdirectories.
 */
public abstract class ShallowFileVisitor {

    public abstract FileVisitResult visitFile(NIOFileAttributes file) throws IOException;

    public abstract FileVisitResult visitDirectory(NIOFileAttributes dir) throws IOException;

    /**
     * Called when an entry's attributes cannot be read; by default the error is rethrown.
     */
    public FileVisitResult visitFailed(IOException exc) throws IOException {
        throw exc;
    }
}
