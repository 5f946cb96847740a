/*
 * Extracts memory-guard details from a failure: the stage where the guard stopped and the
 * requested, available and reserve byte counts. from fills them only when classify reports MEMORY
 * and DocumentFailureCrash.memoryKind reports "guard"; otherwise it returns NONE. safeForLogging
 * builds a replacement exception from a fixed phrase and suffix(), which takes the place of the
 * original message.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.DocumentMemoryGuardException;

public final class DocumentMemoryGuardDiagnostics {
    static final DocumentMemoryGuardDiagnostics NONE = new DocumentMemoryGuardDiagnostics(
            "unspecified", -1L, -1L, -1L);

    final String stage;
    final long requestedBytes;
    final long availableBytes;
    final long reserveBytes;

    private DocumentMemoryGuardDiagnostics(String stage, long requestedBytes,
                                           long availableBytes, long reserveBytes) {
        this.stage = stage;
        this.requestedBytes = requestedBytes;
        this.availableBytes = availableBytes;
        this.reserveBytes = reserveBytes;
    }

    public static DocumentMemoryGuardDiagnostics from(Throwable error) {
        if (DocumentFailure.classify(error, true) != DocumentFailure.MEMORY
                || !"guard".equals(DocumentFailureCrash.memoryKind(error))) {
            return NONE;
        }
        DocumentMemoryGuardException failure = DocumentMemoryGuardException.find(error);
        if (failure == null) return NONE;
        return new DocumentMemoryGuardDiagnostics(
                safeStage(failure.getStage()),
                failure.getRequestedBytes(),
                failure.getAvailableBytes(),
                failure.getReserveBytes());
    }

    public static Throwable safeForLogging(Throwable error) {
        // When a guard exception exists but the classification checks fail, the suffix is empty
        // and the message is only the fixed phrase.
        if (DocumentMemoryGuardException.find(error) == null) return error;

        RuntimeException safe = new RuntimeException("Office document memory guard stopped"
                + from(error).suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // Keeps no more than 24 of the outer throwable's frames and attaches no cause.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    /**
     * Unlisted stages collapse to "unspecified", the same text that NONE carries.
     */
    private static String safeStage(DocumentMemoryGuardException.Stage stage) {
        switch (stage) {
            case FORMULA_TEXT:
                return "formula_text";
            case WORD_PARAGRAPH:
                return "word_paragraph";
            case WORD_TEXT:
                return "word_text";
            case PRESENTATION_SLIDE:
                return "presentation_slide";
            case PRESENTATION_SHAPE:
                return "presentation_shape";
            case XLSX_WORKSHEET:
                return "xlsx_worksheet";
            case XLSX_SHARED_STRINGS:
                return "xlsx_shared_strings";
            default:
                return "unspecified";
        }
    }

    /**
     * For a worksheet stage with 4096 requested, 1024 available and 2048 reserve, the result reads
     * "; memory_guard_stage=xlsx_worksheet; memory_guard_requested_bytes=4096;
     * memory_guard_available_bytes=1024; memory_guard_reserve_bytes=2048".
     */
    public String suffix() {
        if (this == NONE) return "";
        return "; memory_guard_stage=" + stage
                + "; memory_guard_requested_bytes=" + requestedBytes
                + "; memory_guard_available_bytes=" + availableBytes
                + "; memory_guard_reserve_bytes=" + reserveBytes;
    }
}
