/*
 * Commons Math illegal-state exception whose context gets one LocalizedFormats message with the
 * given dimension and arguments, added after the superclass constructor runs.
 */
package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public final class LocalizedFormatsException extends org.apache.commons.math3.exception.MathIllegalStateException {
	private static final long serialVersionUID = 4330003017885151975L;

	public LocalizedFormatsException(final LocalizedFormats specific, final Integer dimension, final Object... parts) {
		getContext().addMessage(specific, dimension, parts);
	}
}
