// Turns serialized key parameters back into a parameters object.
package unnamed;

import java.security.GeneralSecurityException;

public interface ParametersParsingFunction {
    KeyParameters parseParameters(SerializedParameters serialized) throws GeneralSecurityException;
}
