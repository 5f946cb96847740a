/*
 * Key factory for a fixed group of twelve algorithm identifiers, handed to the base class at
 * construction. Encoded public and private key info is parsed into parameter objects and wrapped
 * in PqcPublicKey or PqcPrivateKey. Those keys are exported only as X.509 or PKCS#8 specs, and
 * translation accepts only them.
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

public final class AsymmetricKeyFactory extends BaseKeyFactory {
	/**
	 * Filled once in the static initializer before any instance exists, and every constructed
	 * factory shares this one set.
	 */
	public static final HashSet supportedOids = new HashSet();

	static {
		supportedOids.add(KeyAlgorithms.supportedOid1);
		supportedOids.add(KeyAlgorithms.supportedOid2);
		supportedOids.add(KeyAlgorithms.supportedOid3);
		supportedOids.add(KeyAlgorithms.supportedOid4);
		supportedOids.add(KeyAlgorithms.supportedOid5);
		supportedOids.add(KeyAlgorithms.supportedOid6);
		supportedOids.add(KeyAlgorithms.supportedOid7);
		supportedOids.add(KeyAlgorithms.supportedOid8);
		supportedOids.add(KeyAlgorithms.supportedOid9);
		supportedOids.add(KeyAlgorithms.supportedOid10);
		supportedOids.add(KeyAlgorithms.supportedOid11);
		supportedOids.add(KeyAlgorithms.supportedOid12);
	}

	public AsymmetricKeyFactory() {
		super(supportedOids);
	}

	@Override
	public final PublicKey createPublicKey(Base64Codec keyInfo) throws IOException {
		PqcPublicKey result = new PqcPublicKey();
		// The parser's result must be PublicKeyParams, or the cast throws ClassCastException.
		PublicKeyParams params = (PublicKeyParams) KeyParser.parse(keyInfo);
		result.params = params;
		return result;
	}

	@Override
	public final PrivateKey createPrivateKey(PrivateKeyInfo keyInfo) throws IOException {
		PqcPrivateKey key = new PqcPrivateKey();
		key.attributes = keyInfo.attributes;
		PrivateKeyParams params = (PrivateKeyParams) PrivateKeyDecoder.decode(keyInfo);
		key.params = params;
		return key;
	}

	@Override
	public final KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof PqcPrivateKey) {
			if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec)) {
				return new PKCS8EncodedKeySpec(((PqcPrivateKey)key).getEncoded());
			}
		} else {
			if (!(key instanceof PqcPublicKey)) {
				throw new InvalidKeySpecException(BudgetCalculator.appendAndClose(key, new StringBuilder("unsupported key type: "), "."));
			}

			if (X509EncodedKeySpec.class.isAssignableFrom(keySpec)) {
				return new X509EncodedKeySpec(((PqcPublicKey)key).getEncoded());
			}
		}

		throw new InvalidKeySpecException(MiscUtils.describe(keySpec, "unknown key specification: ", "."));
	}

	@Override
	public final Key engineTranslateKey(Key key) throws InvalidKeyException {
		if (!(key instanceof PqcPrivateKey)) {
			if (!(key instanceof PqcPublicKey)) {
				throw new InvalidKeyException("unsupported key type");
			}

			return key;
		} else {
			return key;
		}
	}
}
