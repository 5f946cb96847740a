/*
 * Key factory that builds private and public key objects from parsed key data and exports them
 * back as PKCS#8 or X.509 encoded specs. The base class receives the set of four algorithm
 * identifiers filled by the static block. createPrivateKey copies attributes and decoded
 * parameters into a PrivateKeyImpl, and createPublicKey stores parsed parameters in a
 * PublicKeyImpl. Translation and spec export accept only these two key classes and throw for any
 * other key.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

public final class EncodedKeyFactory extends BaseKeyFactory {
    public static final HashSet SUPPORTED_KEYS;

    public EncodedKeyFactory() {
        super(SUPPORTED_KEYS);
    }

    @Override
    public final PrivateKey createPrivateKey(PrivateKeyInfo pki) throws IOException {
        PrivateKeyImpl result = new PrivateKeyImpl();
        result.attributes = pki.attributes;
        // The decoder's result must be a SeedKeyParams, or the cast throws ClassCastException.
        result.params = (SeedKeyParams) PrivateKeyDecoder.decode(pki);
        return result;
    }

    @Override
    public final PublicKey createPublicKey(Base64Codec o) throws IOException {
        PublicKeyImpl result = new PublicKeyImpl();
        result.params = (KeyHolder) KeyParser.parse(o);
        return result;
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Only keys already of this factory's two classes pass, and they are returned unchanged;
        // any other key is refused.
        if (key instanceof PrivateKeyImpl) {
            return (PrivateKeyImpl) key;
        }
        if (key instanceof PublicKeyImpl) {
            return (PublicKeyImpl) key;
        }
        throw new InvalidKeyException("Unsupported key type");
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        if (key instanceof PrivateKeyImpl) {
            // A private key yields PKCS#8 only if the requested class is assignable; asking it for
            // X509EncodedKeySpec falls through to the unknown-specification exception below.
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new PKCS8EncodedKeySpec(((PrivateKeyImpl) key).getEncoded());
            }
        } else if (!(key instanceof PublicKeyImpl)) {
            // Keys of neither class fail here, before the requested spec is examined.
            throw new InvalidKeySpecException(MessageUtils.buildMessage(key, new StringBuilder("Unsupported key type: "), "."));
        } else if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
            return new X509EncodedKeySpec(((PublicKeyImpl) key).getEncoded());
        }
        throw new InvalidKeySpecException(MiscUtils.concatWithClass(keySpec, "Unknown key specification: ", "."));
    }

    static {
        // Filled once at class load, so the set is complete before any constructor hands it to the
        // base class.
        HashSet hashSet = new HashSet();
        SUPPORTED_KEYS = hashSet;
        hashSet.add(KeyAlgorithms.FIRST_KEY_OID);
        SUPPORTED_KEYS.add(KeyAlgorithms.SECOND_KEY_OID);
        SUPPORTED_KEYS.add(KeyAlgorithms.THIRD_KEY_OID);
        SUPPORTED_KEYS.add(KeyAlgorithms.FOURTH_KEY_OID);
    }
}
