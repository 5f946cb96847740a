/*
 * Normalizes a file reference from a filesystem path or a URI into one value with a stable
 * identity key, a display name and a size where -1 means unknown. The constructor prefers the path
 * over the URI. It turns the reference into either a normalized absolute-path key or a
 * scheme-normalized URI key. equals and hashCode use only that key. The static from methods adapt
 * the app's document, recent and starred items, and return null when they lack a usable path or
 * URI.
 */
package net.telrario.officereader.ui.selection;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.util.Objects;

import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.StarItem;

import unnamed.Log2;

/**
 * Normalized representation of one selected file.
 */
public final class SelectedFile {

    public static final long UNKNOWN_SIZE = -1L;

    public final String key;
    public final String path;
    public final String sourceUri;
    public final String mimeType;
    public final String displayName;
    /**
     * Negative inputs are stored as UNKNOWN_SIZE, so this holds either -1 or a real byte count.
     */
    public final long sizeBytes;

    public SelectedFile(String path,
                        String sourceUri,
                        String mimeType,
                        String displayName) {
        this(path, sourceUri, mimeType, displayName, UNKNOWN_SIZE);
    }

    public SelectedFile(String path,
                        String sourceUri,
                        String mimeType,
                        String displayName,
                        long sizeBytes) {
        // Blank strings count as absent, so a whitespace-only path falls back to the URI for
        // identity.
        this.path = hasText(path) ? path : null;
        this.sourceUri = hasText(sourceUri) ? sourceUri : null;
        this.mimeType = mimeType;
        this.sizeBytes = sizeBytes < 0 ? UNKNOWN_SIZE : sizeBytes;
        String identity = this.path != null ? this.path : this.sourceUri;
        if(identity == null) {
            Log2.report("A selected file needs a path or URI");
            throw new NullPointerException("A selected file needs a path or URI");
        }

        // A plain path becomes a file URI, while a path that already starts with "file:" or a bare
        // URI is parsed as it is.
        Uri uri = this.path != null && !this.path.startsWith(ContentResolver.SCHEME_FILE + ":")
                ? Uri.fromFile(new File(this.path))
                : Uri.parse(identity);
        if(uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A parse with no scheme keeps the raw string, and a file URI uses its decoded path.
            // Both become an absolute normalized key, so different spellings of one file match:
            // /docs/a/../b.pdf gives path:/docs/b.pdf.
            String actualPath = uri.getScheme() == null ? identity : uri.getPath();
            if(!hasText(actualPath)) {
                Log2.report("Empty file path");
                throw new NullPointerException("Empty file path");
            }
            key = "path:" + new File(actualPath).toPath().toAbsolutePath().normalize();
        } else {
            key = "uri:" + uri.normalizeScheme();
        }

        // The name falls back to the URI's last path segment, then to "document".
        String name = hasText(displayName) ? displayName : uri.getLastPathSegment();
        this.displayName = hasText(name) ? name : "document";
    }

    public static boolean hasText(String value) {

        return value != null && !value.trim().isEmpty();

    }

    public static SelectedFile from(File file) {

        if(file == null) return null;
        return new SelectedFile(file.getAbsolutePath(), null, null, file.getName());

    }

    public static SelectedFile from(DocItem item) {

        if(item == null || !hasText(item.data)) return null;
        String path = item.data;
        String mime = item.getMimeType();
        String name = hasText(item.fileName) ? item.fileName : item.getDisplayName();
        long size = item.getSize();
        // A size of zero is trusted only when a positive modification date backs it. Otherwise
        // zero or negative means unknown; for example, size 0 with date 0 becomes -1.
        if(size <= 0 && !(size == 0 && item.getDateModified() > 0)) {
            size = UNKNOWN_SIZE;
        }
        return new SelectedFile(path, null, mime, name, size);

    }

    public static SelectedFile from(RecentItem item) {

        // Either a full path or a URI string is enough. When both are present, the constructor
        // keys on the path.
        if(item == null || (!hasText(item.fileFullPath) && !hasText(item.dataString))) return null;
        String path = item.fileFullPath;
        String sourceUri = item.dataString;
        String mime = item.dataType;
        String name = item.fileName;
        long size = item.size;
        // Here a non-blank detail also confirms a zero size.
        if(size <= 0 && !(size == 0 && (item.lastModified > 0 || hasText(item.detail)))) {
            size = UNKNOWN_SIZE;
        }
        return new SelectedFile(path, sourceUri, mime, name, size);

    }

    public static SelectedFile from(StarItem item) {

        if(item == null || !hasText(item.fileFullPath)) return null;
        String path = item.fileFullPath;
        String name = item.fileName;
        long size = item.getSize();
        if(size <= 0 && !(size == 0 && (item.getLastModified() > 0 || hasText(item.detail)))) {
            size = UNKNOWN_SIZE;
        }
        return new SelectedFile(path, null, null, name, size);

    }

    public String getPath() {

        return path;

    }

    public String getSourceUri() {

        return sourceUri;

    }

    public String getMimeType() {

        return mimeType;

    }

    public String getDisplayName() {

        return displayName;

    }

    /**
     * @return size in bytes when known, otherwise {@link #UNKNOWN_SIZE}
     */
    public long getSizeBytes() {

        return sizeBytes;

    }

    public String getKey() {

        return key;

    }

    @Override
    public boolean equals(Object other) {

        // Identity is the key alone, so two equal files may differ in size or name.
        return other instanceof SelectedFile && key.equals(((SelectedFile) other).key);

    }

    @Override
    public int hashCode() {

        return Objects.hashCode(key);

    }

}
