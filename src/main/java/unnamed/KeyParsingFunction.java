/* Turns a serialized key back into a key object. */
package unnamed;

import java.security.GeneralSecurityException;

public interface KeyParsingFunction {
    Key3 parseKey(ClientConfig serialized) throws GeneralSecurityException;
}
