package unnamed;

import java.security.GeneralSecurityException;
import java.security.Provider;

// Creates a JCA engine (KeyFactory, Signature, MessageDigest ...) for an algorithm, from the given provider or, for null, the default one.
public interface EngineWrapper {
    Object createInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}
