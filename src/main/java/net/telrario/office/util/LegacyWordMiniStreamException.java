/*
 * Signals that a legacy Word mini stream ended early; isIsolated is true when nothing was chained
 * or suppressed.
 */
package net.telrario.office.util;

import java.io.IOException;

public final class LegacyWordMiniStreamException extends IOException {
	public LegacyWordMiniStreamException() {
		super("Incomplete legacy Word mini stream");
	}

	public boolean isIsolated() {
		return getCause() == null && getSuppressed().length == 0;
	}
}
