/*
 * Unpacks an EPUB archive into a session directory under path and size checks, then parses its
 * package. The constructor checks every entry name against the directory and records each file in
 * entriesByPath and the task queue. It also decompresses every entry once, so the limits object
 * can check its real size. extractResource then copies single entries through a temporary file and
 * rejects any whose size differs from the measured one; open drives the whole sequence and finds
 * the package document. close marks the session closed so later extractions fail, and release also
 * deletes the extracted tree.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.epub.EpubReader;

public final class EpubSession implements Closeable {
    public final File sessionDir;

    /**
     * Receives one task per file entry, each bound to that entry's ResourceEntry and its size as
     * declared in the archive.
     */
    public final EpubContents taskQueue = new EpubContents();
    /**
     * Keyed by the entry's path relative to the canonical session directory, with one value per
     * file entry; directory entries are not stored.
     */
    public final HashMap entriesByPath = new HashMap<>();
    public final ZipFile zipFile;
    public final EpubResourceLimits listener;
    /**
     * Sum of the measured uncompressed sizes of all file entries, set by the constructor's second
     * pass.
     */
    public long totalBytes;
    /**
     * Set by close; extractResource checks it under the same monitor.
     */
    public boolean closed;
    public Book2 book;
    /**
     * Folder of the package document, set by open.
     */
    public String basePath;
    public CustomTabsIntentBuilder document;

    public EpubSession(File zipFile, File sessionDir, EpubResourceLimits listener) throws IOException {
        // The canonical form makes the containment checks below compare resolved paths.
        this.sessionDir = sessionDir.getCanonicalFile();
        if (!this.sessionDir.isDirectory()) {
            Logger2.error("Missing EPUB session directory");
            throw null;
        }
        this.listener = listener;
        this.zipFile = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = this.zipFile.entries();
            HashSet seenPaths = new HashSet();
            int entryCount = 0;
            long declaredBytes = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                entryCount++;
                // The limits see the running entry count, with directory entries included, and the
                // declared bytes of earlier entries only, because this entry's size is added
                // afterwards.
                listener.checkArchive(entry, entryCount, declaredBytes);
                if (!entry.isDirectory()) {
                    // Backslashes are treated as separators, so a Windows-style name is put
                    // through the same checks.
                    String entryName = entry.getName().replace('\\', '/');
                    if (entryName.startsWith("/") || entryName.indexOf(0) >= 0) {
                        throw new IOException("Unsafe EPUB entry");
                    }
                    // Entries must resolve to distinct files inside the session directory.
                    File canonicalFile = new File(this.sessionDir, entryName).getCanonicalFile();
                    // Canonicalizing first resolves '..' segments, so 'a/../b.html' and 'b.html'
                    // collide and the second one is rejected as a duplicate; a name that resolves
                    // to the directory itself is rejected too.
                    if (!canonicalFile.toPath().startsWith(this.sessionDir.toPath()) || canonicalFile.equals(this.sessionDir) || !seenPaths.add(canonicalFile.getPath())) {
                        throw new IOException("Unsafe or duplicate EPUB entry");
                    }
                    ResourceEntry resourceEntry = new ResourceEntry(entry, canonicalFile);
                    this.entriesByPath.put(this.sessionDir.toPath().relativize(canonicalFile.toPath()).toString(), resourceEntry);
                    this.taskQueue.add(new ResourceTask(canonicalFile, entryName, new MultiTaskHandler(this, resourceEntry, (byte) 9), entry.getSize()));
                    // getSize returns -1 when the archive declares no size, so such entries add
                    // nothing to the declared total.
                    if (entry.getSize() >= 0) {
                        declaredBytes += entry.getSize();
                    }
                }
            }
            // Measure the real uncompressed size of every entry.
            byte[] buffer = new byte[8192];
            // Each read reports both the entry's own count and the running total, so the limits
            // object can stop an oversized entry before it is fully decompressed.
            for (ResourceEntry resourceEntry : (Collection<ResourceEntry>) this.entriesByPath.values()) {
                InputStream inputStream = this.zipFile.getInputStream(resourceEntry.entry);
                long entryBytes = 0;
                try {
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        entryBytes += read;
                        listener.checkExpansion(resourceEntry.entry, entryBytes, this.totalBytes + entryBytes);
                    }
                } catch (Throwable readError) {
                    try {
                        inputStream.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }
                    throw readError;
                }
                inputStream.close();
                // extractResource later compares its copy against this measured size.
                resourceEntry.size = entryBytes;
                this.totalBytes += entryBytes;
            }
        } catch (Throwable error) {
            // Any failure in either pass closes the archive before rethrowing, so a failed
            // constructor leaves no open archive.
            this.zipFile.close();
            throw error;
        }
    }

    /**
     * Copies one entry to its final path. Calls after close fail, and an entry that is already
     * committed returns without work, so repeated calls cost little.
     */
    public final synchronized void extractResource(ResourceEntry resourceEntry) throws IOException {
        if (this.closed) {
            throw new IOException("EPUB session closed");
        }
        EpubResourceLimits.checkCancelled();
        if (resourceEntry.committed) {
            return;
        }
        File parentFile = resourceEntry.file.getParentFile();
        // The second isDirectory check accepts a directory that another thread or process created
        // between the first check and mkdirs.
        if (!parentFile.isDirectory() && !parentFile.mkdirs() && !parentFile.isDirectory()) {
            throw new IOException("Cannot create EPUB resource directory");
        }
        // Extract into a temporary file and move it into place once complete.
        File tempFile = File.createTempFile("resource-", ".part", parentFile);
        // The temporary file sits beside the target, so the final rename stays within one
        // directory.
        try {
            InputStream inputStream = this.zipFile.getInputStream(resourceEntry.entry);
            long copied = 0;
            try {
                OutputStream outputStream = Files.newOutputStream(tempFile.toPath());
                try {
                    byte[] buffer = new byte[8192];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        copied += read;
                        // The total passed is the measured total with this entry's measured size
                        // replaced by the bytes copied so far: with totalBytes 1000, size 300 and
                        // 100 bytes copied, it is 800.
                        this.listener.checkExpansion(resourceEntry.entry, copied, (this.totalBytes - resourceEntry.size) + copied);
                        outputStream.write(buffer, 0, read);
                    }
                } catch (Throwable writeError) {
                    try {
                        outputStream.close();
                    } catch (Throwable closeError) {
                        writeError.addSuppressed(closeError);
                    }
                    throw writeError;
                }
                outputStream.close();
            } catch (Throwable copyError) {
                try {
                    inputStream.close();
                } catch (Throwable closeError) {
                    copyError.addSuppressed(closeError);
                }
                throw copyError;
            }
            inputStream.close();
            // The archive is read again for the copy, so a count that differs from the measured
            // size means the contents no longer match what was checked.
            if (copied != resourceEntry.size) {
                throw new IOException("EPUB resource changed after validation");
            }
            if (!tempFile.renameTo(resourceEntry.file)) {
                throw new IOException("Cannot commit EPUB resource");
            }
            resourceEntry.committed = true;
        } catch (Throwable error) {
            // Any failure, a size mismatch or failed rename included, removes the partial file;
            // committed stays false, so a later call tries again.
            Files.deleteIfExists(tempFile.toPath());
            throw error;
        }
    }

    /**
     * Extracts every entry whose extension is not in the list below, visiting entries in the map's
     * iteration order.
     */
    public final synchronized void extractTextResources() throws IOException {
        for (ResourceEntry resourceEntry : (Collection<ResourceEntry>) this.entriesByPath.values()) {
            String name = resourceEntry.file.getName();
            // Character 46 is '.'; for a name without one lastIndexOf gives -1, so the whole
            // lowercased name is compared.
            switch (name.substring(name.lastIndexOf(46) + 1).toLowerCase(Locale.ROOT)) {
                // Stylesheets, fonts and images are skipped here.
                case "bmp":
                case "css":
                case "eot":
                case "gif":
                case "ico":
                case "jpg":
                case "otf":
                case "png":
                case "svg":
                case "ttf":
                case "avif":
                case "heic":
                case "heif":
                case "jpeg":
                case "webp":
                case "woff":
                case "woff2":
                    continue;
                default:
                    break;
            }
            extractResource(resourceEntry);
        }
    }

    /**
     * Extracts the book into a new folder under cacheDir and parses its package; basePath is the
     * folder of the package document, which the resources' hrefs are relative to.
     */
    public static EpubSession open(File cacheDir, File epubFile) throws IOException {
        // Each session gets its own new directory, so two opens of the same book do not share
        // files.
        File dir = Files.createTempDirectory(cacheDir.toPath(), "epub-").toFile();
        EpubSession session = null;
        try {
            session = new EpubSession(epubFile, dir, EpubResourceLimits.LARGE);
            // Text resources go first; the loop below then extracts the rest, and entries already
            // committed return at once.
            session.extractTextResources();
            for (ResourceEntry entry : (Collection<ResourceEntry>) session.entriesByPath.values()) {
                session.extractResource(entry);
            }
            // Only the first full-path attribute in container.xml is used; a missing container
            // file throws and triggers the cleanup below.
            Matcher opf = Pattern.compile("full-path\\s*=\\s*[\"']([^\"']+)").matcher(new String(
                    Files.readAllBytes(new File(session.sessionDir, "META-INF/container.xml").toPath()), "UTF-8"));
            // With no match the path is empty, so the base falls back to the session directory.
            String opfPath = opf.find() ? opf.group(1) : "";
            int slash = opfPath.lastIndexOf('/');
            // For 'OEBPS/content.opf' the base is the OEBPS folder inside the session directory;
            // for 'content.opf' it is the session directory itself.
            File base = slash < 0 ? session.sessionDir : new File(session.sessionDir, opfPath.substring(0, slash));
            // The book is parsed from the original EPUB file through a second archive handle,
            // which is closed whether or not parsing succeeds.
            net.sf.jazzlib.ZipFile zip = new net.sf.jazzlib.ZipFile(epubFile);
            try {
                session.book = Book2.from(new EpubReader().readEpubLazy(zip, "UTF-8"), base);
            } finally {
                zip.close();
            }
            session.basePath = base.getPath();
            return session;
        } catch (IOException | RuntimeException error) {
            // A constructed session is released, which closes its archive and deletes the
            // directory; if the constructor itself failed, only the directory is deleted.
            if (session != null) session.release();
            else deleteTree(dir);
            throw error;
        }
    }

    /** Closes the archive and deletes the extracted files. */
    public final void release() {
        // A close failure is ignored so the directory is still deleted.
        try {
            close();
        } catch (IOException ignored) {
        }
        deleteTree(sessionDir);
    }

    /**
     * Deletes children before their parent; listFiles returns null for a plain file, which ends
     * the recursion. Failed deletions are not reported.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final synchronized void close() throws IOException {
        // Repeated calls return early, so the archive is closed at most once.
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.zipFile.close();
    }
}
