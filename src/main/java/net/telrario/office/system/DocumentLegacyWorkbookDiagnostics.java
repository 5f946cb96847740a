/*
 * Builds a message suffix describing failures while reading a legacy BIFF workbook stream. This
 * applies only to failures classified as PARSE or UNSUPPORTED that carry a
 * LegacyWorkbookStreamException; all other throwables get NONE and an empty suffix. safeForLogging
 * swaps such a throwable for a RuntimeException carrying only these values, the limit diagnostics
 * and the original's first 24 stack frames.
 */
package net.telrario.office.system;

import java.util.Arrays;
import java.util.Locale;

import net.telrario.office.util.LegacyWorkbookStreamException;

final class DocumentLegacyWorkbookDiagnostics {
    static final DocumentLegacyWorkbookDiagnostics NONE =
            new DocumentLegacyWorkbookDiagnostics("unknown", -1, -1, -1, -1, -1, -1, -1);

    public static DocumentLegacyWorkbookDiagnostics from(Throwable throwable) {
        DocumentFailure failure = DocumentFailure.classify(throwable, true);
        // Unlike feature-range diagnostics, UNSUPPORTED failures are accepted here as well as
        // PARSE; classification is always done as the reader phase.
        if (failure != DocumentFailure.PARSE && failure != DocumentFailure.UNSUPPORTED) return NONE;
        LegacyWorkbookStreamException exception = LegacyWorkbookStreamException.find(throwable);
        if (exception == null) return NONE;
        // The reason enum name is lowercased with Locale.ROOT to give a locale-independent key.
        return new DocumentLegacyWorkbookDiagnostics(exception.getReason().name().toLowerCase(Locale.ROOT),
                exception.getEntryCount(), exception.getCandidateCount(), exception.getHeaderBytes(), exception.getBiffVersion(),
                exception.getBiffType(), exception.getRecordId(), exception.getPayloadLength());
    }

    public static Throwable safeForLogging(Throwable throwable) {
        // The input is returned unchanged when no workbook stream exception is found; the
        // replacement does not keep the original as its cause.
        if (LegacyWorkbookStreamException.find(throwable) == null) return throwable;
        Throwable safe = new RuntimeException("Office BIFF workbook stream failed" + from(throwable).suffix()
                + DocumentLimitDiagnostics.from(throwable).suffix());
        StackTraceElement[] stack = throwable.getStackTrace();
        safe.setStackTrace(Arrays.copyOf(stack, Math.min(24, stack.length)));
        return safe;
    }

    final String reason;
    final int entries;
    final int candidates;
    final int headerBytes;
    final int version;
    final int type;
    final int recordId;
    final int payloadLength;

    private DocumentLegacyWorkbookDiagnostics(String reason, int entries, int candidates, int headerBytes,
                                              int version, int type, int recordId, int payloadLength) {
        this.reason = reason;
        this.entries = entries;
        this.candidates = candidates;
        this.headerBytes = headerBytes;
        this.version = version;
        this.type = type;
        this.recordId = recordId;
        this.payloadLength = payloadLength;
    }

    /**
     * Record id and payload length are printed only when non-negative, so a -1 value leaves them
     * out; the other counts always appear, even when -1.
     */
    public String suffix() {
        if (this == NONE) return "";
        return "; biff_workbook_reason=" + reason + "; biff_workbook_entries=" + entries
                + "; biff_workbook_candidates=" + candidates + "; biff_workbook_header_bytes=" + headerBytes
                + "; biff_workbook_version=" + version + "; biff_workbook_type=" + type
                + (recordId >= 0 ? "; biff_workbook_record_id=" + recordId : "")
                + (payloadLength >= 0 ? "; biff_workbook_payload_length=" + payloadLength : "");
    }
}
