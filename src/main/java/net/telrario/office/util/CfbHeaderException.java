/*
 * Classifies why a compound-file header was rejected, using counts, a detected format and a sector
 * exponent that are normalized on construction. A reader context can be attached afterwards. Each
 * mark produces a new copy rather than changing the receiver, and it applies only once to an
 * unmarked, cause-free, suppression-free diagnostic. The legacy Excel viewer marks accept only
 * narrow shapes measured against a 512-byte header, and find recovers the classification from a
 * cause chain bounded at 32 links.
 */
package net.telrario.office.util;

import java.io.IOException;

/**
 * A classification of an invalid OLE compound-file header, holding only small scalars and fixed constants.
 */
public final class CfbHeaderException extends IOException {
    private enum Source {
        UNMARKED,
        LEGACY_WORD,
        LEGACY_EXCEL_VIEWER,
        EMPTY_LEGACY_EXCEL_VIEWER
    }

    /**
     * Format detected by the signature probe.
     */
    public enum Format {
        UNKNOWN, OLE2, ZIP, RTF, HTML, XML, PDF
    }

    /**
     * Classification of the header problem.
     */
    public enum Reason {
        EMPTY_FILE, TRUNCATED_HEADER, INVALID_SIGNATURE, UNSUPPORTED_BLOCK_SIZE
    }

    private final Reason reason;
    private final int actualBytes;
    private final int expectedBytes;
    private final Format detectedFormat;
    private final int sectorShift;
    /** Reader context in which the header was rejected. */
    private final Source source;

    /**
     * @param actualBytes bytes available, or -1
     * @param expectedBytes required bytes, or -1
     * @param sectorShift OLE block exponent, or -1 when outside the 16-bit range
     */
    private CfbHeaderException(
            Reason reason, int actualBytes, int expectedBytes, Format detectedFormat, int sectorShift,
            Source source) {
        // Passing an explicit null cause fixes the cause as absent.
        super("Invalid compound-file header", null);
        this.reason = reason == null ? Reason.TRUNCATED_HEADER : reason;
        // Negative counts become -1. A null reason defaults to TRUNCATED_HEADER and a null format
        // to UNKNOWN.
        this.actualBytes = actualBytes < 0 ? -1 : actualBytes;
        this.expectedBytes = expectedBytes < 0 ? -1 : expectedBytes;
        this.detectedFormat = detectedFormat == null ? Format.UNKNOWN : detectedFormat;
        // For example, 0x10000 and -3 both become -1, the same value used when no exponent was
        // read.
        this.sectorShift = sectorShift < 0 || sectorShift > 0xFFFF ? -1 : sectorShift;
        this.source = source;
    }

    /** Adds one reader context to an unmarked diagnostic without cause or suppressed errors. */
    private CfbHeaderException atSource(Source source) {
        // The first mark wins: an already-marked diagnostic is returned as is, so marks cannot be
        // stacked or replaced.
        if (this.source != Source.UNMARKED || getCause() != null || getSuppressed().length != 0) {
            return this;
        }
        // The receiver stays UNMARKED, so callers must keep the returned copy for the mark to
        // count.
        CfbHeaderException copy = new CfbHeaderException(
                reason, actualBytes, expectedBytes, detectedFormat, sectorShift, source);
        copy.setStackTrace(getStackTrace());
        return copy;
    }

    /**
     * Finds the classification, if any. A finite depth prevents a cause cycle from turning into a loop.
     */
    public static CfbHeaderException find(Throwable failure) {
        Throwable current = failure;
        for (int depth = 0; current != null && depth < 32; depth++, current = current.getCause()) {
            if (current instanceof CfbHeaderException) {
                return (CfbHeaderException) current;
            }
        }
        return null;
    }

    /**
     * Marks the legacy Excel viewer source, only for a short-but-nonempty header or a full 512-byte header
     * with an unknown or XML signature.
     */
    public CfbHeaderException atLegacyExcelViewerSource() {
        // Both shapes need expectedBytes 512 and no sector exponent; any other header diagnostic
        // is returned unmarked.
        if (expectedBytes != 512 || sectorShift != -1) {
            return this;
        }
        // For example, 100 of 512 bytes qualifies, while 0 bytes does not and is left to the
        // empty-file mark.
        boolean sparseTruncated = reason == Reason.TRUNCATED_HEADER
                && actualBytes > 0 && actualBytes < 512;
        // A full 512-byte header whose signature is unrecognized or looks like XML qualifies; a
        // detected PDF or ZIP signature does not.
        boolean textHeader = reason == Reason.INVALID_SIGNATURE && actualBytes == 512
                && (detectedFormat == Format.UNKNOWN || detectedFormat == Format.XML);
        if (!sparseTruncated && !textHeader) {
            return this;
        }
        return atSource(Source.LEGACY_EXCEL_VIEWER);
    }

    /** Marks the legacy Word source. */
    public CfbHeaderException atLegacyWordSource() {
        return atSource(Source.LEGACY_WORD);
    }

    /**
     * Marks only an empty file measured against the 512-byte header with no detected format.
     */
    public CfbHeaderException atMeasuredEmptyLegacyExcelViewerSource() {
        // Only the exact measured-empty shape is marked; any deviation, such as a detected format,
        // returns this unchanged.
        return reason == Reason.EMPTY_FILE
                && actualBytes == 0
                && expectedBytes == 512
                && detectedFormat == Format.UNKNOWN
                && sectorShift == -1
                ? atSource(Source.EMPTY_LEGACY_EXCEL_VIEWER)
                : this;
    }

    /** Available bytes, including zero for the empty-file case. */
    public int getActualBytes() {
        return actualBytes;
    }

    public Format getDetectedFormat() {
        return detectedFormat;
    }

    /**
     * Required bytes, or -1.
     */
    public int getExpectedBytes() {
        return expectedBytes;
    }

    public Reason getReason() {
        return reason;
    }

    /** Raw OLE sector exponent, or -1 when unavailable or outside the valid 16-bit range. */
    public int getSectorShift() {
        return sectorShift;
    }

    /** True only for the measured empty file without suppressed errors. */
    public boolean isConfirmedEmptyLegacyExcelViewerFile() {
        // Suppressed errors can still be added after marking, so they are checked at query time.
        return source == Source.EMPTY_LEGACY_EXCEL_VIEWER && getSuppressed().length == 0;
    }

    public boolean isLegacyWordSource() {
        return source == Source.LEGACY_WORD;
    }

    public boolean isRejectedLegacyExcelViewerHeader() {
        return source == Source.LEGACY_EXCEL_VIEWER;
    }

    public CfbHeaderException(Reason reason, int actualBytes, int expectedBytes, Format detectedFormat, int sectorShift) {
        this(reason, actualBytes, expectedBytes, detectedFormat, sectorShift, Source.UNMARKED);
    }
}
