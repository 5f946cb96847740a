package net.telrario.officereader.services.officeedit;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.StructStat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import net.telrario.office.util.DocumentMemoryGuardException;

import org.json.JSONArray;

import unnamed.CodeUtils;
import unnamed.ServiceCallbackAdapter;
import unnamed.OfficeDocumentSnapshot;
import unnamed.FileFlags;

public final class OfficeProviderOriginalDocumentStore {

    public static Baseline capture(Context context, Uri uri, OfficeEditorDocumentStore.LoadedDocument document)
            throws IOException {
        return captureBaseline(new WritableDocumentOpener(context, uri), uri, encodeOriginal(document),
                document);
    }

    public static Baseline captureReselected(Context context, Uri originalUri, Uri selectedUri,
            OfficeEditorDocumentStore.LoadedDocument document) throws IOException {
        ReadOnlyDocumentOpener baselineOpener = new ReadOnlyDocumentOpener(context, originalUri);
        WritableDocumentOpener picked = new WritableDocumentOpener(context, selectedUri);
        try {
            if (!isSupportedProviderUri(selectedUri) || !isLegacyOfficeDocument(document)) {
                throw unsafeSaveException();
            }
            byte[] encodedOriginal = encodeOriginal(document);
            MessageDigest sha256;
            try {
                sha256 = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Office digest unavailable");
            }
            byte[] encodedDigest = sha256.digest(encodedOriginal);
            try (OfficeDocumentSnapshot original = baselineOpener.openReadOnlyDescriptor()) {
                verifyDescriptor(original, encodedDigest, encodedOriginal.length);
                StructStat originalStat = original.stat;
                Baseline selected = captureBaseline(picked, selectedUri, encodedOriginal, document);
                if (originalStat.st_dev != selected.getDevice() || originalStat.st_ino != selected.getInode()) {
                    throw new OfficeEditorDocumentStore.ConflictException();
                }
                try (OfficeDocumentSnapshot recheck = baselineOpener.openReadOnlyDescriptor()) {
                    verifyDescriptor(recheck, selected.digest, selected.length);
                    StructStat recheckStat = recheck.stat;
                    if (recheckStat.st_dev != selected.getDevice() || recheckStat.st_ino != selected.getInode()) {
                        throw new OfficeEditorDocumentStore.ConflictException();
                    }
                }
                checkBaseline(picked, selected);
                return selected;
            }
        } catch (DocumentMemoryGuardException e) {
            throw copyGuardException(e);
        } catch (PermissionException e) {
            throw new PermissionException();
        } catch (OfficeEditorDocumentStore.ConflictException e) {
            throw new OfficeEditorDocumentStore.ConflictException();
        } catch (IOException | RuntimeException e) {
            throw unsafeSaveException();
        }
    }

    public static SaveResult save(Context appContext, Baseline baseline,
            OfficeEditorDocumentStore.LoadedDocument document, JSONArray history) throws IOException {
        if (baseline == null) {
            throw unsafeSaveException();
        }
        WritableDocumentOpener opener = new WritableDocumentOpener(appContext, baseline.uri);
        SaveResult result;
        try {
            result = saveOriginal(opener, baseline, document, history);
        } catch (RestoredSaveException e) {
            if (appContext != null && e.baseline != null) {
                try {
                    MediaScannerConnection.scanFile(appContext.getApplicationContext(),
                            new String[]{e.baseline.file.getPath()}, null, null);
                } catch (RuntimeException ignored) {
                    // Media indexing is best-effort.
                }
            }
            throw e;
        }
        if (appContext != null) {
            try {
                MediaScannerConnection.scanFile(appContext.getApplicationContext(),
                        new String[]{result.baseline.file.getPath()}, null, null);
            } catch (RuntimeException ignored) {
                // Media indexing is best-effort.
            }
        }
        return result;
    }

