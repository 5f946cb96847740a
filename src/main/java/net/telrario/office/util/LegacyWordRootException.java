/*
 * Signals that a legacy Word root directory could not be verified; isIsolated is true when nothing
 * was chained or suppressed.
 */
package net.telrario.office.util;

import java.io.IOException;

public final class LegacyWordRootException extends IOException {
	public LegacyWordRootException() {
		super("Unverified legacy Word root directory");
	}

	public boolean isIsolated() {
		return getCause() == null && getSuppressed().length == 0;
	}
}
