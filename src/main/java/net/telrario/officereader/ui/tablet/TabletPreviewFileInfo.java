/*
 * Gathers what the tablet preview shows about a file, such as name, upper-case extension, parent
 * folder, size and modification time, and decides where it lives and how edits may be saved. read
 * collects the Android context facts: whether the path is a cached app file, which content source
 * URI applies (given directly or recorded at import), and whether write permission on it is
 * granted. fromFile combines these with canonical-path and file system checks. Failures fall back
 * to COPY_ONLY instead of throwing.
 */
package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.global.ImportedDocumentStore;

import unnamed.AppUtils;

public final class TabletPreviewFileInfo {

    /**
     * Where the file is considered to live; DIRECTORY is the only value that carries a parent
     * path.
     */
    public enum Location {
        APP_STORAGE,
        EXTERNAL_SOURCE,
        DIRECTORY,
        UNKNOWN
    }

    /**
     * How edits may be saved; COPY_ONLY is the default and the result of every failure path.
     */
    public enum SaveMode {
        COPY_ONLY,
        ORIGINAL_OR_COPY,
        CHECK_IN_EDITOR
    }

    @NonNull
    public final String fileName;

    @NonNull
    public final String extension;

    /**
     * Canonical parent directory, filled only for Location.DIRECTORY and empty otherwise.
     */
    @NonNull
    public final String parentLocation;

    /**
     * -1 when the path is not a regular file or could not be inspected.
     */
    public final long sizeBytes;

    /**
     * -1 unless the file is a local file outside the app cache with no source URI and reports a
     * positive timestamp.
     */
    public final long modifiedMillis;

    @NonNull
    public final Location location;

    @NonNull
    public final SaveMode saveMode;

    public TabletPreviewFileInfo(
            @NonNull String fileName,
            @NonNull String extension,
            @NonNull String parentLocation,
            long sizeBytes,
            long modifiedMillis,
            @NonNull Location location,
            @NonNull SaveMode saveMode) {

        this.fileName = fileName;
        this.extension = extension;
        this.parentLocation = parentLocation;
        this.sizeBytes = sizeBytes;
        this.modifiedMillis = modifiedMillis;
        this.location = location;
        this.saveMode = saveMode;
    }

    @NonNull
    public static TabletPreviewFileInfo read(
            @NonNull Context context,
            @Nullable String filePath,
            @Nullable String sourceUriValue) {

        // A missing path yields an empty, unknown, copy-only record.
        if (filePath == null || filePath.isEmpty()) {
            return new TabletPreviewFileInfo(
                    "",
                    "",
                    "",
                    -1,
                    -1,
                    Location.UNKNOWN,
                    SaveMode.COPY_ONLY);
        }

        try {
            boolean cachedPath = ContentPathFinder.isCachedFile(context, filePath);
            Uri sourceUri = null;
            // Only content: URIs are accepted as a source; other schemes and parse failures are
            // ignored.
            if (sourceUriValue != null && !sourceUriValue.isEmpty()) {
                try {
                    Uri parsed = Uri.parse(sourceUriValue);
                    if ("content".equalsIgnoreCase(parsed.getScheme())) {
                        sourceUri = parsed;
                    }
                } catch (RuntimeException ignored) {
                }
            }

            // A cached copy without a given URI falls back to the source recorded when it was
            // imported.
            if (sourceUri == null && cachedPath) {
                ImportedDocumentStore.Source imported =
                        ImportedDocumentStore.getSource(context, filePath);
                if (imported != null) {
                    sourceUri = imported.getUri();
                }
            }

            boolean sourceUriAvailable = false;
            if (sourceUri != null) {
                try {
                    // Write permission on the source URI is checked for this process; any runtime
                    // failure leaves it unavailable.
                    sourceUriAvailable = context.checkUriPermission(
                            sourceUri,
                            android.os.Process.myPid(),
                            android.os.Process.myUid(),
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            == PackageManager.PERMISSION_GRANTED;
                } catch (RuntimeException ignored) {
                }
            }

            return fromFile(
                    new File(filePath),
                    context.getPackageName(),
                    context.getApplicationInfo().dataDir,
                    cachedPath,
                    sourceUri != null,
                    sourceUriAvailable);
        } catch (RuntimeException ignored) {
            // When the context lookups fail, only the name and extension are reported.
            File file = new File(filePath);
            String name = file.getName();
            return new TabletPreviewFileInfo(
                    name,
                    extensionOf(name),
                    "",
                    -1,
                    -1,
                    Location.UNKNOWN,
                    SaveMode.COPY_ONLY);
        }
    }

    @NonNull
    public static TabletPreviewFileInfo fromFile(
            @NonNull File file,
            @NonNull String packageName,
            @Nullable String dataDir,
            boolean knownCachedPath,
            boolean sourceUri,
            boolean sourceUriAvailable) {

        String name = file.getName();
        String extension = extensionOf(name);
        // The starting location comes from the caller's flags, and a known cache path takes
        // priority over a source URI.
        Location location = knownCachedPath
                ? Location.APP_STORAGE
                : sourceUri ? Location.EXTERNAL_SOURCE : Location.UNKNOWN;
        SaveMode saveMode = SaveMode.COPY_ONLY;
        String parent = "";
        long size = -1;
        long modified = -1;
        boolean cachedByPath = knownCachedPath;

        try {
            File canonicalFile = file.getCanonicalFile();
            String cachedPath = canonicalFile.getPath();
            // Links and ".." are resolved before the cache and app-storage tests, so a path that
            // leads into app storage is still recognised.
            cachedByPath |= ContentPathFinder.isCachedFilePath(packageName, dataDir, cachedPath);
            boolean appStorage = cachedByPath
                    || isInAppStorage(cachedPath, packageName, dataDir);
            if (appStorage) {
                location = Location.APP_STORAGE;
            } else if (!sourceUri && canonicalFile.getParentFile() != null) {
                location = Location.DIRECTORY;
                parent = canonicalFile.getParent();
            }
            if (file.isFile()) {
                size = file.length();
                if (!cachedByPath && !sourceUri) {
                    modified = file.lastModified();
                    // File.lastModified returns 0 when the time is unknown, so non-positive values
                    // become -1.
                    if (modified <= 0) {
                        modified = -1;
                    }
                }
                // A source-URI file gets CHECK_IN_EDITOR only for HWP, HWPX or PDF with write
                // permission granted; every other source-URI file stays COPY_ONLY.
                if (sourceUri) {
                    if (sourceUriAvailable && (extension.equals("HWP")
                            || extension.equals("HWPX")
                            || extension.equals("PDF"))) {
                        saveMode = SaveMode.CHECK_IN_EDITOR;
                    }
                } else if (!cachedByPath && file.canWrite()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null && parentFile.isDirectory() && parentFile.canWrite()) {
                        saveMode = SaveMode.ORIGINAL_OR_COPY;
                    }
                }
            }
        } catch (IOException ignored) {
            // The location is rebuilt from cachedByPath, which may already include the canonical
            // cache check, and any partial save mode or parent is discarded.
            location = cachedByPath
                    ? Location.APP_STORAGE
                    : sourceUri ? Location.EXTERNAL_SOURCE : Location.UNKNOWN;
            saveMode = SaveMode.COPY_ONLY;
            parent = "";
        } catch (RuntimeException ignored) {
            location = cachedByPath
                    ? Location.APP_STORAGE
                    : sourceUri ? Location.EXTERNAL_SOURCE : Location.UNKNOWN;
            saveMode = SaveMode.COPY_ONLY;
            parent = "";
        }

        return new TabletPreviewFileInfo(
                name,
                extension,
                parent,
                size,
                modified,
                location,
                saveMode);
    }

