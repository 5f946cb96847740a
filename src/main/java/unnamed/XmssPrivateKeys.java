/*
 * Static helpers for XMSS private keys. parsePrivateKey looks at the key info's algorithm OID and
 * accepts four forms: XMSS and XMSS^MT under a standard or legacy OID with ASN.1 parameters, and
 * compact XMSS and XMSS^MT whose octets start with a 4-byte parameter-set id. Each form fills a
 * key builder and wraps it in key parameters. Any other OID returns null. treeDigestOid maps a
 * digest name to an AlgorithmId, and unwrapObject turns an error-completion marker into a failure
 * value.
 */
package unnamed;

import java.io.IOException;

public abstract class XmssPrivateKeys {

    public static AsymmetricKeyParams parsePrivateKey(final KeyInfoParser keyInfoParser) throws IOException {
        final AlgorithmId algorithm = keyInfoParser.algorithm;
        final WireSink oid = algorithm.oid;
        if (oid.matches(XmssAlgorithmOids.xmss) || oid.matches(XmssLegacyOids.xmss)) {
            try {
                XmssAlgParams params = null;
                final Asn1Value encodedParams = algorithm.parameters;
                // The parameters may arrive already decoded or as raw ASN.1, which is then read as
                // a sequence. Absent parameters throw an IOException, which none of the catch
                // clauses below intercept.
                if (encodedParams instanceof XmssAlgParams) {
                    params = (XmssAlgParams) encodedParams;
                } else if (encodedParams != null) {
                    params = new XmssAlgParams(SequenceValue.of(encodedParams));
                }
                if (params == null) {
                    throw new IOException("no parameters found in XMSS private key");
                }
                final ObjectId treeDigest = params.treeDigest.oid;
                final XmssKeyEncoding keyEncoding = XmssKeyEncoding.parse(keyInfoParser.privateKeyContent());
                // Tree height and the digest found by the tree-digest OID fix the parameter set
                // before any key material is added.
                final XmssKeyBuilder builder = new XmssKeyBuilder(new XmssParams(params.height, DigestLookup.forOid(treeDigest)));
                final int index = keyEncoding.index;
                final byte[] bdsState = keyEncoding.bdsState;
                final byte[] publicSeed = keyEncoding.publicSeed;
                builder.index = index;
                builder.secretKeySeed = Digest2.copy(Digest2.copy(keyEncoding.secretKeySeed));
                builder.secretKeyPrf = Digest2.copy(Digest2.copy(keyEncoding.secretKeyPrf));
                builder.publicSeed = Digest2.copy(Digest2.copy(publicSeed));
                builder.root = Digest2.copy(Digest2.copy(keyEncoding.root));
                // Encoding version 0 has no maxIndex, so the builder keeps its own value.
                if (keyEncoding.version != 0) {
                    builder.maxIndex = keyEncoding.maxIndex;
                }
                // The BDS state is restored only when present. It is deserialized against BdsState
                // with the public seed, null-checked by getClass, and then rebuilt with the tree
                // digest.
                if (Digest2.copy(bdsState) != null) {
                    final BdsState state = (BdsState) StateDeserializer.read(Digest2.copy(bdsState), BdsState.class, Digest2.copy(publicSeed));
                    state.getClass();
                    builder.withBdsState(new BdsState(state, treeDigest, -1));
                }
                // This path never assigns privateKey, so both publicSeed and secretKeySeed must
                // have been present in the encoding.
                if (builder.privateKey == null && (builder.publicSeed == null || builder.secretKeySeed == null)) {
                    throw new IllegalStateException("publicSeed or secretKeySeed is null");
                }
                return new XmssPrivateKeyParams(builder);
            }
            catch (ClassNotFoundException ex) {
                throw IoErrors.wrap(new StringBuilder("ClassNotFoundException processing BDS state: ").append(ex.getMessage()).toString(), ex);
            }
            catch (IllegalArgumentException ex) {
                throw IoErrors.wrap("malformed XMSS private key: " + ex.getMessage(), ex);
            }
            catch (IllegalStateException ex) {
                throw IoErrors.wrap("malformed XMSS private key: " + ex.getMessage(), ex);
            }
            catch (ArithmeticException ex) {
                throw IoErrors.wrap("malformed XMSS private key: " + ex.getMessage(), ex);
            }
        }
        // Mirrors the XMSS branch, but it also reads the layer count, and its index is a long
        // because the multi-tree index space is larger.
        if (oid.matches(XmssAlgorithmOids.xmssMt) || oid.matches(XmssLegacyOids.xmssMt)) {
            try {
                XmssMtAlgParams params = null;
                final Asn1Value encodedParams = algorithm.parameters;
                if (encodedParams instanceof XmssMtAlgParams) {
                    params = (XmssMtAlgParams) encodedParams;
                } else if (encodedParams != null) {
                    params = new XmssMtAlgParams(SequenceValue.of(encodedParams));
                }
                if (params == null) {
                    throw new IOException("no parameters found in XMSS^MT private key");
                }
                final ObjectId treeDigest = params.treeDigest.oid;
                final XmssMtKeyEncoding keyEncoding = XmssMtKeyEncoding.parse(keyInfoParser.privateKeyContent());
                final XmssMtKeyBuilder builder = new XmssMtKeyBuilder(new XmssMtParams(params.height, params.layers, DigestLookup.forOid(treeDigest)));
                final long index = keyEncoding.index;
                final byte[] bdsState = keyEncoding.bdsState;
                final byte[] publicSeed = keyEncoding.publicSeed;
                builder.index = index;
                builder.secretKeySeed = Digest2.copy(Digest2.copy(keyEncoding.secretKeySeed));
                builder.secretKeyPrf = Digest2.copy(Digest2.copy(keyEncoding.secretKeyPrf));
                builder.publicSeed = Digest2.copy(Digest2.copy(publicSeed));
                builder.root = Digest2.copy(Digest2.copy(keyEncoding.root));
                if (keyEncoding.version != 0) {
                    builder.maxIndex = keyEncoding.maxIndex;
                }
                if (Digest2.copy(bdsState) != null) {
                    final BdsStateTable stateTable = (BdsStateTable) StateDeserializer.read(Digest2.copy(bdsState), BdsStateTable.class, Digest2.copy(publicSeed));
                    // The table's states are rebuilt with the tree digest, the same way the
                    // single-tree branch rebuilds its state.
                    builder.withBdsState(stateTable.withDigest(stateTable.states, treeDigest, -1));
                }
                if (builder.privateKey == null && (builder.publicSeed == null || builder.secretKeySeed == null)) {
                    throw new IllegalStateException("publicSeed or secretKeySeed is null");
                }
                return new XmssMtPrivateKeyParams(builder);
            }
            catch (ClassNotFoundException ex) {
                throw IoErrors.wrap(new StringBuilder("ClassNotFoundException processing BDS state: ").append(ex.getMessage()).toString(), ex);
            }
            catch (IllegalArgumentException ex) {
                throw IoErrors.wrap("malformed XMSS^MT private key: " + ex.getMessage(), ex);
            }
            catch (IllegalStateException ex) {
                throw IoErrors.wrap("malformed XMSS^MT private key: " + ex.getMessage(), ex);
            }
            catch (ArithmeticException ex) {
                throw IoErrors.wrap("malformed XMSS^MT private key: " + ex.getMessage(), ex);
            }
        }
        if (oid.matches(XmssCompactOids.xmss)) {
            try {
                // The compact form keeps everything in one octet string: the first 4 bytes give
                // the parameter-set id, read big-endian, and the rest is the key.
                final byte[] data = OctetData.of(keyInfoParser.privateKeyContent()).octets;
                if (data.length < 4) {
                    throw new IOException("XMSS private key data too short");
                }
                final int paramsOid = BigEndian.readInt(0, data);
                // The id is looked up in the registry of known parameter sets, and an unknown id
                // throws an IOException that names it.
                final XmssParams params = (XmssParams) XmssParams.byOid.get(paramsOid);
                if (params == null) {
                    throw new IOException("unknown XMSS private key OID: " + paramsOid);
                }
                final XmssKeyBuilder builder = new XmssKeyBuilder(params);
                // privateKey receives the bytes from offset 4 to data.length, i.e. everything
                // after the id. For a 100-byte input, that is 96 bytes.
                if ((builder.privateKey = Digest2.copy(Digest2.copyRange(4, data.length, data))) == null
                        && (builder.publicSeed == null || builder.secretKeySeed == null)) {
                    throw new IllegalStateException("publicSeed or secretKeySeed is null");
                }
                return new XmssPrivateKeyParams(builder);
            }
            catch (IllegalArgumentException ex) {
                throw IoErrors.wrap("malformed XMSS private key: " + ex.getMessage(), ex);
            }
        }
        if (oid.matches(XmssCompactOids.xmssMt)) {
            try {
                final byte[] data = OctetData.of(keyInfoParser.privateKeyContent()).octets;
                if (data.length < 4) {
                    throw new IOException("XMSS^MT private key data too short");
                }
                final int paramsOid = BigEndian.readInt(0, data);
                // The same layout as the compact XMSS branch, but looked up in the XMSS^MT
                // registry.
                final XmssMtParams params = (XmssMtParams) XmssMtParams.byOid.get(paramsOid);
                if (params == null) {
                    throw new IOException("unknown XMSS^MT private key OID: " + paramsOid);
                }
                final XmssMtKeyBuilder builder = new XmssMtKeyBuilder(params);
                if ((builder.privateKey = Digest2.copy(Digest2.copyRange(4, data.length, data))) == null
                        && (builder.publicSeed == null || builder.secretKeySeed == null)) {
                    throw new IllegalStateException("publicSeed or secretKeySeed is null");
                }
                return new XmssMtPrivateKeyParams(builder);
            }
            catch (IllegalArgumentException ex) {
                throw IoErrors.wrap("malformed XMSS^MT private key: " + ex.getMessage(), ex);
            }
        }
        // An unrecognised OID is not an error here, so callers must handle null.
        return null;
    }

    /**
     * The name must match one of four spellings exactly, since the comparison is case-sensitive.
     * Any other name goes to AppLogger.illegalArgument, and null is returned if that call comes
     * back. A null name throws NullPointerException at the first equals.
     */
    public static AlgorithmId treeDigestOid(final String s) {
        if (s.equals("SHA-256")) {
            return new AlgorithmId(NistDigestOids.sha256);
        }
        if (s.equals("SHA-512")) {
            return new AlgorithmId(NistDigestOids.sha512);
        }
        if (s.equals("SHAKE128")) {
            return new AlgorithmId(NistDigestOids.shake128);
        }
        if (s.equals("SHAKE256")) {
            return new AlgorithmId(NistDigestOids.shake256);
        }
        AppLogger.illegalArgument("unknown tree digest: " + s);
        return null;
    }

    /**
     * An error-completion marker becomes a failure value built from its cause. Every other object,
     * including null, is returned unchanged.
     */
    public static final Object unwrapObject(final Object o) {
        if (o instanceof CompletedWithError) {
            return ResultFailures.of(((CompletedWithError) o).cause);
        }
        return o;
    }
}
