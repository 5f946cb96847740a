/* Zip reader for embedded previews: refuses unsafe archives, reads entries within a byte budget and stops when cancelled. */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;

public final class ZipArchive implements Closeable {
    public static final int MAX_ENTRIES = 10000;
    public final ZipFile zipFile;
    public final GuardCallback guard;
    public final HashMap entries = new HashMap();

    public ZipArchive(File file, GuardCallback guard) throws IOException {
        this.guard = guard;
        guard.check();
        zipFile = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> all = zipFile.entries();
            while (all.hasMoreElements()) {
                ZipEntry entry = all.nextElement();
                String name = entry.getName();
                if (entries.size() >= MAX_ENTRIES || name.indexOf('\\') >= 0 || name.startsWith("/")
                        || name.indexOf('\u0000') >= 0 || entries.put(name, entry) != null)
                    throw new ArchiveException("Unsafe archive entry: " + name);
                ZipReadPolicy.checkEntry(entry);
            }
        } catch (IOException | RuntimeException e) {
            zipFile.close();
            throw e instanceof IOException ? new ArchiveException(e.getMessage()) : (RuntimeException) e;
        }
    }

    public final boolean containsEntry(String name) {
        return entries.containsKey(name);
    }

    /** Opens an entry whose stream throws EntryTooLargeException past {@code max} bytes. */
    public final InputStream openEntryStream(int max, String name) throws IOException {
        guard.check();
        ZipEntry entry = (ZipEntry) entries.get(name);
        if (entry == null) throw new IOException("No entry " + name);
        if (entry.getSize() > max) throw new EntryTooLargeException(name);
        return new FilterInputStream(zipFile.getInputStream(entry)) {
            long count;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                int n = read(one, 0, 1);
                return n < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                guard.check();
                int n = super.read(buffer, offset, length);
                if (n > 0 && (count += n) > max) throw new EntryTooLargeException(name);
                return n;
            }
        };
    }

    public final byte[] readEntryBytes(int max, String name) throws IOException {
        try (InputStream in = openEntryStream(max, name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk, 0, chunk.length)) >= 0) out.write(chunk, 0, n);
            return out.toByteArray();
        }
    }

    @Override
    public void close() throws IOException {
        zipFile.close();
    }
}
