/*
 * An abstract base for illegal-argument math exceptions whose message is a localized format filled
 * with the given arguments.
 */
package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

public abstract class LocalizedMathException extends org.apache.commons.math3.exception.MathIllegalArgumentException {
   private static final long serialVersionUID = -8415396756375798143L;

   public LocalizedMathException(LocalizedFormats format, Object[] arguments) {
      super(format, arguments);
   }
}
