package net.telrario.office.util;

/**
 * Unsupported worksheet row section layout in an XLS file.
 */
public final class XlsSplitRowBlockException extends RuntimeException {
	/**
	 * Fixed message; no detail about the row layout found is kept.
	 */
	public XlsSplitRowBlockException() {
		super("Unsupported worksheet row section layout");
	}
}
