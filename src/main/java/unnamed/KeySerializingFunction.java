/* Turns a key object into its serialized form. */
package unnamed;

import java.security.GeneralSecurityException;

public interface KeySerializingFunction {
    ClientConfig serializeKey(Key3 key) throws GeneralSecurityException;
}
