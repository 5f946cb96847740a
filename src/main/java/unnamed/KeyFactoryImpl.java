/*
 * Key factory limited to three algorithm OIDs, which are held in one static set handed to
 * BaseKeyFactory. Public keys are built from params parsed by KeyParser. Private keys keep the raw
 * encoding from PrivateKeyInfo next to params decoded by PrivateKeyDecoder. engineGetKeySpec
 * exports private keys only as PKCS#8 specs and public keys only as X.509 specs.
 * engineTranslateKey accepts only this factory's own key classes and returns them unchanged.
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

public final class KeyFactoryImpl extends BaseKeyFactory
{
    /**
     * Raw set shared by all instances; the static initializer fills it before any constructor can
     * pass it on.
     */
    public static final HashSet supportedOids;

    static
    {
        supportedOids = new HashSet();

        supportedOids.add(KeyAlgorithms.KEY_OID_1);
        supportedOids.add(KeyAlgorithms.KEY_OID_2);
        supportedOids.add(KeyAlgorithms.KEY_OID_3);
    }

    public KeyFactoryImpl()
    {
        super(supportedOids);
    }

    @Override
    public final PublicKey createPublicKey(Base64Codec params)
            throws IOException
    {
        PublicKeyImpl publickeyimpl = new PublicKeyImpl();
        // The cast means parser output of any other type fails with ClassCastException rather than
        // IOException.
        publickeyimpl.params = (EcPublicKeyParams)KeyParser.parse(params);
        return publickeyimpl;
    }

    @Override
    public final PrivateKey createPrivateKey(PrivateKeyInfo privatekeyinfo)
            throws IOException
    {
        PrivateKeyImpl privatekeyimpl = new PrivateKeyImpl();
        privatekeyimpl.encoded = privatekeyinfo.encoded;
        // Same cast rule as for public keys: decoded params must be EcPrivateKeyParams.
        privatekeyimpl.params = (EcPrivateKeyParams)PrivateKeyDecoder.decode(privatekeyinfo);
        return privatekeyimpl;
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class specClass)
            throws InvalidKeySpecException
    {
        if(key instanceof PrivateKeyImpl)
        {
            // isAssignableFrom accepts PKCS8EncodedKeySpec or a subclass of it. Broader requests
            // such as KeySpec.class fall through to the unknown-specification error below.
            if(PKCS8EncodedKeySpec.class.isAssignableFrom(specClass)) return new PKCS8EncodedKeySpec(((PrivateKeyImpl)key).getEncoded());
        }
        else
        if(key instanceof PublicKeyImpl)
        {
            if(X509EncodedKeySpec.class.isAssignableFrom(specClass)) return new X509EncodedKeySpec(((PublicKeyImpl)key).getEncoded());
        }
        else
        {
            // Keys of foreign classes are rejected before the requested spec class is looked at.
            throw new InvalidKeySpecException(BuilderStrings.appendAndBuild(key, new StringBuilder("Unsupported key type: "), "."));
        }
        // Reached when the key type is supported but the spec does not fit it, for example asking
        // for X509EncodedKeySpec from a private key.
        throw new InvalidKeySpecException(ClassStrings.describe(specClass, "Unknown key specification: ", "."));
    }

    @Override
    public final Key engineTranslateKey(Key key)
            throws InvalidKeyException
    {
        // No conversion takes place: either implementation class is returned as is, and any other
        // key is refused.
        if(!(key instanceof PrivateKeyImpl))
        {
            if(!(key instanceof PublicKeyImpl))
            {
                throw new InvalidKeyException("Unsupported key type");
            } else
            {
                return key;
            }
        } else
        {
            return key;
        }
    }
}
