/*
 * Records the given localized format and its arguments as a message on the inherited context.
 */
package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public final class FormatException extends org.apache.commons.math3.exception.MathIllegalStateException {
   private static final long serialVersionUID = 4330003017885151975L;

   public FormatException(LocalizedFormats format, Object... args) {
      getContext().addMessage(format, args);
   }
}
