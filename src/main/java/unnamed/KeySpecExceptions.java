/*
 * Holds a shared KindedLambda of kind 19 and a helper that builds an InvalidKeySpecException with
 * its cause chained.
 */
package unnamed;

import java.security.spec.InvalidKeySpecException;

public abstract class KeySpecExceptions {
	public static final KindedLambda codec = new KindedLambda((byte) 19);

	public static InvalidKeySpecException newInvalidKeySpec(String msg, Exception cause) {
		InvalidKeySpecException e = new InvalidKeySpecException(msg);
		e.initCause(cause);
		return e;
	}
}
