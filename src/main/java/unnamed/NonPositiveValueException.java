/*
 * Exception for a value that is not positive, with zero always passed to the superclass as the
 * bound.
 */
package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public final class NonPositiveValueException extends BoundExceededException {
	private static final long serialVersionUID = -7824848630829852237L;

	public NonPositiveValueException(LocalizedFormats specific, Number wrong) {
		super(specific, wrong, Integer.valueOf(0));
	}

	public NonPositiveValueException(Integer wrong) {
		super(wrong, Integer.valueOf(0), false);
	}
}
