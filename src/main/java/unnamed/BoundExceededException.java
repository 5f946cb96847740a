// A number below its bound: commons-math's illegal-number error with the "too small" message.
package unnamed;

import org.apache.commons.math3.exception.MathIllegalNumberException;
import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.exception.util.LocalizedFormats;

public class BoundExceededException extends MathIllegalNumberException {
    private static final long serialVersionUID = 1L;

    /**
     * For callers that supply their own message pattern; wrong and the arguments fill it.
     */
    public BoundExceededException(Localizable specific, Number wrong, Object... arguments) {
        super(specific, wrong, arguments);
    }

    public BoundExceededException(Number wrong, Number bound, boolean boundIsAllowed) {
        // boundIsAllowed picks the message: true uses NUMBER_TOO_SMALL and false the
        // bound-excluded form; wrong and bound fill its arguments in that order.
        super(boundIsAllowed ? LocalizedFormats.NUMBER_TOO_SMALL : LocalizedFormats.NUMBER_TOO_SMALL_BOUND_EXCLUDED, wrong, bound);
    }
}
