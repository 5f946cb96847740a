/*
 * Condenses a Word paging-progress failure into fixed values read off a WordPageProgressException
 * for PARSE or RENDER failures: the reason, body size, three advanced flags, layout stage,
 * effective size and optional page geometry. addTo writes these into DiagnosticFields and suffix
 * appends them to a message. When page geometry is present, both add it together with a derived
 * source that classifies why no body space remained. safeForLogging swaps such an error for a
 * RuntimeException carrying only the suffix.
 */
package net.telrario.office.system;

import java.util.Arrays;

import net.telrario.office.util.WordPageProgressException;

import unnamed.DiagnosticFields;

/**
 * Diagnostic fields for Word paging-progress failures.
 */
final class DocumentWordProgressDiagnostics {

    /**
     * Integer.MIN_VALUE marks unknown sizes and prints literally as -2147483648 in addTo and
     * suffix.
     */
    static final int UNKNOWN_DIMENSION = Integer.MIN_VALUE;

    /**
     * Its pageGeometry is null, so addTo on it writes only
     * "stage=unknown;width=-2147483648;height=-2147483648" as the layout field.
     */
    static final DocumentWordProgressDiagnostics NONE =
            new DocumentWordProgressDiagnostics("unknown", UNKNOWN_DIMENSION,
                    UNKNOWN_DIMENSION, "unknown", "unknown", "unknown",
                    "unknown", UNKNOWN_DIMENSION, UNKNOWN_DIMENSION, null);

    final String reason;
    final int bodyWidth;
    final int bodyHeight;
    final String mainAdvanced;
    final String endnoteAdvanced;
    final String tableCellAdvanced;
    final String stage;
    final int effectiveWidth;
    final int effectiveHeight;
    final WordPageProgressException.PageGeometry pageGeometry;

    private DocumentWordProgressDiagnostics(String reason, int bodyWidth,
            int bodyHeight, String mainAdvanced, String endnoteAdvanced,
            String tableCellAdvanced, String stage, int effectiveWidth,
            int effectiveHeight, WordPageProgressException.PageGeometry pageGeometry) {
        this.reason = reason;
        this.bodyWidth = bodyWidth;
        this.bodyHeight = bodyHeight;
        this.mainAdvanced = mainAdvanced;
        this.endnoteAdvanced = endnoteAdvanced;
        this.tableCellAdvanced = tableCellAdvanced;
        this.stage = stage;
        this.effectiveWidth = effectiveWidth;
        this.effectiveHeight = effectiveHeight;
        this.pageGeometry = pageGeometry;
    }

    public static DocumentWordProgressDiagnostics from(Throwable error,
            boolean office2007Plus) {
        DocumentFailure category =
                DocumentFailure.classify(error, office2007Plus);
        // Other categories yield NONE even if the exception is present.
        if (category != DocumentFailure.PARSE
                && category != DocumentFailure.RENDER) {
            return NONE;
        }
        WordPageProgressException progressError =
                WordPageProgressException.find(error);
        if (progressError == null) return NONE;
        return new DocumentWordProgressDiagnostics(
                safeReason(progressError.getReason()), progressError.getBodyWidth(),
                progressError.getBodyHeight(),
                Boolean.toString(progressError.isMainAdvanced()),
                Boolean.toString(progressError.isEndnoteAdvanced()),
                Boolean.toString(progressError.isTableCellAdvanced()),
                safeStage(progressError.getStage()),
                progressError.getEffectiveWidth(),
                progressError.getEffectiveHeight(),
                progressError.getPageGeometry());
    }

    private String geometryValues() {
        // Fields are joined with bare semicolons and start with the derived source, e.g.
        // "source=authored_geometry;page_width=...".
        if (pageGeometry == null) return "";
        return "source=" + bodySpaceSource()
                + ";page_width=" + pageGeometry.pageWidth
                + ";page_height=" + pageGeometry.pageHeight
                + ";left=" + pageGeometry.leftMargin
                + ";right=" + pageGeometry.rightMargin
                + ";top=" + pageGeometry.topMargin
                + ";bottom=" + pageGeometry.bottomMargin
                + ";applied_top=" + pageGeometry.appliedTopMargin
                + ";applied_bottom=" + pageGeometry.appliedBottomMargin;
    }

    private String pageGeometrySuffix() {
        if (pageGeometry == null) return "";
        return "; word_progress_page_geometry=" + geometryValues();
    }

