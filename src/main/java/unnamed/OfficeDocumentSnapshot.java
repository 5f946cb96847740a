/*
 * Holds a file, its open descriptor and the stat taken when it was opened, and hashes the content
 * with SHA-256. computeDigest rewinds, hashes in 64 KiB chunks under a size cap, then re-checks
 * the descriptor with fstat. Read errors, an oversize file or a changed file all surface as the
 * store's unsafe-save exception. close closes the descriptor in every mode.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;

public final class OfficeDocumentSnapshot implements AutoCloseable {
    public final byte mode;
    public final File file;
    public final ParcelFileDescriptor descriptor;
    public final StructStat stat;

    public OfficeDocumentSnapshot(File file, ParcelFileDescriptor descriptor, StructStat stat, byte mode) {
        this.mode = mode;
        this.file = file;
        this.descriptor = descriptor;
        this.stat = stat;
    }

    public byte[] computeDigest() throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter2.reportFailure("Office digest unavailable");
            // Callers get null rather than an exception when SHA-256 is unavailable.
            return null;
        }

        ParcelFileDescriptor d = descriptor;

        byte[] buffer = new byte[65536];
        long total = 0;

        try {
            // Rewinds first so earlier reads through the descriptor do not shorten what is hashed.
            Os.lseek(d.getFileDescriptor(), 0, OsConstants.SEEK_SET);
            for (;;) {
                int read = Os.read(d.getFileDescriptor(), buffer, 0, buffer.length);
                // Os.read returns 0 at end of file, ending the loop.
                if (read <= 0) {
                    break;
                }
                total += read;
                // Documents larger than 48 MiB are rejected
                if (total > 50331648L) {
                    throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
                }
                digest.update(buffer, 0, read);
            }
            // The file must still be the same single-linked inode with the size seen when it was opened
            StructStat current = Os.fstat(d.getFileDescriptor());
            if (current.st_dev != stat.st_dev
                    || current.st_ino != stat.st_ino
                    || current.st_nlink != 1
                    || current.st_size != stat.st_size
                    || total != stat.st_size) {
                throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
            }
            return digest.digest();
        } catch (ErrnoException e) {
            throw OfficeProviderOriginalDocumentStore.unsafeSaveException();
        }
    }

    @Override
    public void close() {
        try {
            // All three modes close the descriptor the same way.
            switch (mode) {
                case 0:
                    descriptor.close();
                    return;
                case 1:
                    descriptor.close();
                    return;
                default:
                    descriptor.close();
            }
        } catch (IOException e) {
            // Lets the IOException escape close() without a throws clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
