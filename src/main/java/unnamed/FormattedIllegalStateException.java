/*
 * An IllegalStateException whose message is built with String.format when arguments are given, and
 * used as given by the single-argument constructor.
 */
package unnamed;

/**
 * <p>An {@link IllegalStateException} whose message can be formatted
 * as for a {@link String#format(String, Object...)} call.</p>
 *
 */
public final class FormattedIllegalStateException extends IllegalStateException {
	
   /**
    * Formats the message with the supplied arguments.
    * @param formatString String.format() string
    * @param formatArguments Variable length parameters
    * @see String#format(String, Object...)
    */
   public FormattedIllegalStateException(String formatString, Object... formatArguments) {
      // Format errors surface while building the message: a bad pattern or mismatched arguments
      // throw IllegalFormatException before this exception exists. Example: ("size %d", 3) gives
      // "size 3".
      super(String.format(formatString, formatArguments));
   }

   /**
    * Uses the message as given, without formatting.
    * @param message Vanilla string message
    */
   public FormattedIllegalStateException(String message) {
      // Overload resolution chooses this constructor for a single String, so a message containing
      // % is not formatted and cannot throw.
      super(message);
   }
   
}
