package net.telrario.office.util;

import java.io.IOException;

/** Thrown when the workbook header storage is missing. */
public final class XlsWorkbookHeaderMissingException extends IOException {
	/**
	 * A checked IOException, so callers must declare or handle it.
	 */
	public XlsWorkbookHeaderMissingException() {
		super("Workbook header storage is missing");
	}
}
