/* A message digest fed byte by byte or in ranges (BouncyCastle's Digest contract, result offset first). */
package unnamed;

public interface ByteSink {
    String getAlgorithmName();

    int getDigestSize();

    void update(byte value);

    void update(byte[] bytes, int offset, int length);

    int doFinal(int offset, byte[] out);
}
