// Reads entries of a ZIP package (OOXML, ODF) for previews with a size cap per entry, stopping as soon as the
// caller's check says to; a package that cannot be read as a ZIP is an ArchiveException.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SafeZipReader implements AutoCloseable {
    public final ZipFile zipFile;
    // True while the work may go on; false once it is cancelled or over budget.
    public final BooleanSupplier proceed;

    public SafeZipReader(File file, BooleanSupplier proceed) throws IOException {
        this.proceed = proceed;
        try {
            this.zipFile = new ZipFile(file);
        } catch (IOException | RuntimeException e) {
            throw new ArchiveException("Unreadable archive: " + file.getName());
        }
    }

    public boolean containsEntry(String name) {
        ZipEntry entry = zipFile.getEntry(name);
        return entry != null && !entry.isDirectory();
    }

    // The entry's bytes as they are read; more than limit bytes is an EntryTooLargeException.
    public InputStream openEntryStream(int limit, String name) throws IOException {
        checkProceed();
        ZipEntry entry = zipFile.getEntry(name);
        if (entry == null || entry.isDirectory()) {
            throw new FileNotFoundException(name);
        }
        if (entry.getSize() > limit) {
            throw new EntryTooLargeException(name);
        }
        return new FilterInputStream(zipFile.getInputStream(entry)) {
            long count;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                checkProceed();
                int read = super.read(buffer, offset, length);
                if (read > 0) {
                    count += read;
                    if (count > limit) {
                        throw new EntryTooLargeException(name);
                    }
                }
                return read;
            }
        };
    }

    public byte[] readEntryBytes(int limit, String name) throws IOException {
        try (InputStream input = openEntryStream(limit, name)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    void checkProceed() throws IOException {
        if (proceed != null && !proceed.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Archive reading stopped");
        }
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