    /**
     * DIRECTORY shows the parent path, EXTERNAL_SOURCE an imported-storage label, and both
     * APP_STORAGE and UNKNOWN the private-storage label.
     */
    @Nullable
    public String getLocationLabel(@NonNull Context context) {
        if (location == Location.DIRECTORY) {
            return parentLocation;
        }
        if (location == Location.EXTERNAL_SOURCE) {
            return context.getString(R.string.properties_storage_imported);
        }
        return context.getString(R.string.properties_storage_private);
    }

    /**
     * Returns the upper-cased text after the last dot, or empty when there is no dot or the dot is
     * first or last. For example, "Report.hwpx" gives "HWPX", "a.tar.gz" gives "GZ", and
     * ".nomedia" gives "".
     */
    @NonNull
    public static String extensionOf(@NonNull String fileName) {
        int separator = fileName.lastIndexOf('.');
        if (separator <= 0 || separator >= fileName.length() - 1) {
            return "";
        }
        return fileName.substring(separator + 1).toUpperCase(Locale.ROOT);
    }

    /**
     * Backslashes become slashes first. A path counts as app storage if it lies under dataDir,
     * /data or /data_mirror, or contains an "/Android/data/<package>" segment. For example,
     * ".../Android/data/pkg/files/a.pdf" matches package "pkg", but ".../Android/data/pkgx" does
     * not.
     */
    public static boolean isInAppStorage(
            @NonNull String path,
            @Nullable String packageName,
            @Nullable String dataDir) {

        String normalizedPath = path.replace('\\', '/');
        if (dataDir != null) {
            String normalizedDataDir = dataDir.replace('\\', '/');
            if (isPathWithin(normalizedPath, normalizedDataDir)) {
                return true;
            }
        }
        if (isPathWithin(normalizedPath, "/data")
                || isPathWithin(normalizedPath, "/data_mirror")) {
            return true;
        }
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        String suffix = "/Android/data/" + packageName;
        int index = normalizedPath.indexOf(suffix);
        return index >= 0
                && (index + suffix.length() == normalizedPath.length()
                || normalizedPath.charAt(index + suffix.length()) == '/');
    }

    /**
     * Trailing slashes are removed from parent, keeping a lone "/". The path must then equal
     * parent or start with parent plus a slash, so "/data" contains "/data/app" but not
     * "/database".
     */
    public static boolean isPathWithin(@NonNull String path, @NonNull String parent) {
        String normalizedParent = parent;
        while (normalizedParent.endsWith("/") && normalizedParent.length() > 1) {
            normalizedParent = AppUtils.dropLast(1, 0, normalizedParent);
        }
        return path.equals(normalizedParent) || path.startsWith(normalizedParent + "/");
    }
}