    public static SaveResult saveOriginal(WritableDocumentOpener opener, Baseline baseline,
            OfficeEditorDocumentStore.LoadedDocument document, JSONArray history) throws IOException {
        try {
            byte[] state = encodeOriginal(document);
            if (state.length != baseline.length) {
                throw new OfficeEditorDocumentStore.ConflictException();
            }
            MessageDigest sha256;
            try {
                sha256 = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Office digest unavailable");
            }
            if (!MessageDigest.isEqual(baseline.digest, sha256.digest(state))) {
                throw new OfficeEditorDocumentStore.ConflictException();
            }
            byte[] bytes = OfficeEditorDocumentStore.encode(document, history);
            OfficeEditorDocumentStore.LoadedDocument decoded = decodeChecked(bytes);
            if (!document.getKind().equals(decoded.getKind())) {
                throw unsafeSaveException();
            }
            return new SaveResult(writeAndVerify(opener, baseline, bytes), decoded);
        } catch (DocumentMemoryGuardException e) {
            throw copyGuardException(e);
        } catch (PermissionException e) {
            throw new PermissionException();
        } catch (OfficeEditorDocumentStore.ConflictException e) {
            throw new OfficeEditorDocumentStore.ConflictException();
        } catch (RestoredSaveException e) {
            throw new RestoredSaveException(e.baseline, e.permissionUnavailable);
        } catch (RecoveryRequiredException e) {
            throw new RecoveryRequiredException();
        } catch (IOException | RuntimeException e) {
            throw unsafeSaveException();
        }
    }

