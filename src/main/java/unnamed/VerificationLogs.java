/*
 * Holds one shared TagLogger with a fixed tag, created when the class loads.
 */
package unnamed;

public abstract class VerificationLogs {
  public static final TagLogger logger = new TagLogger("PhoneskyVerificationUtils");
}
