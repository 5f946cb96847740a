/*
 * Runs one fixed AES-GCM decryption on a Cipher supplied by the caller and reports whether the
 * result equals the stored expected output. Any cipher failure becomes false rather than an
 * exception.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

public final class AesGcmVerifier implements Aead {
    // Expected decryption output (hex).
    public static final byte[] EXPECTED_TAG = Hex.decode("");

    // Additional authenticated data (hex).
    public static final byte[] EMPTY_AAD = Hex.decode("");

    public static final byte[] KEY = Hex.decode("");

    public static final byte[] IV = Hex.decode("");

    public static final byte[] CIPHERTEXT = Hex.decode("");

    /**
     * Decrypts CIPHERTEXT with KEY/IV (GCM mode, 128-bit tag) and returns true if the output matches EXPECTED_TAG.
     */
    public static boolean verifyCipher(Cipher cipher) {
        try {
            final byte[] iv = IV;
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv, 0, iv.length);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), gcmSpec);
            // The AAD has to be fed after init and before doFinal, because GCM authenticates it
            // together with the ciphertext.
            cipher.updateAAD(EMPTY_AAD);
            final byte[] ciphertext = CIPHERTEXT;
            final byte[] output = cipher.doFinal(ciphertext, 0, ciphertext.length);

            // MessageDigest.isEqual compares the arrays without stopping at the first differing
            // byte.
            return MessageDigest.isEqual(output, EXPECTED_TAG);
        } catch (GeneralSecurityException ignored) {
            // A tag mismatch surfaces as AEADBadTagException, which is a GeneralSecurityException,
            // so it also yields false.
            return false;
        }
    }
}