    private String bodySpaceSource() {
        // Only no_body_space failures that carry geometry get a source; everything else is
        // "unknown".
        if (pageGeometry == null || !"no_body_space".equals(reason)) {
            return "unknown";
        }
        // Computed in long so that subtracting the margins cannot wrap around int. Example: width
        // 12240 with margins 1440 and 1440 gives 9360, and height 15840 with 1440 and 1440 gives
        // 12960; both are positive, so the checks continue.
        long hypotheticalBodyWidth = (long) pageGeometry.pageWidth
                - pageGeometry.leftMargin - pageGeometry.rightMargin;
        long hypotheticalBodyHeight = (long) pageGeometry.pageHeight
                - pageGeometry.topMargin - pageGeometry.bottomMargin;
        boolean partAuthoredSpaceExists = hypotheticalBodyWidth > 0
                && hypotheticalBodyHeight > 0;
        // If the margins use up the page in either direction, the page as authored has no body.
        // For example, width 1000 with margins 600 and 500 gives -100.
        if (!partAuthoredSpaceExists) return "authored_geometry";
        // Only the upper bound needs checking here, since both values are already positive. For
        // example, a page width of Integer.MAX_VALUE with a left margin of -10 exceeds the int
        // range.
        if (hypotheticalBodyWidth > Integer.MAX_VALUE
                || hypotheticalBodyHeight > Integer.MAX_VALUE) {
            return "dimension_overflow";
        }
        // The authored page has room at this point. A body height of zero or less, with applied
        // top or bottom margins that differ from the authored ones, is attributed to header or
        // footer reservation; if the margins are equal, the source stays "unknown".
        boolean verticalReservation = bodyHeight <= 0
                && (pageGeometry.appliedTopMargin != pageGeometry.topMargin
                || pageGeometry.appliedBottomMargin
                != pageGeometry.bottomMargin);
        return verticalReservation
                ? "header_footer_reservation"
                : "unknown";
    }

    public static Throwable safeForLogging(Throwable error,
            boolean office2007Plus) {
        if (WordPageProgressException.find(error) == null) return error;
        // No cause is attached, and from may still return NONE, which leaves only the fixed text.
        Throwable safe = new RuntimeException("Word page layout made no progress"
                + from(error, office2007Plus).suffix());
        // At most the first 24 frames are kept.
        safe.setStackTrace(Arrays.copyOf(error.getStackTrace(),
                Math.min(24, error.getStackTrace().length)));
        return safe;
    }

    private static String safeReason(WordPageProgressException.Reason reason) {
        // Null and unlisted constants map to "unknown".
        if (reason == null) return "unknown";
        switch (reason) {
            case NO_SAFE_PROGRESS: return "no_safe_progress";
            case NO_BODY_SPACE: return "no_body_space";
            default: return "unknown";
        }
    }

    private static String safeStage(WordPageProgressException.Stage stage) {
        // Null and unlisted stages map to "unknown", so stage is always one of eight fixed words.
        if (stage == null) return "unknown";
        switch (stage) {
            case PAGE_BODY: return "page_body";
            case PARAGRAPH_SPACING: return "paragraph_spacing";
            case PARAGRAPH_CONTENT: return "paragraph_content";
            case TABLE_ROWS: return "table_rows";
            case TABLE_CELL_SPACE: return "table_cell_space";
            case TABLE_CELL_CONTENT: return "table_cell_content";
            case ENDNOTE: return "endnote";
            default: return "unknown";
        }
    }

    public DiagnosticFields addTo(DiagnosticFields diagnostics) {
        diagnostics.putString("document_word_progress_reason", reason);
        diagnostics.putInt(bodyWidth, "document_word_progress_body_width");
        diagnostics.putInt(bodyHeight, "document_word_progress_body_height");
        diagnostics.putString("document_word_progress_main_advanced",
                mainAdvanced);
        diagnostics.putString("document_word_progress_endnote_advanced",
                endnoteAdvanced);
        diagnostics.putString("document_word_progress_table_cell_advanced",
                tableCellAdvanced);
        // Stage, effective size and geometry share one field, e.g.
        // "stage=page_body;width=9360;height=0", followed by ";source=..." when geometry is known.
        diagnostics.putString("document_word_progress_layout", "stage="
                + stage + ";width=" + effectiveWidth + ";height="
                + effectiveHeight + (pageGeometry == null
                ? "" : ";" + geometryValues()));
        return diagnostics;
    }

    /** Formats the fixed-vocabulary fields as a message suffix. */
    public String suffix() {
        if (this == NONE) return "";
        // Unlike addTo, this gives the stage and effective size their own keys, and appends the
        // geometry as one word_progress_page_geometry entry.
        return "; word_progress_reason=" + reason
                + "; word_progress_body_width=" + bodyWidth
                + "; word_progress_body_height=" + bodyHeight
                + "; word_progress_main_advanced=" + mainAdvanced
                + "; word_progress_endnote_advanced=" + endnoteAdvanced
                + "; word_progress_table_cell_advanced=" + tableCellAdvanced
                + "; word_progress_stage=" + stage
                + "; word_progress_effective_width=" + effectiveWidth
                + "; word_progress_effective_height=" + effectiveHeight
                + pageGeometrySuffix();
    }
}
