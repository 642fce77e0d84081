/*
 * Signals corrupt compressed input as an XZIOException that always carries the same fixed message.
 */
package org.tukaani.xz;

public class CorruptedInputException extends XZIOException {
	public CorruptedInputException() {
		super("Compressed data is corrupt");
	}
}
