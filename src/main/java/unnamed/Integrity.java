// SHA-256 proofs for the legacy spreadsheet preview copy: digests of bytes and of streams copied with a replacement header.
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.BooleanSupplier;

public final class Integrity {
    private static final int CHUNK = 32768;

    private Integrity() {
    }

    public static IOException invalidCopy() {
        return new IOException("Spreadsheet recovery copy does not match the previewed file");
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void checkCancelled(BooleanSupplier cancelled) {
        if (Thread.currentThread().isInterrupted() || cancelled != null && cancelled.getAsBoolean()) {
            Cancellation.throwInterrupted("Spreadsheet preview cancelled");
        }
    }

    /** The SHA-256 of the bytes, polling for cancellation between chunks. */
    public static byte[] digestOf(byte[] data, BooleanSupplier cancelled) {
        MessageDigest digest = sha256();
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            checkCancelled(cancelled);
            digest.update(data, offset, Math.min(CHUNK, data.length - offset));
        }
        return digest.digest();
    }

    /**
     * Reads exactly length bytes and returns their SHA-256; when output is given they are also written there, with
     * the first bytes replaced by header when one is given. A shorter or longer stream is refused.
     */
    public static byte[] copyAndDigest(InputStream input, long length, OutputStream output, byte[] header,
                                       BooleanSupplier cancelled) throws IOException {
        MessageDigest digest = sha256();
        byte[] buffer = new byte[CHUNK];
        long copied = 0;
        while (copied < length) {
            checkCancelled(cancelled);
            int read = input.read(buffer, 0, (int) Math.min(buffer.length, length - copied));
            if (read < 0) throw new EOFException();
            digest.update(buffer, 0, read);
            if (output != null) {
                if (header != null && copied < header.length) {
                    int replaced = (int) Math.min(read, header.length - copied);
                    System.arraycopy(header, (int) copied, buffer, 0, replaced);
                }
                output.write(buffer, 0, read);
            }
            copied += read;
        }
        if (input.read() != -1) throw invalidCopy();
        return digest.digest();
    }
}
