/*
 * Carries a structured SpreadsheetML rejection as a SAXException, so SAX handler callbacks can
 * throw it and callers can recover it later from a wrapped chain. Ordinary rejections come from
 * the public constructors. The two viewer factories also tag the instance with a private marker.
 * The static predicates accept a tagged instance only when it is the sole, direct cause of a plain
 * DocumentException with nothing suppressed on either. find walks up to 32 causes to retrieve any
 * instance.
 */
package net.telrario.office.util;

import net.telrario.office.fc.dom4j.DocumentException;

import org.xml.sax.SAXException;

public final class SpreadsheetMLException extends SAXException {
    public enum Stage {
        START_ELEMENT,
        END_ELEMENT,
        CHARACTERS,
        PROCESSING_INSTRUCTION
    }

    public enum Reason {
        INVALID_STRUCTURE,
        UNSUPPORTED_FEATURE,
        UNSUPPORTED_ATTRIBUTE,
        UNSUPPORTED_RICH_TEXT,
        UNSUPPORTED_REFERENCE,
        UNSUPPORTED_COMMENT,
        UNSUPPORTED_RANGE_FEATURE,
        UNSUPPORTED_TABLE_CONTENT,
        INVALID_NUMBER,
        INVALID_GEOMETRY,
        INVALID_BOOLEAN,
        INVALID_COLOR,
        INVALID_STYLE,
        INVALID_DATE,
        INVALID_VISIBILITY,
        IO
    }

    /**
     * Bounds the cause walk in find so a cyclic or very long chain stops after 32 links; only
     * getCause links are followed, and suppressed exceptions are never visited.
     */
    private static final int MAX_SUPPRESSED_EXCEPTION_TRAVERSAL_DEPTH = 32;

    /**
     * Returns the first SpreadsheetMLException among the throwable and its causes, or null when
     * the input is null or none appears within 32 links.
     */
    public static SpreadsheetMLException find(Throwable throwable) {
        int depth = 0;
        while (throwable != null && depth < MAX_SUPPRESSED_EXCEPTION_TRAVERSAL_DEPTH) {
            if (throwable instanceof SpreadsheetMLException) {
                return (SpreadsheetMLException) throwable;
            }
            throwable = throwable.getCause();
            depth++;
        }
        return null;
    }

    public static boolean isIsolatedViewerRangeStop(Throwable throwable) {
        return isIsolatedViewerStop(throwable, ViewerStop.RANGE);
    }

    /**
     * The class must match exactly, so a DocumentException subclass never qualifies. The stop must
     * carry the expected marker and have no cause, no wrapped exception and no suppressed entries.
     * For example, a range stop inside a DocumentException that also has one suppressed exception
     * returns false.
     */
    private static boolean isIsolatedViewerStop(Throwable throwable, ViewerStop expected) {
        if (throwable == null || throwable.getClass() != DocumentException.class
                || throwable.getSuppressed().length != 0) {
            return false;
        }
        Throwable cause = throwable.getCause();
        if (!(cause instanceof SpreadsheetMLException)) {
            return false;
        }
        SpreadsheetMLException stop = (SpreadsheetMLException) cause;
        return stop.viewerStop == expected
                && stop.getSuppressed().length == 0
                && stop.getCause() == null
                && stop.getException() == null;
    }

    public static boolean isIsolatedViewerWorkbookFeatureStop(Throwable throwable) {
        return isIsolatedViewerStop(throwable, ViewerStop.WORKBOOK_FEATURE);
    }

    /**
     * Always START_ELEMENT with UNSUPPORTED_RANGE_FEATURE and no cause, tagged RANGE so that
     * isIsolatedViewerRangeStop can recognise it once it is wrapped.
     */
    public static SpreadsheetMLException unsupportedViewerRange(int depth, int sheetCount, int styleCount) {
        return new SpreadsheetMLException(
                Stage.START_ELEMENT,
                Reason.UNSUPPORTED_RANGE_FEATURE,
                depth,
                sheetCount,
                styleCount,
                null,
                ViewerStop.RANGE);
    }

    /**
     * Tagged WORKBOOK_FEATURE with a caller-chosen stage; a null stage is turned into
     * START_ELEMENT by the constructor.
     */
    public static SpreadsheetMLException unsupportedViewerWorkbookFeature(
            Stage stage,
            int depth,
            int sheetCount,
            int styleCount) {
        return new SpreadsheetMLException(
                stage,
                Reason.UNSUPPORTED_FEATURE,
                depth,
                sheetCount,
                styleCount,
                null,
                ViewerStop.WORKBOOK_FEATURE);
    }

    /**
     * NONE for every instance built through the public constructors, so those instances never
     * satisfy the isolated-stop predicates.
     */
    private final ViewerStop viewerStop;
    private final Stage stage;
    private final Reason reason;
    private final int depth;
    private final int sheetCount;
    private final int styleCount;

    public SpreadsheetMLException(
            Stage stage,
            Reason reason,
            int depth,
            int sheetCount,
            int styleCount) {
        this(stage, reason, depth, sheetCount, styleCount, null);
    }

    public SpreadsheetMLException(
            Stage stage,
            Reason reason,
            int depth,
            int sheetCount,
            int styleCount,
            Exception cause) {
        this(stage, reason, depth, sheetCount, styleCount, cause, ViewerStop.NONE);
    }

    private SpreadsheetMLException(
            Stage stage,
            Reason reason,
            int depth,
            int sheetCount,
            int styleCount,
            Exception cause,
            ViewerStop viewerStop) {
        // The cause is handed to SAXException as its wrapped exception, which isIsolatedViewerStop
        // checks through getException.
        super("SpreadsheetML conversion rejected", cause);
        this.viewerStop = viewerStop;
        // Null stage and reason are replaced with defaults so the getters never return null.
        this.stage = stage == null ? Stage.START_ELEMENT : stage;
        this.reason = reason == null ? Reason.INVALID_STRUCTURE : reason;
        // Negative counts are clamped to -1.
        this.depth = Math.max(-1, depth);
        // -1 stands for an unknown count; for example -5 is stored as -1, while 0 stays 0.
        this.sheetCount = Math.max(-1, sheetCount);
        this.styleCount = Math.max(-1, styleCount);
    }


    public Stage getStage() {
        return stage;
    }

    public Reason getReason() {
        return reason;
    }

    public int getDepth() {
        return depth;
    }

    public int getSheetCount() {
        return sheetCount;
    }

    public int getStyleCount() {
        return styleCount;
    }

    /**
     * Kept private so that only the two factories can produce instances the isolated-stop
     * predicates accept.
     */
    private enum ViewerStop {
        NONE,
        RANGE,
        WORKBOOK_FEATURE
    }
}
