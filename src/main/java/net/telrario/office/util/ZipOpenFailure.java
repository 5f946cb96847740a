/*
 * Carries bounded diagnostics for a ZIP that failed to open: a reason code plus byte counts and
 * offsets, with negative values stored as -1 for unknown. The static find method recovers such a
 * failure from a wrapped error by walking the cause chain and checking the suppressed exceptions
 * at each level.
 */
package net.telrario.office.util;

/** Bounded diagnostic payload for ZIP open failures. */
public class ZipOpenFailure extends Exception {
    public enum Reason {
        UNKNOWN,
        EMPTY_FILE,
        UNRECOGNIZED_HEADER,
        END_RECORD_MISSING,
        END_RECORD_TRUNCATED,
        CENTRAL_DIRECTORY_OUT_OF_BOUNDS,
        CENTRAL_DIRECTORY_SIGNATURE_INVALID,
        MULTI_DISK_UNSUPPORTED,
        NATIVE_OPEN_IO,

        PROBE_UNAVAILABLE,

        ENTRY_PATH_REJECTED
    }

    private final Reason reason;
    private final long fileBytes;
    private final long scannedBytes;
    private final long endOffset;
    private final long centralDirectoryOffset;
    private final long centralDirectoryBytes;
    private final long centralDirectoryEntries;

    public ZipOpenFailure(Reason reason, long fileBytes, long scannedBytes, long endOffset,
                          long centralDirectoryOffset, long centralDirectoryBytes,
                          long centralDirectoryEntries) {
        // Suppression and stack trace writing are disabled, so no stack is captured and the fields
        // below are the only payload.
        super("Office ZIP open diagnostics", null, false, false);
        // A null reason becomes UNKNOWN, so getReason never returns null.
        this.reason = reason == null ? Reason.UNKNOWN : reason;
        this.fileBytes = known(fileBytes);
        this.scannedBytes = known(scannedBytes);
        this.endOffset = known(endOffset);
        this.centralDirectoryOffset = known(centralDirectoryOffset);
        this.centralDirectoryBytes = known(centralDirectoryBytes);
        this.centralDirectoryEntries = known(centralDirectoryEntries);
    }

    /**
     * Any negative input, e.g. -7, maps to -1 meaning unknown; zero and positive values pass
     * through unchanged.
     */
    private static long known(long value) {
        return value < 0 ? -1 : value;
    }

    public static ZipOpenFailure find(Throwable error) {
        Throwable current = error;
        // The 32-level cap ends the search with null on a cyclic or very long cause chain instead
        // of looping forever.
        for (int depth = 0; current != null && depth < 32; depth++) {
            if (current instanceof ZipOpenFailure) return (ZipOpenFailure) current;
            Throwable[] suppressed = current.getSuppressed();
            // Only the first eight suppressed exceptions per level are checked, and their own
            // causes are not followed.
            for (int i = 0; i < suppressed.length && i < 8; i++) {
                if (suppressed[i] instanceof ZipOpenFailure) return (ZipOpenFailure) suppressed[i];
            }
            current = current.getCause();
        }
        return null;
    }

    public Reason getReason() { return reason; }
    public long getFileBytes() { return fileBytes; }
    public long getScannedBytes() { return scannedBytes; }
    public long getEndOffset() { return endOffset; }
    public long getCentralDirectoryOffset() { return centralDirectoryOffset; }
    public long getCentralDirectoryBytes() { return centralDirectoryBytes; }
    public long getCentralDirectoryEntries() { return centralDirectoryEntries; }
}
