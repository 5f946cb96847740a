/*
 * Derives one block of keystream by hashing a round block, then a key, then an IV, and writes
 * blockSize bytes into a caller buffer at a given offset. Extendable-output digests are squeezed
 * directly. Fixed-length digests are finalized, and go through a temporary buffer when their
 * output is longer than blockSize.
 */
package unnamed;

public final class KeystreamEngine {
    public static final byte[][] BLOCKS = new byte[4][64];
    public final Digest digest;
    public final int blockSize;

    static {
        // Each row is all zeros except its last byte, which holds its own index. Rows therefore
        // differ only in that trailing marker, and round must be 0 to 3.
        for(int i = 0; i != BLOCKS.length; ++i) BLOCKS[i][63] = (byte)i;
    }

    public KeystreamEngine(DigestSpec spec, int blockSize) {
        this.digest = DigestFactory.create(spec);
        this.blockSize = blockSize;
    }

    public final void process(int round, int position, byte[] key, byte[] iv, byte[] out) {
        byte[] roundBuf = BLOCKS[round];
        int blockSize = this.blockSize;
        Digest digest = this.digest;

        // Feed in: the last blockSize bytes of the round block, then key and iv
        digest.update(roundBuf, 64 - blockSize, blockSize);
        digest.update(key, 0, key.length);
        digest.update(iv, 0, iv.length);

        if(digest instanceof XofDigest x) {
            x.squeeze(position, blockSize, out);
            return;
        }

        if(blockSize < digest.getDigestLength()) {
            byte[] temp = new byte[digest.getDigestLength()];
            digest.doFinal(0, temp);
            System.arraycopy(temp, 0, out, position, blockSize);
        } else {
            digest.doFinal(position, out);
        }
    }
}
