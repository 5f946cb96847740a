/*
 * Signals that Word page layout could not advance, as an IllegalStateException. It carries the
 * body size, which of the main text, endnotes and table cells had advanced, the stage, the
 * effective size and optional page geometry. The public constructors chain down to one private
 * constructor, which defaults a missing stage to UNKNOWN, missing effective sizes to
 * Integer.MIN_VALUE and geometry to null. Only exhaustedDocxMargins sets the margin-fallback flag.
 * find walks up to 32 causes to recover an instance from a wrapped failure.
 */
package net.telrario.office.util;

public final class WordPageProgressException extends IllegalStateException {
    public enum Reason {
        NO_BODY_SPACE,
        NO_SAFE_PROGRESS
    }

    public enum Stage {
        UNKNOWN,
        PAGE_BODY,
        PARAGRAPH_SPACING,
        PARAGRAPH_CONTENT,
        TABLE_ROWS,
        TABLE_CELL_SPACE,
        TABLE_CELL_CONTENT,
        ENDNOTE
    }

    /**
     * Value holder for page size and margins, stored as given with no checks; the applied top and
     * bottom margins are kept apart from the declared ones.
     */
    public static final class PageGeometry {
        public final int pageWidth;
        public final int pageHeight;
        public final int leftMargin;
        public final int rightMargin;
        public final int topMargin;
        public final int bottomMargin;
        public final int appliedTopMargin;
        public final int appliedBottomMargin;

        public PageGeometry(int pageWidth, int pageHeight,
                            int leftMargin, int rightMargin,
                            int topMargin, int bottomMargin,
                            int appliedTopMargin, int appliedBottomMargin) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            this.topMargin = topMargin;
            this.bottomMargin = bottomMargin;
            this.appliedTopMargin = appliedTopMargin;
            this.appliedBottomMargin = appliedBottomMargin;
        }
    }

    private final Reason reason;
    private final int bodyWidth;
    private final int bodyHeight;
    /**
     * Records which flows had progressed when layout stopped; exhaustedDocxMargins sets all three
     * to false.
     */
    private final boolean mainAdvanced;
    private final boolean endnoteAdvanced;
    private final boolean tableCellAdvanced;
    private final Stage stage;
    /**
     * Integer.MIN_VALUE when built through the six-argument constructor, marking the effective
     * size as not supplied.
     */
    private final int effectiveWidth;
    private final int effectiveHeight;
    private final PageGeometry pageGeometry;
    private final boolean docxMarginFallbackExhausted;

    /**
     * Defaults the stage to UNKNOWN and both effective sizes to Integer.MIN_VALUE to mark these
     * details as not supplied.
     */
    public WordPageProgressException(Reason reason, int bodyWidth, int bodyHeight,
                                     boolean mainAdvanced, boolean endnoteAdvanced,
                                     boolean tableCellAdvanced) {
        this(reason, bodyWidth, bodyHeight, mainAdvanced, endnoteAdvanced,
                tableCellAdvanced, Stage.UNKNOWN, Integer.MIN_VALUE,
                Integer.MIN_VALUE);
    }

    public WordPageProgressException(Reason reason, int bodyWidth, int bodyHeight,
                                     boolean mainAdvanced, boolean endnoteAdvanced,
                                     boolean tableCellAdvanced, Stage stage,
                                     int effectiveWidth, int effectiveHeight) {
        this(reason, bodyWidth, bodyHeight, mainAdvanced, endnoteAdvanced,
                tableCellAdvanced, stage, effectiveWidth, effectiveHeight, null);
    }

    public WordPageProgressException(Reason reason, int bodyWidth, int bodyHeight,
                                     boolean mainAdvanced, boolean endnoteAdvanced,
                                     boolean tableCellAdvanced, Stage stage,
                                     int effectiveWidth, int effectiveHeight,
                                     PageGeometry pageGeometry) {
        this(reason, bodyWidth, bodyHeight, mainAdvanced, endnoteAdvanced,
                tableCellAdvanced, stage, effectiveWidth, effectiveHeight,
                pageGeometry, false);
    }

    private WordPageProgressException(Reason reason, int bodyWidth, int bodyHeight,
                                      boolean mainAdvanced, boolean endnoteAdvanced,
                                      boolean tableCellAdvanced, Stage stage,
                                      int effectiveWidth, int effectiveHeight,
                                      PageGeometry pageGeometry,
                                      boolean docxMarginFallbackExhausted) {
        super("Word page layout made no progress");
        this.reason = reason;
        this.bodyWidth = bodyWidth;
        this.bodyHeight = bodyHeight;
        this.mainAdvanced = mainAdvanced;
        this.endnoteAdvanced = endnoteAdvanced;
        this.tableCellAdvanced = tableCellAdvanced;
        // Only the stage gets a default; reason and pageGeometry are stored as given and may be
        // null.
        this.stage = stage == null ? Stage.UNKNOWN : stage;
        this.effectiveWidth = effectiveWidth;
        this.effectiveHeight = effectiveHeight;
        this.pageGeometry = pageGeometry;
        this.docxMarginFallbackExhausted = docxMarginFallbackExhausted;
    }

    /**
     * Uses the effective size as both the body size and the effective size, with stage PAGE_BODY
     * and reason NO_BODY_SPACE.
     */
    public static WordPageProgressException exhaustedDocxMargins(
            int effectiveWidth, int effectiveHeight, PageGeometry pageGeometry) {
        return new WordPageProgressException(
                Reason.NO_BODY_SPACE,
                effectiveWidth,
                effectiveHeight,
                false,
                false,
                false,
                Stage.PAGE_BODY,
                effectiveWidth,
                effectiveHeight,
                pageGeometry,
                true);
    }

    /**
     * Returns the first instance among the throwable and its first 32 causes, or null when the
     * input is null or none is found.
     */
    public static WordPageProgressException find(Throwable throwable) {
        for (int index = 0; throwable != null && index < 32; index++) {
            if (throwable instanceof WordPageProgressException) {
                return (WordPageProgressException) throwable;
            }
            throwable = throwable.getCause();
        }
        return null;
    }

    public Reason getReason() {
        return reason;
    }

    public int getBodyWidth() {
        return bodyWidth;
    }

    public int getBodyHeight() {
        return bodyHeight;
    }

    public boolean isMainAdvanced() {
        return mainAdvanced;
    }

    public boolean isEndnoteAdvanced() {
        return endnoteAdvanced;
    }

    public boolean isTableCellAdvanced() {
        return tableCellAdvanced;
    }

    public Stage getStage() {
        return stage;
    }

    public int getEffectiveWidth() {
        return effectiveWidth;
    }

    public int getEffectiveHeight() {
        return effectiveHeight;
    }

    public PageGeometry getPageGeometry() {
        return pageGeometry;
    }

    /**
     * True only for instances made by exhaustedDocxMargins.
     */
    public boolean isDocxMarginFallbackExhausted() {
        return docxMarginFallbackExhausted;
    }
}
