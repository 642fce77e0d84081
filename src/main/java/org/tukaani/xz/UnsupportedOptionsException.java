/*
 * An XZIOException subtype with only the implicit default constructor and no message.
 */
package org.tukaani.xz;

public class UnsupportedOptionsException extends XZIOException {
}
