// Builds the primitive (signer, verifier ...) that a key object stands for.
package unnamed;

import java.security.GeneralSecurityException;

public interface PrimitiveConstructingFunction {
    Object getPrimitive(Key3 key) throws GeneralSecurityException;
}
