/*
 * Pairs a key format with key material; create accepts the pair only when the material's byte
 * length equals the format's key size.
 */
package unnamed;

public final class KeyParams extends PrimitiveInput {
	public final KeyFormat key;
	public final KeyMaterial params;

	public KeyParams(KeyFormat key, KeyMaterial params) {
		this.key = key;
		this.params = params;
	}

	public static KeyParams create(KeyFormat key, KeyMaterial params) {
		if(key.getKeySize() == ((ByteSequence)params.value).data.length) {
			return new KeyParams(key, params);
		} else {
			AppLogger.log("Key size mismatch");
			// On a mismatch the message is logged and null is returned, so callers must check for
			// null.
			return null;
		}
	}

	@Override
	public final KeyParameters getKey() {
		return this.key;
	}
}