    public static int readDescriptorFlags(ParcelFileDescriptor descriptor) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return FileFlags.getStatusFlags(descriptor.getFileDescriptor());
        }
        int fd = descriptor.getFd();
        if (fd < 0) {
            throw unsafeSaveException();
        }
        try (InputStream input = Files.newInputStream(
                new File(CodeUtils.concatIntString(fd, "/proc/self/fdinfo/")).toPath())) {
            return parseFdInfoFlags(input);
        }
    }

    public static byte[] encodeOriginal(OfficeEditorDocumentStore.LoadedDocument document) throws IOException {
        try {
            if (!isLegacyOfficeDocument(document) || document.isCopyOnly()) {
                throw unsafeSaveException();
            }
            byte[] state = OfficeEditorDocumentStore.encode(document, new JSONArray());
            document.describe();
            // 48 MiB limit
            if (state.length > 50331648L) {
                throw unsafeSaveException();
            }
            return state;
        } catch (DocumentMemoryGuardException e) {
            throw copyGuardException(e);
        } catch (IOException | RuntimeException e) {
            throw unsafeSaveException();
        }
    }

    public static boolean isLegacyOfficeDocument(OfficeEditorDocumentStore.LoadedDocument document) {
        return document != null
                && document.isLegacyFormat()
                && ("word".equals(document.getKind()) || "excel".equals(document.getKind())
                || "powerpoint".equals(document.getKind()));
    }

    public static DocumentMemoryGuardException copyGuardException(DocumentMemoryGuardException source) {
        return new DocumentMemoryGuardException(source.getStage(),
                source.getRequestedBytes(), source.getAvailableBytes(), source.getReserveBytes());
    }

    public static int parseFdInfoFlags(InputStream input) throws IOException {
        if (input == null) {
            throw unsafeSaveException();
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int read;
        while ((read = input.read(buffer)) != -1) {
            if (raw.size() + read > 4096) {
                throw unsafeSaveException();
            }
            raw.write(buffer, 0, read);
        }
        String text = new String(raw.toByteArray(), StandardCharsets.US_ASCII);
        String octal = null;
        for (String line : text.split("\n", -1)) {
            if (line.startsWith("flags:")) {
                if (octal != null) {
                    throw unsafeSaveException();
                }
                octal = line.substring("flags:".length()).trim();
            }
        }
        if (octal == null || !octal.matches("[0-7]{1,11}")) {
            throw unsafeSaveException();
        }
        try {
            long value = Long.parseLong(octal, 8);
            if (value > 0xffff_ffffL) {
                throw unsafeSaveException();
            }
            return (int) value;
        } catch (NumberFormatException e) {
            throw unsafeSaveException();
        }
    }

    public static Baseline captureBaseline(WritableDocumentOpener opener, Uri uri, byte[] bytes,
            OfficeEditorDocumentStore.LoadedDocument document) throws IOException {
        try {
            MessageDigest sha256;
            try {
                sha256 = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Office digest unavailable");
            }
            byte[] digest = sha256.digest(bytes);
            try (OfficeDocumentSnapshot descriptor = opener.openWritableDescriptor()) {
                File file = descriptor.file.getCanonicalFile();
                if (!OfficeEditorDocumentStore.matchesSourceFormat(document, file.getPath())) {
                    throw unsafeSaveException();
                }
                OfficeProviderLocalTransaction.Baseline local = OfficeFileSafety.createBaseline(file, bytes);
                Baseline baseline = new Baseline(uri, file, local, digest, bytes.length);
                verifyOpenedFile(descriptor, baseline);
                return baseline;
            }
        } catch (DocumentMemoryGuardException e) {
            throw copyGuardException(e);
        } catch (PermissionException e) {
            throw new PermissionException();
        } catch (OfficeProviderLocalTransaction.ConflictException
                | OfficeEditorDocumentStore.ConflictException e) {
            throw new OfficeEditorDocumentStore.ConflictException();
        } catch (IOException | RuntimeException e) {
            throw unsafeSaveException();
        }
    }

    public static Baseline writeAndVerify(WritableDocumentOpener opener, Baseline baseline,
            byte[] bytes) throws IOException {
        File file = baseline.file;
        boolean[] permission = {false};
        try {
            checkBaseline(opener, baseline);
            OfficeProviderLocalTransaction.Baseline local = OfficeFileSafety.replaceOriginal(file,
                    baseline.baseline, bytes, new OfficeEditSession(opener, baseline, permission, bytes));
            MessageDigest sha256;
            try {
                sha256 = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Office digest unavailable");
            }
            return new Baseline(baseline.uri, file, local, sha256.digest(bytes), bytes.length);
        } catch (DocumentMemoryGuardException e) {
            throw copyGuardException(e);
        } catch (OfficeProviderLocalTransaction.RestoredSaveException e) {
            throw new RestoredSaveException(new Baseline(baseline.uri, file, e.getRestoredBaseline(),
                    baseline.digest, baseline.length), permission[0]);
        } catch (PermissionException e) {
            throw new PermissionException();
        } catch (OfficeProviderLocalTransaction.ConflictException
                | OfficeEditorDocumentStore.ConflictException e) {
            throw new OfficeEditorDocumentStore.ConflictException();
        } catch (OfficeProviderLocalTransaction.RecoveryRequiredException e) {
            throw new RecoveryRequiredException();
        } catch (IOException | RuntimeException e) {
            if (permission[0]) {
                throw new PermissionException();
            }
            throw unsafeSaveException();
        }
    }

    public static boolean isSupportedProviderUri(Uri uri) {
        try {
            if (uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
            String authority = uri.getAuthority();
            if (authority == null || authority.isEmpty()) {
                return false;
            }
            String normalized = authority.toLowerCase(Locale.ROOT);
            int at = normalized.lastIndexOf('@');
            if (at >= 0) {
                String userId = normalized.substring(0, at);
                if (!userId.matches("[0-9]+")) {
                    return false;
                }
                normalized = normalized.substring(at + 1);
            }
            // The downloads and media providers are not accepted as original-document providers.
            return !normalized.isEmpty() && !normalized.equals("com.android.providers.downloads.documents")
                    && !normalized.equals("com.android.providers.media.documents")
                    && !normalized.equals("media");
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static File resolveRealPath(String rawData, File volumeRoot,
            ServiceCallbackAdapter callback) throws IOException {
        if (!rawData.startsWith("/") || rawData.endsWith(" (deleted)") || rawData.indexOf('\u0000') >= 0) {
            throw unsafeSaveException();
        }
        try {
            File direct = new File(rawData).getCanonicalFile();
            if (callback.isSameFile(direct)) {
                return direct;
            }
        } catch (IOException | SecurityException ignored) {
            // Fall back to the /mnt/user alias below.
        }
        try {
            if (volumeRoot == null) {
                throw unsafeSaveException();
            }
            File root = volumeRoot.getCanonicalFile();
            String relative = relativePathUnderEmulated(rawData, root.getPath());
            File candidate = new File(root, relative).getCanonicalFile();
            if (candidate.equals(root) || !candidate.toPath().startsWith(root.toPath())
                    || !callback.isSameFile(candidate)) {
                throw unsafeSaveException();
            }
            return candidate;
        } catch (IOException | SecurityException e) {
            throw unsafeSaveException();
        }
    }

    public static String relativePathUnderEmulated(String rawData, String emulatedRoot) throws IOException {
        if (emulatedRoot == null) {
            throw unsafeSaveException();
        }
        String userId;
        // Only accept canonical /storage/emulated/<id> roots before deriving the
        // /mnt/user/<id>/emulated/<id>/ alias.
        if (!emulatedRoot.matches("/storage/emulated/(0|[1-9][0-9]*)")) {
            throw unsafeSaveException();
        }
        userId = emulatedRoot.substring("/storage/emulated/".length());
        String prefix = CodeUtils.concatFive("/mnt/user/", userId, "/emulated/", userId, "/");
        if (!rawData.startsWith(prefix)) {
            throw unsafeSaveException();
        }
        String relative = rawData.substring(prefix.length());
        if (relative.isEmpty() || relative.indexOf('\\') >= 0 || relative.indexOf('\u0000') >= 0) {
            throw unsafeSaveException();
        }
        for (String component : relative.split("/", -1)) {
            if (component.isEmpty() || component.equals(".") || component.equals("..")) {
                throw unsafeSaveException();
            }
        }
        return relative;
    }

    public static OfficeEditorDocumentStore.LoadedDocument decodeChecked(byte[] bytes) throws IOException {
        // 48 MiB limit
        if (bytes == null || bytes.length > 50331648L) {
            throw unsafeSaveException();
        }
        OfficeEditorDocumentStore.LoadedDocument document = OfficeEditorDocumentStore.decode(bytes);
        if (!isLegacyOfficeDocument(document)) {
            throw unsafeSaveException();
        }
        document.describe();
        return document;
    }

    public static void checkBaseline(WritableDocumentOpener opener, Baseline baseline) throws IOException {
        try (OfficeDocumentSnapshot descriptor = opener.openWritableDescriptor()) {
            verifyOpenedFile(descriptor, baseline);
        }
    }

    public static void verifyOpenedFile(OfficeDocumentSnapshot descriptor, Baseline baseline) throws IOException {
        if (descriptor == null) {
            throw new OfficeEditorDocumentStore.ConflictException();
        }
        StructStat stat = descriptor.stat;
        if (!descriptor.file.getCanonicalFile().equals(baseline.file)
                || stat.st_dev != baseline.getDevice() || stat.st_ino != baseline.getInode()
                || stat.st_size != baseline.length
                || !MessageDigest.isEqual(baseline.digest, descriptor.computeDigest())) {
            throw new OfficeEditorDocumentStore.ConflictException();
        }
    }

    public static void verifyDescriptor(OfficeDocumentSnapshot descriptor, byte[] digest,
            long length) throws IOException {
        if (descriptor == null) {
            throw new OfficeEditorDocumentStore.ConflictException();
        }
        StructStat stat = descriptor.stat;
        if (stat.st_dev < 0 || stat.st_ino <= 0 || stat.st_size != length
                || !MessageDigest.isEqual(digest, descriptor.computeDigest())) {
            throw new OfficeEditorDocumentStore.ConflictException();
        }
    }

    public static IOException unsafeSaveException() {
        return new IOException("Office provider original cannot be saved safely");
    }

    public static final class Baseline {
        public final Uri uri;
        public final File file;
        public final OfficeProviderLocalTransaction.Baseline baseline;
        public final byte[] digest;
        public final long length;

        public Baseline(Uri uri, File file, OfficeProviderLocalTransaction.Baseline baseline, byte[] digest,
                long length) {
            this.uri = uri;
            this.file = file;
            this.baseline = baseline;
            this.digest = digest.clone();
            this.length = length;
        }

        public long getDevice() {
            return baseline.getDevice();
        }

        public long getInode() {
            return baseline.getInode();
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static final class SaveResult {
        public final Baseline baseline;
        public final OfficeEditorDocumentStore.LoadedDocument document;

        public SaveResult(Baseline baseline, OfficeEditorDocumentStore.LoadedDocument document) {
            this.baseline = baseline;
            this.document = document;
        }

        public Baseline getBaseline() {
            return baseline;
        }

        public OfficeEditorDocumentStore.LoadedDocument getDocument() {
            return document;
        }
    }

    public static final class RestoredSaveException extends IOException {
        public final Baseline baseline;
        public final boolean permissionUnavailable;

        public RestoredSaveException(Baseline baseline, boolean permissionUnavailable) {
            super("Office original could not be saved safely");
            this.baseline = baseline;
            this.permissionUnavailable = permissionUnavailable;
        }

        public Baseline getRestoredBaseline() {
            return baseline;
        }

        public boolean isPermissionUnavailable() {
            return permissionUnavailable;
        }
    }

    public static final class RecoveryRequiredException extends IOException {
        public RecoveryRequiredException() {
            super("Office original could not be verified; recovery data was retained");
        }
    }

    public static final class PermissionException extends IOException {
        public PermissionException() {
            super("Office original write permission is unavailable");
        }
    }

}
