package net.telrario.office.util;

/** Thrown when the XLS shared string table is incomplete. */
public final class XlsTruncatedSstException extends RuntimeException {
	/**
	 * No cause or detail is kept; the message is the only content.
	 */
	public XlsTruncatedSstException() {
		super("Incomplete XLS shared string table");
	}
}
