/*
 * Runs a seed-driven key generation and stores a copy of the seed as keyBytes. A digest expands
 * the seed to 96 bytes. The first 64 bytes seed a generator that draws two 32-byte inputs for a
 * key pair engine, and the last 32 seed an agreement key generator. The five-argument constructor
 * copies only the entropy, and the one-argument constructor takes its keyBytes from such an
 * instance.
 */
package unnamed;

import java.util.logging.Logger;

/** Derives key pairs from a seed and keeps a copy of the seed. */
public final class KeyDerivedBytes extends SecretKeyBase {

  public final transient byte[] keyBytes;

  /**
   * @param entropy the seed from which the key material is derived
   */
  public KeyDerivedBytes(final byte[] entropy) {
    super(true);
    /* Expand the seed to 96 bytes. */
    final ExtendableDigest digest = new ExtendableDigest(256);
    digest.update(entropy, 0, entropy.length);
    final byte[] passwordBytes = new byte[96];
    digest.squeeze(0, 96, passwordBytes);
    /* Split the result into a 64-byte and a 32-byte seed. */
    final byte[] firstKeyBytes = KeyUtils.copyRange(0, 64, passwordBytes);
    final byte[] secondKeyBytes = KeyUtils.copyRange(64, 96, passwordBytes);
    final SeededRandom pass1Prg = new SeededRandom(firstKeyBytes);
    final ParameterSet params = ParameterSet.DEFAULT_SET;
    final Logger logger = CryptoEvents.LOGGER;
    final Object marker = CryptoEvent.EMPTY;
    final byte code = params.code;
    final KeyOperation operation = KeyOperation.KEYGEN;
    CryptoEvents.record(new CryptoEvent("", params, operation));
    // The engine is picked by the parameter set's code minus 2, so that code must index into
    // ENGINES or this throws ArrayIndexOutOfBoundsException.
    final KeyPairEngine engine = KeyPairEngine.ENGINES[params.code - 2];
    final byte[] a = new byte[32];
    final byte[] b = new byte[32];
    pass1Prg.nextBytes(a);
    pass1Prg.nextBytes(b);
    final byte[][] parts = engine.generate(a, b);
    // Engine output slots 0 and 1 form the public key and also feed the private key, together with
    // slots 2 to 5.
    final PublicKeyData publicKey = new PublicKeyData(params, parts[0], parts[1]);
    final PrivateKeyData privateKey =
        new PrivateKeyData(params, parts[2], parts[3], parts[4], parts[0], parts[1], parts[5]);
    final SeededRandom pass2Prg = new SeededRandom(secondKeyBytes);
    CryptoEvents.record(new CryptoEvent("", null, operation));
    final AgreementKeyGenerator rng2 = new AgreementKeyGenerator(pass2Prg);
    final AgreementKeyPair key = rng2.generate();
    final KeyDerivedBytes keyPair =
        new KeyDerivedBytes(entropy, privateKey, rng2, publicKey, key);
    this.keyBytes = keyPair.keyBytes;
  }

  public KeyDerivedBytes(
      final byte[] entropy,
      final PrivateKeyData privateKey,
      final AgreementKeyGenerator generator,
      final PublicKeyData publicKey,
      final AgreementKeyPair keyPair) {
    super(true);
    this.keyBytes = KeyUtils.copyOf(entropy);
  }
}
