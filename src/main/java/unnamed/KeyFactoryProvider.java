/*
 * Key factory for four algorithm identifiers. It builds PublicKeyImpl and PrivateKeyImpl objects
 * from parsed key info and converts them back to standard encoded specs. The base class receives
 * the identifier set. createPublic and createPrivate fill each key's params from the decoders, and
 * the private key also keeps its input's attributes. engineGetKeySpec and engineTranslateKey
 * accept only keys of these two classes.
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

public final class KeyFactoryProvider extends KeyFactoryBase {
    /**
     * Filled once in the static block and passed to the base class by every instance's
     * constructor.
     */
    public static final HashSet SUPPORTED_OIDS = new HashSet<>();

    static {
        SUPPORTED_OIDS.add(KeyAlgorithmOids.firstVariant);
        SUPPORTED_OIDS.add(KeyAlgorithmOids.secondVariant);
        SUPPORTED_OIDS.add(KeyAlgorithmOids.thirdVariant);
        SUPPORTED_OIDS.add(KeyAlgorithmOids.fourthVariant);
    }

    public KeyFactoryProvider() {
        super(SUPPORTED_OIDS);
    }

    @Override
    public final PublicKey createPublic(KeyInfoParser info) throws IOException {
        PublicKeyImpl pub = new PublicKeyImpl();
        pub.params = (PublicKeyParams) PublicKeyDecoder.decode(info);
        return pub;
    }

    @Override
    public final PrivateKey createPrivate(PrivateKeyData info) throws IOException {
        PrivateKeyImpl key = new PrivateKeyImpl();
        key.attributes = info.attributes;
        key.params = (PrivateKeyParams) KeyConverter.decodePrivate(info);
        return key;
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // Private keys export only as PKCS8EncodedKeySpec and public keys only as
        // X509EncodedKeySpec, subclasses of those spec classes included. A PrivateKeyImpl asked
        // for X509EncodedKeySpec falls through to the unknown-specification error below.
        if (key instanceof PrivateKeyImpl) {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new PKCS8EncodedKeySpec(((PrivateKeyImpl) key).getEncoded());
            }
        } else if (key instanceof PublicKeyImpl) {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
                return new X509EncodedKeySpec(((PublicKeyImpl) key).getEncoded());
            }
        } else {
            // A key of any other class fails here, before the requested spec is examined.
            throw new InvalidKeySpecException(OfficeUtils.appendKeyClass(key, new StringBuilder("Unsupported key type: "), "."));
        }
        throw new InvalidKeySpecException(MathUtils.concatWithClass(keySpec, "Unknown key specification: ", "."));
    }

    @Override
    public final Key engineTranslateKey(Key key) throws InvalidKeyException {
        // The factory's own key types are returned as the same instance; keys of other classes are
        // not converted.
        if (key instanceof PrivateKeyImpl) {
            return key;
        }
        if (key instanceof PublicKeyImpl) {
            return key;
        }
        throw new InvalidKeyException("Unsupported key type");
    }
}
