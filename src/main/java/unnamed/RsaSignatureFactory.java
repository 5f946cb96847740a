/*
 * Creates an RSA PKCS#1 v1.5 signature verifier, preferring one backed by the Conscrypt provider.
 * When no provider is found, or the Conscrypt verifier throws NoSuchProviderException, it falls
 * back to an embedded verifier. The embedded one is built from the key's modulus, public exponent,
 * hash type, output prefix and variant.
 */
package unnamed;

import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Objects;

public abstract class RsaSignatureFactory implements SignatureVerifier
{
    public static SignatureVerifier create(final RsaPublicKeyData keyData) throws GeneralSecurityException {
        try {
            final int apiLevel = PlatformInfo.API_LEVEL;
            Provider provider;
            // On Android, Conscrypt is requested only when SDK_INT is above 21; anywhere else it
            // is always requested.
            if (Objects.equals(System.getProperty("java.vendor"), "The Android Project")) {
                final boolean isAndroid = Objects.equals(System.getProperty("java.vendor"), "The Android Project");
                provider = null;
                if ((!isAndroid ? null : Integer.valueOf(Build.VERSION.SDK_INT)).intValue() > 21) {
                    provider = SecurityProviders.conscrypt();
                }
            } else {
                provider = SecurityProviders.conscrypt();
            }
            // A missing provider is turned into the same exception the catch below handles, so
            // both routes reach the fallback.
            if (provider == null) {
                throw new NoSuchProviderException("RSA-PKCS1.5 using Conscrypt is not supported.");
            }
            return ConscryptRsaVerifier.create(keyData, provider);
        }
        catch (NoSuchProviderException ex) {
            return newEmbeddedImplementation(keyData);
        }
    }
    
    private static SignatureVerifier newEmbeddedImplementation(final RsaPublicKeyData keyData) throws GeneralSecurityException {
        final byte[] e = EmbeddedRsaVerifier.DEFAULT_DATA;
        // The public key is rebuilt from the modulus and public exponent through the KeyFactory
        // obtained from CryptoEngines.
        final RSAPublicKey rsaPublicKey = (RSAPublicKey)((KeyFactory)CryptoEngines.KEY_FACTORIES.create("RSA")).generatePublic(new RSAPublicKeySpec(keyData.modulus, keyData.parameters.publicExponent));
        final RsaParameters parameters = keyData.parameters;
        // The ALTERNATE variant selects ALTERNATE_DATA; every other variant uses DEFAULT_DATA.
        return new EmbeddedRsaVerifier(rsaPublicKey, (HashAlgorithm)EmbeddedRsaVerifier.HASH_CONVERTER.convert(parameters.hashType), keyData.outputPrefix.toByteArray(), parameters.variant.equals(KeyVariant.ALTERNATE) ? EmbeddedRsaVerifier.ALTERNATE_DATA : e);
    }
}
