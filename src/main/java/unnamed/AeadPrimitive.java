// A ChaCha20-Poly1305 AEAD primitive made from a key, handing on to Tink's.
package unnamed;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.subtle.ChaCha20Poly1305;

public final class AeadPrimitive {
    public final ChaCha20Poly1305 aead;

    public AeadPrimitive(byte[] key) {
        try {
            aead = new ChaCha20Poly1305(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
