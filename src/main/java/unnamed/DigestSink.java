/* Takes bytes into a running digest and writes out the result. */
package unnamed;

public interface DigestSink {
    void update(byte[] bytes, int offset, int length);

    void updateByte(byte value);

    int getDigestSize();

    /** Writes the digest into out from offset and resets; returns the number of bytes written. */
    int doFinal(int offset, byte[] out);
}
