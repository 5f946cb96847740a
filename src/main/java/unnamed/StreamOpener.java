// Copies the decrypted package of an encrypted OOXML file system to a temp file stream.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A TempFileWriter content that writes the plaintext the decryptor yields for the POIFS file
 * system.
 */
public final class StreamOpener implements TempFileWriter.Content {
    public final byte kind;
    private final Decryptor decryptor;
    private final POIFSFileSystem fileSystem;

    public StreamOpener(Decryptor decryptor, POIFSFileSystem fileSystem, byte kind) {
        this.decryptor = decryptor;
        this.fileSystem = fileSystem;
        this.kind = kind;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // try-with-resources closes the decrypted stream even when a write fails. The output
        // stream is left open for the caller.
        try (InputStream in = decryptor.getDataStream(fileSystem)) {
            byte[] buffer = new byte[8192];
            // Copies in chunks of up to 8 KB until read returns -1. Only the n bytes actually read
            // are written.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (GeneralSecurityException e) {
            // A key or cipher failure is wrapped so that writeTo throws only IOException.
            throw new IOException(e);
        }
    }
}
