/* Packs the share ZIP: each source under a unique name, within the size limit, stopping when cancelled. */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipWriter {
    /**
     * 2 GiB, that is 2,147,483,648 bytes, of source data per ZIP.
     */
    public static final long MAX_TOTAL_BYTES = 2L * 1024 * 1024 * 1024;

    private ZipWriter() {
    }

    public static void write(File out, List entries, ShareSelectionTask.Operation operation, CacheDirGuard guard,
            ZipProgressReporter reporter) throws IOException {
        long known = 0;
        // Declared sizes below zero count as 0 here. A list whose sizes sum past the limit fails
        // before any file is opened.
        for (Object item : entries) known += Math.max(0L, ((ZipEntrySource) item).size);
        if (known > MAX_TOTAL_BYTES) throw new ZipLimitException(known);
        // Holds lower-cased names, so "A.txt" and "a.txt" count as the same entry.
        HashSet used = new HashSet();
        long total = 0;
        byte[] buffer = new byte[65536];
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(out)))) {
            for (int i = 0; i < entries.size(); i++) {
                // A cancel returns quietly with a partial ZIP file, and try-with-resources still
                // closes the stream.
                if (operation.cancelled) return;
                guard.check();
                ZipEntrySource source = (ZipEntrySource) entries.get(i);
                zip.putNextEntry(new ZipEntry(uniqueName(used, source.name)));
                InputStream in;
                try {
                    in = source.open();
                    if (in == null) throw new IOException("No stream");
                } catch (IOException | UncheckedIOException | SecurityException e) {
                    // Open failures of any of these kinds, or a null stream, surface as
                    // ZipEntryException naming the source.
                    throw new ZipEntryException(source.name, e);
                }
                try (InputStream stream = in) {
                    int n;
                    while (true) {
                        try {
                            n = stream.read(buffer);
                        } catch (IOException e) {
                            throw new ZipEntryException(source.name, e);
                        }
                        if (n < 0) break;
                        if (operation.cancelled) return;
                        total += n;
                        // The limit is checked again against bytes actually read, since declared
                        // sizes only gate the start.
                        if (total > MAX_TOTAL_BYTES) throw new ZipLimitException(total);
                        zip.write(buffer, 0, n);
                        reporter.onBytes(n);
                    }
                }
                zip.closeEntry();
                // i + 1 is the count of finished entries, which onEntryDone posts at once.
                reporter.onEntryDone(i + 1);
            }
        }
    }

    /** Keeps the name safe for a zip entry and adds " (2)", " (3)" … before the extension on a repeat. */
    public static String uniqueName(HashSet used, String name) {
        // Path separators become underscores, so a name cannot create folders inside the ZIP.
        String clean = name == null ? "" : name.replace('\\', '_').replace('/', '_').trim();
        // Empty, "." and ".." become "file".
        if (clean.isEmpty() || clean.equals(".") || clean.equals("..")) clean = "file";
        String candidate = clean;
        int dot = clean.lastIndexOf('.');
        // dot > 0 leaves a leading-dot name whole, so ".bashrc" repeats as ".bashrc (2)".
        String base = dot > 0 ? clean.substring(0, dot) : clean;
        String ext = dot > 0 ? clean.substring(dot) : "";
        // With "a.txt" already used, "A.txt" becomes "A (2).txt", then "A (3).txt", until the
        // lower-cased form is new.
        for (int n = 2; !used.add(candidate.toLowerCase(Locale.ROOT)); n++) candidate = base + " (" + n + ")" + ext;
        return candidate;
    }
}
