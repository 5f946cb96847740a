package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * An output stream its writer may close without closing anything: bytes go to the stream a
 * stored value is written to (its owner closes that), and into the digest when one is set (kind 0,
 * a digest-only sink).
 */
public final class NonClosingOutputStream extends OutputStream {
    public OutputStream stream;
    public MessageDigest digest;

    public NonClosingOutputStream(OutputStream stream) {
        this.stream = stream;
    }

    public NonClosingOutputStream(byte kind) {
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (stream != null) stream.write(b, off, len);
        if (digest != null) digest.update(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (stream != null) stream.flush();
    }

    @Override
    public void close() throws IOException {
        flush();
    }
}
