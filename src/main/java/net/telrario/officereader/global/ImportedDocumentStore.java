/*
 * Keeps a private store of imported documents under the app's no-backup directory, laid out as two
 * levels of 64-hex-character directories with the document file inside, plus a .sources folder
 * holding one properties record per document. writeSource records the content URI, file name and
 * optional MIME type a document came from, getSource reads that back, and getSourceRecordFile maps
 * a document path to its record through a SHA-256 of the file name. persistOfferedReadPermission
 * takes a persistable grant on an incoming content URI and asks for write access only for formats
 * it judges editable. pruneOldOrphans sweeps the tree and deletes documents, records and temporary
 * parts older than thirty days that no recent or favorite entry still refers to.
 */
package net.telrario.officereader.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;

import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.RecentService;

import unnamed.AppLogger;
import unnamed.Logger2;
import unnamed.ErrorLogger;

public final class ImportedDocumentStore {
    private static final String DIRECTORY = "imported-documents";
    /**
     * Matches a lowercase hex SHA-256 digest, the naming rule for both directory levels and for
     * record file names.
     */
    private static final String HEX_64 = "[a-f0-9]{64}";
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The L suffixes keep
     * the product in long, since it exceeds the int maximum of 2,147,483,647.
     */
    private static final long ORPHAN_GRACE_MS = 30L * 24L * 60L * 60L * 1000L;
    /**
     * Immutable pair of the content URI a document was imported from and its MIME type, as built
     * by getSource.
     */
    public static final class Source {
        public final Uri uri;
        public final String mimeType;
        public Source(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
        // May be null when no MIME type was stored
        public String getMimeType() {
            return this.mimeType;
        }
        public Uri getUri() {
            return this.uri;
        }
    }
    /**
     * Lives under getNoBackupFilesDir, so Android's automatic backup skips the imported copies.
     */
    public static File getDirectory(Context c) {
        return new File(c.getNoBackupFilesDir(),DIRECTORY);
    }
    /**
     * Returns null for an empty path, a document outside the managed layout, a missing or
     * over-1-MiB record, a record without a uri, or a non-content scheme. Any I/O or runtime
     * failure also yields null instead of throwing.
     */
    public static Source getSource(Context context, String normalizedPath) {
        if (normalizedPath == null || normalizedPath.isEmpty()) return null;
        try {
            File document = new File(normalizedPath);

            // For a document outside the layout this is null, and the dereference on the next line
            // lands in the RuntimeException catch, so the caller still gets null.
            File properties = getSourceRecordFile(context, document);
            // The 1,048,576-byte (1 MiB) cap keeps an oversized record from being loaded into
            // memory.
            if (!properties.isFile() || properties.length() > 1_048_576L) {
                return null;
            }

            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(properties.toPath())) {
                p.load(in);
            }

            String uriValue = p.getProperty("uri");
            if (uriValue == null) return null;

            Uri uri = Uri.parse(uriValue);
            // Only content URIs are returned, so a record holding any other scheme is treated as
            // absent.
            if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
            String mimeType = p.getProperty("mime");
            // An empty mime value becomes null, which matches the Source rule that no stored type
            // means null.
            if (mimeType != null && mimeType.isEmpty()) {
                mimeType = null;
            }
            return new Source(uri, mimeType);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
    /**
     * Precondition: document must sit inside the managed layout. Otherwise getSourceRecordFile
     * returns null and the parent lookup below throws NullPointerException. The record is written
     * in full to a temporary file first and then moved over the old one.
     */
    public static void writeSource(Context context, File document, Uri uri, String type) throws IOException {
        File record = getSourceRecordFile(context, document);
        Files.createDirectories(record.getParentFile().toPath());
        // The temp file is created in the record's own directory so the move stays on one
        // filesystem. Its source-*.part name is what pruneOldOrphans recognises as a leftover.
        File temp = File.createTempFile(
                "source-",
                ".part",
                record.getParentFile()
        );
        try {
            Properties p = new Properties();
            p.setProperty("uri", uri.toString());
            // Storing the name lets pruneOldOrphans confirm, through toPropertiesFileName, which
            // document the record belongs to and whether that document still exists.
            p.setProperty("name", document.getName());
            if (type != null) {
                p.setProperty("mime", type);
            }
            try (OutputStream out = Files.newOutputStream(temp.toPath())) {
                p.store(out, "Imported document source");
            }
            try {
                Files.move(
                        temp.toPath(),
                        record.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING
                );
            } catch (AtomicMoveNotSupportedException e) {
                // Without ATOMIC_MOVE the record is still replaced, but the move carries no
                // atomicity guarantee.
                Files.move(
                        temp.toPath(),
                        record.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
            }
        } finally {
            // After a successful move the temp path no longer exists, so this only removes the
            // part file when writing or moving failed.
            Files.deleteIfExists(temp.toPath());
        }
    }
    /**
     * Canonicalizes both paths so the layout check applies to the resolved location and not to the
     * path as given. The document's grandparent must be exactly the store root and both directory
     * names must be 64 hex characters; otherwise it returns null. Example:
     * root/<shard>/<hash>/report.docx maps to root/<shard>/<hash>/.sources/<SHA-256 of
     * "report.docx">.properties.
     */
    public static File getSourceRecordFile(Context context, File document) throws IOException {
        File root = getDirectory(context).getCanonicalFile();
        File canonical = document.getCanonicalFile();
        File hashDirectory = canonical.getParentFile();
        File shardDirectory = hashDirectory == null ? null : hashDirectory.getParentFile();

        if (shardDirectory == null
                || !root.equals(shardDirectory.getParentFile())
                || !shardDirectory.getName().matches(HEX_64)
                || !hashDirectory.getName().matches(HEX_64)) {
            Logger2.debug("Not a managed imported document");
            return null;
        }
        String hash = toPropertiesFileName(
                canonical.getName()
        );
        return new File(
                new File(hashDirectory, ".sources"),
                hash
        );
    }
    /**
     * Hashes the UTF-8 bytes with SHA-256 and writes each of the 32 bytes as two lowercase hex
     * digits, giving 64 characters plus .properties, the form the HEX_64 record-name check in
     * pruneOldOrphans expects. Returns null if SHA-256 is unavailable.
     */
    public static String toPropertiesFileName(String s) {
        try {
            byte[] b = MessageDigest.getInstance("SHA-256")
                    .digest(s.getBytes(StandardCharsets.UTF_8));

            StringBuilder sb = new StringBuilder();
            for (byte value : b) {
                // The & 0xff turns a signed byte such as -1 into 255, so it prints as ff rather
                // than as a sign-extended value.
                sb.append(String.format(Locale.ROOT,"%02x", value & 0xff)
                );
            }

            return sb + ".properties";
        } catch (NoSuchAlgorithmException e) {
            AppLogger.error("SHA-256 unavailable",e);
            return null;
        }
    }
    /**
     * Acts only when the intent grants both read and persistable permission and carries a content
     * URI. It asks to persist read, and adds write when the intent offered write and the format
     * counts as editable. Failures are swallowed, so the caller gets no signal about whether a
     * grant was kept.
     */
    public static void persistOfferedReadPermission(Context context, Intent intent) {
        if (intent == null || (intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION))
                != (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)) {
            return;
        }
        Uri uri = ContentPathFinder.getIntentFileUri(intent);
        if (uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
            return;
        }

        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if ((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
            // Write access is kept only for HWP files and for legacy binary Office files
            // whose extension and MIME type do not conflict
            String type = intent.getType();
            if (type != null) {
                // Drops MIME parameters and case. For example, "Application/MSWord; charset=x"
                // becomes "application/msword".
                int separator = type.indexOf(';');
                if (separator >= 0) {
                    type = type.substring(0, separator);
                }
                type = type.trim().toLowerCase(Locale.ROOT);
            }
            String lastSegment = uri.getLastPathSegment();
            // A null last segment becomes an empty name, which matches none of the extension
            // patterns.
            String name = lastSegment == null ? "" : lastSegment.toLowerCase(Locale.ROOT);

            boolean editable;
            if ("application/x-hwp".equals(type)
                    || "application/haansofthwp".equals(type)
                    || "application/hwp".equals(type)
                    || "application/vnd.hancom.hwp".equals(type)
                    || name.endsWith(".hwp")) {
                editable = true;
            } else {
                String nameKind;
                // nameKind and typeKind classify the legacy binary Office family separately, from
                // the extension and from the MIME type, so the two can be compared for a conflict.
                if (name.matches(".*\\.(doc|dot)$")) {
                    nameKind = "word";
                } else if (name.matches(".*\\.(xls|xlt)$")) {
                    nameKind = "excel";
                } else if (name.matches(".*\\.(ppt|pot|pps)$")) {
                    nameKind = "powerpoint";
                } else {
                    nameKind = null;
                }

                String typeKind = null;
                if ("application/msword".equals(type)
                        || "application/vnd.ms-word".equals(type)
                        || "application/x-msword".equals(type)) {
                    typeKind = "word";
                } else if ("application/vnd.ms-excel".equals(type)
                        || "application/msexcel".equals(type)
                        || "application/x-msexcel".equals(type)
                        || "application/x-excel".equals(type)
                        || "application/excel".equals(type)) {
                    typeKind = "excel";
                } else if ("application/vnd.ms-powerpoint".equals(type)
                        || "application/mspowerpoint".equals(type)
                        || "application/powerpoint".equals(type)
                        || "application/x-mspowerpoint".equals(type)
                        || "application/x-powerpoint".equals(type)) {
                    typeKind = "powerpoint";
                }

                boolean readOnly = name.matches(".*\\.(pptx|pptm|potx|potm|ppsx|ppsm|ppam|docx|docm|dotx|dotm|xlsx|xlsm|xltx|xltm|pdf|txt|rtf|html|xhtml|md|csv|tsv|ipynb)$")
                        || (typeKind != null
                        ? nameKind != null && !nameKind.equals(typeKind)
                        : nameKind == null || type != null && !type.isEmpty()
                        && !"application/octet-stream".equals(type)
                        && !"application/binary".equals(type)
                        && !"*/*".equals(type));
                editable = !readOnly;
            }
            if (editable) {
                flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            }
        }

        try {
            context.getContentResolver().takePersistableUriPermission(uri, flags);
        } catch (SecurityException | IllegalArgumentException ignored) {
            // If the combined read-write grant is refused, it falls back to persisting read alone,
            // and a failure there is ignored too.
            if ((flags & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0) {
                try {
                    context.getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException | IllegalArgumentException ignoredToo) {
                }
            }
        }
    }
    /**
     * Files modified after the cutoff are always kept. Each entry is handled in its own try, so
     * one failing file is logged and the sweep continues.
     */
    public static void pruneOldOrphans(Context context) {
        RecentService recents = new RecentService();
        FavoritesService favorites = new FavoritesService();
        long cutoff = System.currentTimeMillis() - ORPHAN_GRACE_MS;

        for (File group : listChildFiles(getDirectory(context))) {
            // incoming-* groups hold only upload temp files. Stale .content-*.part files there are
            // deleted and nothing else in the group is touched.
            if (group.getName().matches("incoming-[A-Za-z0-9_-]+")) {
                for (File candidate : listChildFiles(group)) {
                    try {
                        if (candidate.getName().startsWith(".content-")
                                && candidate.getName().endsWith(".part")
                                && isStaleRegularFile(candidate, cutoff)) {
                            Files.deleteIfExists(candidate.toPath());
                        }
                    } catch (IOException | RuntimeException e) {
                        ErrorLogger.log(e);
                    }
                }
                continue;
            } //transient upload temp files

            // Any other entry not named like a shard directory is skipped.
            if (!group.getName().matches(HEX_64)) continue;

            for (File hashDirectory : listChildFiles(group)) {
                // Symlinked or non-hex entries are skipped, so the sweep only descends into real
                // directories that follow the layout.
                if (!hashDirectory.getName().matches(HEX_64) || !isRealDirectory(hashDirectory)) continue;

                for (File document : listChildFiles(hashDirectory)) {
                    if (document.getName().equals(".sources")) continue;
                    try {
                        // Does the cheap age check first, before canonicalizing the path and
                        // consulting recents and favorites.
                        if (!isStaleRegularFile(document, cutoff)) continue;

                        String canonical = document.getCanonicalPath();
                        RecentItem item = recents.getItem(canonical);
                        Long openedAt = item == null ? null : item.openTimestamp;
                        // Deletes only a file that is not a favorite, was not opened after the
                        // cutoff (or has no recent entry), and is still stale. The repeated age
                        // check skips a file that was modified while the lookups ran.
                        if (!favorites.isFavoriteFile(canonical) && (openedAt == null || openedAt < cutoff) && isStaleRegularFile(document, cutoff)) {
                            Files.deleteIfExists(document.toPath());
                        }
                    } catch (IOException | RuntimeException e) {
                        ErrorLogger.log(e);
                    }
                }

                // Records are swept separately from documents, so the record of an already deleted
                // document can also expire.
                for (File record : listChildFiles(new File(hashDirectory, ".sources"))) {
                    try {
                        if (!isStaleRegularFile(record, cutoff)) continue;

                        // Stale leftovers of the temp files that writeSource creates.
                        if (record.getName().startsWith("source-")
                                && record.getName().endsWith(".part")) {
                            Files.deleteIfExists(record.toPath());
                            continue;
                        }

                        if (!record.getName().matches(HEX_64 + "\\.properties")
                                || record.length() > 1_048_576L) {
                            continue;
                        }

                        Properties properties = new Properties();
                        try (InputStream in = Files.newInputStream(
                                record.toPath(),
                                LinkOption.NOFOLLOW_LINKS
                        )) {
                            properties.load(in);
                        }
                        String name = properties.getProperty("name");

                        // The stored name must be a single path component and must hash to this
                        // record's own file name, so a record is only matched to the document it
                        // was written for.
                        if (name == null
                                || name.isEmpty()
                                || name.equals(".")
                                || name.equals("..")
                                || name.contains("/")
                                || name.contains("\\")
                                || !toPropertiesFileName(name)
                                .equals(record.getName())) {
                            continue;
                        }

                        File preview = new File(
                                hashDirectory,
                                name
                        );
                        // The document still exists, and the check does not follow links, so even
                        // a dangling symlink counts. The record is kept.
                        if (Files.exists(
                                preview.toPath(),
                                LinkOption.NOFOLLOW_LINKS
                        )) {
                            continue;
                        }
                        String canonical = preview.getCanonicalPath();
                        RecentItem item = recents.getItem(canonical);

                        // Unlike documents, any recorded open keeps the record, even one from
                        // before the cutoff.
                        if (item != null && item.openTimestamp > 0) {
                            continue;
                        }

                        // Favorites keep their record, and the age is checked once more just
                        // before deleting.
                        if (!favorites.isFavoriteFile(canonical) && isStaleRegularFile(record, cutoff)) {
                            Files.deleteIfExists(record.toPath());
                        }
                    } catch (IOException | RuntimeException e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }
    /**
     * Returns an empty array instead of null for a missing path, a plain file, a symlink or an
     * unlistable directory, so callers can loop without further checks.
     */
    public static File[] listChildFiles(File directory) {
        if (!isRealDirectory(directory)) {
            return new File[0];
        }

        File[] files = directory.listFiles();
        return files == null ? new File[0] : files;
    }
    /**
     * Reads attributes without following links, so a symlink to a directory gives false. Any error
     * also gives false.
     */
    public static boolean isRealDirectory(File directory) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(
                    directory.toPath(),
                    BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS
            );
            return attributes.isDirectory() && !attributes.isSymbolicLink();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
    /**
     * True only for a regular, non-link file last modified strictly before cutoff. It throws if
     * the attributes cannot be read, for example when the file has vanished, and callers catch and
     * log that.
     */
    public static boolean isStaleRegularFile(File file, long cutoff)
            throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(
                file.toPath(),
                BasicFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS
        );
        return attributes.isRegularFile() &&
                !attributes.isSymbolicLink() &&
                attributes.lastModifiedTime().toMillis() < cutoff;
    }
}
