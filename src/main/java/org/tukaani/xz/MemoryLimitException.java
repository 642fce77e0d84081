/*
 * An XZIOException subtype that declares no members, so it carries no message of its own.
 */
package org.tukaani.xz;

public class MemoryLimitException extends XZIOException {
}
