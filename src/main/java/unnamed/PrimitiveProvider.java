/*
 * Single-method contract that yields a primitive object for a Key3 and may fail with
 * GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface PrimitiveProvider
{

    Object getPrimitive(Key3 key)
            throws GeneralSecurityException;
}
