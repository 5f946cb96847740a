/*
 * Reports a read that ran past a structural boundary of the document as a reason with an observed
 * and an expected number. from checks, in fixed order, for CFB allocation, compound-document,
 * missing XLS header, Word FIB and HTML import exceptions, and the first match wins.
 * safeForLogging also reacts to OptionalOoxmlPictureReadException, which from does not map, so
 * such failures get the fixed phrase with an empty suffix.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.CfbAllocationCountException;
import net.telrario.office.util.CompoundDocumentReadException;
import net.telrario.office.util.HtmlXlsImportException;
import net.telrario.office.util.OptionalOoxmlPictureReadException;
import net.telrario.office.util.WordFibException;
import net.telrario.office.util.XlsWorkbookHeaderMissingException;

final class DocumentReadBoundaryDiagnostics {
    static final DocumentReadBoundaryDiagnostics NONE =
            new DocumentReadBoundaryDiagnostics("unknown", -1, -1);

    final String reason;
    final int observed;
    final int expected;

    private DocumentReadBoundaryDiagnostics(String reason, int observed, int expected) {
        this.reason = reason;
        this.observed = observed;
        this.expected = expected;
    }

    public static DocumentReadBoundaryDiagnostics from(Throwable error) {
        if (DocumentFailure.classify(error, true) != DocumentFailure.PARSE) return NONE;

        CfbAllocationCountException cfb = CfbAllocationCountException.find(error);
        if (cfb != null) {
            // A negative declared count gets its own reason. Any other declared count is reported
            // as exceeding the physical blocks, for example 300 declared against 200 physical.
            String reason = cfb.getDeclaredBlocks() < 0
                    ? "cfb_fat_negative_count"
                    : "cfb_fat_count_exceeds_sectors";
            return new DocumentReadBoundaryDiagnostics(reason,
                    cfb.getDeclaredBlocks(), cfb.getPhysicalBlocks());
        }

        CompoundDocumentReadException compound = CompoundDocumentReadException.find(error);
        // A compound exception with a null reason is skipped, and the checks continue with the XLS
        // header test.
        if (compound != null && compound.getReason() != null) {
            // Only MISSING_BLOCK is told apart; every other reason is reported as a truncated
            // read, with available bytes as observed and requested bytes as expected.
            String reason = compound.getReason() == CompoundDocumentReadException.Reason.MISSING_BLOCK
                    ? "compound_document_missing_block"
                    : "compound_document_truncated_read";
            return new DocumentReadBoundaryDiagnostics(reason,
                    compound.getAvailableBytes(), compound.getRequestedBytes());
        }

        if (hasMissingXlsHeader(error)) {
            return new DocumentReadBoundaryDiagnostics("xls_workbook_missing_first_block",
                    0, 1);
        }

        WordFibException word = WordFibException.find(error);
        if (word != null && word.getReason() != null) {
            String reason = word.getReason() == WordFibException.Reason.MISSING_STREAM
                    ? "word_fib_missing_stream"
                    : "word_fib_truncated_base";
            return new DocumentReadBoundaryDiagnostics(reason,
                    word.getActualBytes(), word.getExpectedBytes());
        }

        HtmlXlsImportException html = HtmlXlsImportException.find(error);
        if (html != null) {
            return new DocumentReadBoundaryDiagnostics("html_xls_no_table",
                    html.getTableCount(), 1);
        }

        return NONE;
    }

    private static boolean hasMissingXlsHeader(Throwable error) {
        // Walks at most 32 links of the cause chain, so a cyclic chain still ends. A header
        // exception wrapped twice is found at i = 2, while one deeper than 32 links is missed.
        for (int i = 0; error != null && i < 32; i++, error = error.getCause()) {
            if (error instanceof XlsWorkbookHeaderMissingException) return true;
        }
        return false;
    }

    public static Throwable safeForLogging(Throwable error) {
        // Any of these six markers triggers the replacement; otherwise the original throwable is
        // returned unchanged.
        if (WordFibException.find(error) == null
                && HtmlXlsImportException.find(error) == null
                && CompoundDocumentReadException.find(error) == null
                && CfbAllocationCountException.find(error) == null
                && !hasMissingXlsHeader(error)
                && OptionalOoxmlPictureReadException.find(error) == null) {
            return error;
        }

        RuntimeException safe = new RuntimeException("Office document read boundary failed"
                + from(error).suffix());
        StackTraceElement[] frames = error.getStackTrace();
        // Copies at most the first 24 outer frames, and the replacement has no cause.
        safe.setStackTrace(Arrays.copyOf(frames, Math.min(24, frames.length)));
        return safe;
    }

    public String suffix() {
        if (this == NONE) return "";
        return "; read_boundary_reason=" + reason
                + "; read_boundary_observed=" + observed
                + "; read_boundary_expected=" + expected;
    }
}
