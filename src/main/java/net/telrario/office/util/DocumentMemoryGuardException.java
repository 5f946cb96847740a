/*
 * Reports that reading stopped because live heap fell short. It records the stage plus requested,
 * available and reserve byte counts, with -1 meaning unknown. Every guard carries a fresh
 * memory-pressure DocumentReadLimitException as its cause. The static checks accept only a
 * verified viewer checkpoint with nothing requested, a known availability below the reserve and a
 * bare cause, either directly or inside one plain DocumentException. find locates a guard within
 * 32 links of a cause chain.
 */
package net.telrario.office.util;

import net.telrario.office.fc.dom4j.DocumentException;

/**
 * A document was rejected because too little live heap was available. Its cause is a
 * {@link DocumentReadLimitException} reporting memory pressure.
 */
public final class DocumentMemoryGuardException extends IllegalStateException {
    /**
     * Reading stage at which the guard stopped.
     */
    public enum Stage {
        UNSPECIFIED, FORMULA_TEXT, WORD_PARAGRAPH, WORD_TEXT, PRESENTATION_SLIDE,
        PRESENTATION_SHAPE, XLSX_WORKSHEET, XLSX_SHARED_STRINGS
    }

    private final Stage stage;
    private final long requestedBytes;
    private final long availableBytes;
    private final long reserveBytes;
    private final boolean verifiedViewerCheckpoint;

    /**
     * @param requestedBytes requested bytes, or -1
     * @param availableBytes available bytes, or -1
     */
    public DocumentMemoryGuardException(
            Stage stage,
            long requestedBytes,
            long availableBytes,
            long reserveBytes,
            boolean verifiedViewerCheckpoint) {
        // The cause is built before the fields are set, so every guard already has its
        // memory-pressure cause.
        super("Insufficient live heap for document reading", memoryCause());
        this.stage = stage == null ? Stage.UNSPECIFIED : stage;
        // Negative byte counts collapse to -1. isDirectViewerCheckpoint then rejects an unknown
        // availability.
        this.requestedBytes = requestedBytes < 0L ? -1L : requestedBytes;
        this.availableBytes = availableBytes < 0L ? -1L : availableBytes;
        this.reserveBytes = reserveBytes < 0L ? -1L : reserveBytes;
        this.verifiedViewerCheckpoint = verifiedViewerCheckpoint;
    }

    /** Finds the guard while bounding a pathological cause cycle. */
    public static DocumentMemoryGuardException find(Throwable failure) {
        Throwable current = failure;
        for (int i = 0; current != null && i < 32; i++, current = current.getCause()) {
            if (current instanceof DocumentMemoryGuardException) {
                return (DocumentMemoryGuardException) current;
            }
        }
        return null;
    }

    /**
     * Recognizes only a verified viewer checkpoint of the given stage with nothing requested, available
     * memory below the reserve, no suppressed errors and a bare memory-pressure cause.
     */
    private static boolean isDirectViewerCheckpoint(Throwable failure, Stage expectedStage) {
        if (!(failure instanceof DocumentMemoryGuardException)) {
            return false;
        }
        DocumentMemoryGuardException guard = (DocumentMemoryGuardException) failure;
        // For example, requested 0, available 1000 and reserve 4096 pass. Available -1, or any
        // request above 0, fails. Guards from the four-argument constructor are never verified, so
        // they never pass.
        if (!guard.verifiedViewerCheckpoint
                || guard.stage != expectedStage
                || guard.requestedBytes != 0L
                || guard.availableBytes < 0L
                || guard.availableBytes >= guard.reserveBytes
                || guard.getSuppressed().length != 0
                || !(guard.getCause() instanceof DocumentReadLimitException)) {
            return false;
        }
        DocumentReadLimitException cause = (DocumentReadLimitException) guard.getCause();
        return cause.isMemoryPressure()
                && cause.getCause() == null
                && cause.getSuppressed().length == 0;
    }

    /**
     * Identifies the direct viewer checkpoint at the shared-strings stage.
     */
    public static boolean isDirectViewerSharedStringsCheckpoint(Throwable failure) {
        return isDirectViewerCheckpoint(failure, Stage.XLSX_SHARED_STRINGS);
    }

    /** Identifies the direct viewer checkpoint at the worksheet stage. */
    public static boolean isDirectViewerWorksheetCheckpoint(Throwable failure) {
        return isDirectViewerCheckpoint(failure, Stage.XLSX_WORKSHEET);
    }

    /**
     * Accepts the shared-strings checkpoint directly or wrapped in a plain {@link DocumentException} with
     * no suppressed failure.
     */
    public static boolean isIsolatedXlsxSharedStringsStop(Throwable failure) {
        // The shared-strings stop is accepted both bare and wrapped. The exact class test on
        // DocumentException excludes its subclasses.
        return isDirectViewerSharedStringsCheckpoint(failure)
                || failure != null
                && failure.getClass() == DocumentException.class
                && failure.getSuppressed().length == 0
                && isDirectViewerSharedStringsCheckpoint(failure.getCause());
    }

    /** Accepts the worksheet checkpoint wrapped in a plain {@link DocumentException}. */
    public static boolean isIsolatedXlsxWorksheetStop(Throwable failure) {
        // Unlike shared strings, a bare worksheet checkpoint is not accepted; it must arrive
        // inside exactly one DocumentException.
        return failure != null
                && failure.getClass() == DocumentException.class
                && failure.getSuppressed().length == 0
                && isDirectViewerWorksheetCheckpoint(failure.getCause());
    }

    private static DocumentReadLimitException memoryCause() {
        DocumentReadLimitException full =
                new DocumentReadLimitException("Insufficient live heap for document reading", true);
        // Setting the cause to null here matches the cause-free requirement that
        // isDirectViewerCheckpoint places on the memory cause.
        full.initCause(null);
        return full;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }

    public long getRequestedBytes() {
        return requestedBytes;
    }

    public long getReserveBytes() {
        return reserveBytes;
    }

    public Stage getStage() {
        return stage;
    }

    public DocumentMemoryGuardException(
            Stage stage, long requestedBytes, long availableBytes, long reserveBytes) {
        // The viewer-checkpoint flag defaults to false.
        this(stage, requestedBytes, availableBytes, reserveBytes, false);
    }
}
