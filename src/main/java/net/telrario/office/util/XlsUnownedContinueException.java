package net.telrario.office.util;

import org.apache.poi.util.RecordFormatException;

/**
 * XLS continuation record with no supported owner record.
 */
public final class XlsUnownedContinueException extends RecordFormatException {
	/**
	 * Extends RecordFormatException, so handlers of record-format errors catch it too.
	 */
	public XlsUnownedContinueException() {
		super("XLS continuation has no supported owner");
	}
}
