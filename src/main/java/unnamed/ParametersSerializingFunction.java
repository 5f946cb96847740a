// Turns key parameters into their serialized form (type URL, output prefix, proto bytes).
package unnamed;

import java.security.GeneralSecurityException;

public interface ParametersSerializingFunction {
    SerializedParameters serializeParameters(KeyParameters parameters) throws GeneralSecurityException;
}
