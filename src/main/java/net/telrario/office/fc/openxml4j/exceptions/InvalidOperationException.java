package net.telrario.office.fc.openxml4j.exceptions;

/**
 * This exception is thrown when the requested operation on an invalid package, part, xml...
 * 
 *
 */
public final class InvalidOperationException extends OpenXML4JRuntimeException {
	/**
	 * Unchecked, so callers are not forced to catch it.
	 */
	public InvalidOperationException(String msg) {
		super(msg);
	}
}
