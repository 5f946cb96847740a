/*
 * Decides whether a failure while reading or rendering a Word or Excel document should end the
 * app, and if so posts a task that throws a sanitized replacement throwable through a dispatcher,
 * by default on the main thread. shouldCrash filters out null failures, already rendered documents
 * and other formats, then runs a long chain of narrow, format-specific recognizers; any match
 * means no crash. Only failures classified as PARSE, RENDER, MEMORY or LIMIT are left to crash.
 * sanitizedFailure builds the thrown message from the classification, the format, the memory kind
 * and a series of diagnostic suffixes, and it replaces the cause chain with causes that carry only
 * class names and trimmed stacks. request schedules at most one crash per instance through an
 * atomic flag, and it falls back to a preallocated exception when building the replacement itself
 * runs out of memory.
 */
package net.telrario.office.system;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.fc.dom4j.io.MalformedXmlException;
import net.telrario.office.fc.openxml4j.opc.XlsxManifestReadFailure;
import net.telrario.office.fc.openxml4j.opc.XlsxUnrecognizedInput;
import net.telrario.office.fc.xls.Reader.ExcelReadRecovery;
import net.telrario.office.util.CfbChainException;
import net.telrario.office.util.CfbHeaderException;
import net.telrario.office.util.DocMissingContentTypesException;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.office.util.DocxMissingEndException;
import net.telrario.office.util.DocxRootRelationshipsReadException;
import net.telrario.office.util.DocxUnrecognizedInputException;
import net.telrario.office.util.HtmlXlsImportException;
import net.telrario.office.util.LegacyWordMiniStreamException;
import net.telrario.office.util.LegacyWordRootException;
import net.telrario.office.util.LegacyWordStreamLimitException;
import net.telrario.office.util.LegacyWordStructureException;
import net.telrario.office.util.LegacyWorkbookStreamException;
import net.telrario.office.util.OfficePackageException;
import net.telrario.office.util.SpreadsheetMLException;
import net.telrario.office.util.StyleCompatibilityException;
import net.telrario.office.util.WordFibException;
import net.telrario.office.util.WordPageProgressException;
import net.telrario.office.util.XlsDocumentBlockCollisionException;
import net.telrario.office.util.XlsDrawingGroupBoundaryException;
import net.telrario.office.util.XlsIncompleteDrawingPreviewException;
import net.telrario.office.util.XlsSplitRowBlockException;
import net.telrario.office.util.XlsTruncatedSstException;
import net.telrario.office.util.XlsUnownedContinueException;
import net.telrario.office.util.XlsWorkbookHeaderMissingException;

final class DocumentFailureCrash {
    /**
     * Caps the sanitized cause chain at 8 links, so deeper causes of the original failure are
     * dropped from the replacement.
     */
    private static final int MAX_CAUSES = 8;
    /**
     * Each replacement throwable keeps at most 24 stack frames, the innermost ones, since
     * Arrays.copyOf keeps the front of the array.
     */
    private static final int MAX_FRAMES = 24;
    /**
     * Allocated once at class load so it can still be thrown when the heap is exhausted and no new
     * message or exception can be built; its cause is null, so nothing from the original failure
     * goes with it.
     */
    private static final RuntimeException DIAGNOSTICS_UNAVAILABLE =
        new DocumentReadCrashException(
            "Office document read failed; diagnostic preparation exhausted memory", null);
    /**
     * Created eagerly for the same reason as the preallocated exception: request switches to this
     * task when sanitizing fails with OutOfMemoryError, and at that point no new lambda may be
     * allocatable.
     */
    private static final Runnable FALLBACK = DocumentFailureCrash::throwDiagnosticsUnavailable;

    /**
     * Lets a caller supply its own scheduler through the second constructor; request treats a
     * false return from post as not scheduled and clears its flag so a later failure may try
     * again.
     */
    interface Dispatcher {
        boolean post(Runnable task);
    }

    /**
     * Default dispatcher that creates a Handler bound to the main Looper lazily, either on first
     * post or through an early prepare call.
     */
    private static final class MainDispatcher implements Dispatcher {
        /**
         * Volatile so that the unsynchronized null check in post sees a handler published by
         * prepare on another thread.
         */
        private volatile Handler mainHandler;

        @Override
        public boolean post(Runnable task) {
            // Checking without the lock is the fast path once the handler exists; prepare checks
            // again under the lock so only one Handler is ever created.
            if (mainHandler == null) {
                prepare();
            }
            // Handler.post returns false when the main looper is exiting, and that result flows
            // back to request unchanged.
            return mainHandler.post(task);
        }

        public synchronized void prepare() {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
    }

    private final Dispatcher dispatcher;
    /**
     * Set from the moment a crash is accepted until posting fails; while set, further requests on
     * this instance schedule nothing.
     */
    private final AtomicBoolean requested = new AtomicBoolean();

    public DocumentFailureCrash() {
        this(new MainDispatcher());
    }

    public DocumentFailureCrash(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Throws the same shared instance every time, so the fallback path allocates no new throwable.
     */
    static void throwDiagnosticsUnavailable() {
        throw DIAGNOSTICS_UNAVAILABLE;
    }

    /**
     * Walks at most 32 links of the cause chain, the failure itself first, and returns the first
     * OutOfMemoryError found; the cap also stops a cyclic chain from looping forever. Example: an
     * IOException caused by an OutOfMemoryError returns that error at depth 1.
     */
    private static OutOfMemoryError actualOom(Throwable failure) {
        Throwable current = failure;
        for (int depth = 0; current != null && depth < 32; depth++, current = current.getCause()) {
            if (current instanceof OutOfMemoryError) return (OutOfMemoryError) current;
        }
        return null;
    }

    /**
     * A null source leaves the target's trace untouched. When the source has an empty trace, the
     * target's own frames are trimmed instead. Example: a source with 100 frames gives the target
     * its first 24.
     */
    private static void copyStack(Throwable source, Throwable target) {
        if (source == null) return;
        StackTraceElement[] frames = source.getStackTrace();
        if (frames.length == 0) frames = target.getStackTrace();
        target.setStackTrace(Arrays.copyOf(frames, Math.min(
            MAX_FRAMES, frames.length)));
    }

    /**
     * Unwraps exactly one DocumentException of that exact class with no suppressed entries, then
     * requires an OfficePackageException flagged as an isolated empty sheet reference with no
     * cause of its own. A bare DocumentException without a cause unwraps to null and fails the
     * instanceof test.
     */
    private static boolean isCleanEmptySheetReference(Throwable failure) {
        Throwable source = failure;
        if (source.getClass() == DocumentException.class && source.getSuppressed().length == 0) {
            source = source.getCause();
        }
        return source instanceof OfficePackageException
            && ((OfficePackageException) source).isIsolatedEmptySheetReference()
            && source.getCause() == null && source.getSuppressed().length == 0;
    }

    /**
     * Matches a Word table cell stall whose page and effective sizes are all positive and where no
     * main, endnote or table cell progress was made, on an exception with no cause or suppressed
     * entries. This is the opposite geometry to isRejectedDocxMargins, which needs a non-positive
     * body size.
     */
    private static boolean isCleanTableCellStall(Throwable failure) {
        if (!(failure instanceof WordPageProgressException)) return false;
        WordPageProgressException progress = (WordPageProgressException) failure;
        return progress.getReason() == WordPageProgressException.Reason.NO_SAFE_PROGRESS
            && progress.getStage() == WordPageProgressException.Stage.TABLE_CELL_CONTENT
            && progress.getBodyWidth() > 0 && progress.getBodyHeight() > 0
            && progress.getEffectiveWidth() > 0 && progress.getEffectiveHeight() > 0
            && !progress.isMainAdvanced() && !progress.isEndnoteAdvanced()
            && !progress.isTableCellAdvanced()
            && progress.getCause() == null && progress.getSuppressed().length == 0;
    }

    /**
     * Matches only before the read completes, for a NO_TABLE import failure that also reports a
     * table count of 0, with nothing chained or suppressed, and only for the xls or xlt formats.
     */
    public static boolean isConfirmedTablelessHtmlXls(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead
            && failure instanceof HtmlXlsImportException
            && ((HtmlXlsImportException) failure).getReason()
                == HtmlXlsImportException.Reason.NO_TABLE
            && ((HtmlXlsImportException) failure).getTableCount() == 0
            && failure.getCause() == null && failure.getSuppressed().length == 0
            && ("xls".equals(DocumentFailureReporter.safeFormat(extension))
                || "xlt".equals(DocumentFailureReporter.safeFormat(extension)));
    }

    /**
     * Exact match only: the HTML table count limit must be 256 and the observed count exactly 257.
     * A failure reporting a different maximum, or a count other than maximum plus one, falls
     * through to the normal crash decision.
     */
    public static boolean isHtmlWorkbookTableLimit(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && failure instanceof DocumentReadLimitException
            && ((DocumentReadLimitException) failure).getKind()
                == DocumentReadLimitException.Kind.HTML_XLS_TABLE_COUNT
            && ((DocumentReadLimitException) failure).getMaximum() == 256L
            && ((DocumentReadLimitException) failure).getObserved()
                == ((DocumentReadLimitException) failure).getMaximum() + 1L
            && failure.getCause() == null && failure.getSuppressed().length == 0
            && ("xls".equals(DocumentFailureReporter.safeFormat(extension))
                || "xlt".equals(DocumentFailureReporter.safeFormat(extension)));
    }

    /**
     * Limited to docx before the read completes, to the INVALID_DOCX_DEFAULT_CONTENT_TYPE reason,
     * and to a failure with no cause or suppressed entries.
     */
    public static boolean isInvalidDocxDefaultContentType(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "docx".equals(DocumentFailureReporter.safeFormat(extension))
            && failure instanceof OfficePackageException
            && ((OfficePackageException) failure).getReason()
                == OfficePackageException.Reason.INVALID_DOCX_DEFAULT_CONTENT_TYPE
            && failure.getCause() == null && failure.getSuppressed().length == 0;
    }

    /**
     * Three routes to a match: the first FAT check, a broken primary directory for xls or xlt, or
     * one of four binary workbook exceptions standing alone.
     */
    private static boolean isIsolatedLegacyExcelRejection(
        Throwable failure, String extension) {
        String format = DocumentFailureReporter.safeFormat(extension);
        if (isRejectedLegacyExcelFirstFat(failure, extension)) return true;
        // The broken directory route checks only the format, not whether the failure has a cause
        // or suppressed entries.
        if (failure instanceof CfbChainException
            && ((CfbChainException) failure).isPrimaryXlsBrokenDirectory()) {
            return "xls".equals(format) || "xlt".equals(format);
        }
        // Because && binds before ||, the format test accepts all four exception types for xls,
        // while for xlt it accepts all of them except XlsSplitRowBlockException.
        return (failure instanceof XlsSplitRowBlockException
            || failure instanceof XlsWorkbookHeaderMissingException
            || failure instanceof XlsTruncatedSstException
            || failure instanceof XlsUnownedContinueException)
            && failure.getCause() == null
            && failure.getSuppressed().length == 0
            && ("xls".equals(format) || "xlt".equals(format)
            && !(failure instanceof XlsSplitRowBlockException));
    }

    /**
     * Both the isolation test and the set of accepted formats come from
     * DocMissingContentTypesException itself, not from this class.
     */
    public static boolean isMissingDocContentTypes(
        Throwable failure, String extension) {
        return DocMissingContentTypesException.isIsolated(failure)
            && DocMissingContentTypesException.supportsFormat(extension);
    }

    /**
     * Matches before the read completes for docx only, when the malformed XML exception reports a
     * rejected main-part prefix; cause and suppressed entries are left for that exception's own
     * flag to judge.
     */
    public static boolean isRejectedDocxMainPrefix(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "docx".equals(DocumentFailureReporter.safeFormat(extension))
            && failure instanceof MalformedXmlException
            && ((MalformedXmlException) failure).isRejectedDocxMainPrefix();
    }

    /**
     * Unlike the read-time checks, this applies only after the read, during rendering. It needs
     * the margin fallback to be exhausted, page geometry present, at least one body dimension of
     * zero or less, no progress in any flow, and a failure with nothing chained.
     */
    public static boolean isRejectedDocxMargins(
        Throwable failure, boolean beforeRead, String extension) {
        return !beforeRead && "docx".equals(DocumentFailureReporter.safeFormat(extension))
            && failure instanceof WordPageProgressException
            && ((WordPageProgressException) failure).isDocxMarginFallbackExhausted()
            && ((WordPageProgressException) failure).getPageGeometry() != null
            && (((WordPageProgressException) failure).getBodyWidth() <= 0
                || ((WordPageProgressException) failure).getBodyHeight() <= 0)
            && !((WordPageProgressException) failure).isMainAdvanced()
            && !((WordPageProgressException) failure).isEndnoteAdvanced()
            && !((WordPageProgressException) failure).isTableCellAdvanced()
            && failure.getCause() == null && failure.getSuppressed().length == 0;
    }

    /**
     * Public so other code can apply the same first-FAT test; isIsolatedLegacyExcelRejection also
     * calls it.
     */
    public static boolean isRejectedLegacyExcelFirstFat(
        Throwable failure, String extension) {
        if (!(failure instanceof CfbChainException)
            || !((CfbChainException) failure).isPrimaryXlsFirstFatOutsideSource()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "xls".equals(format) || "xlt".equals(format);
    }

    /**
     * Only doc and dot accept a rejected CLX length; the exception type and its flag must both
     * match.
     */
    public static boolean isRejectedLegacyWordClxLength(
        Throwable failure, String extension) {
        if (!(failure instanceof LegacyWordStructureException)
            || !((LegacyWordStructureException) failure)
                .isPrimaryWordClxLengthRejection()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "doc".equals(format) || "dot".equals(format);
    }

    /**
     * Same shape as the Excel first-FAT check, but for a Word FAT outside the source and the doc
     * and dot formats.
     */
    public static boolean isRejectedLegacyWordFat(
        Throwable failure, String extension) {
        if (!(failure instanceof CfbChainException)
            || !((CfbChainException) failure).isPrimaryWordFatOutsideSource()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "doc".equals(format) || "dot".equals(format);
    }

    /**
     * Walks up to 32 links; every link must have no suppressed entries, and only exact IOException
     * wrappers are passed through, so a subclass such as FileNotFoundException above the header
     * failure returns false. Example: IOException, then IOException, then a CfbHeaderException
     * from a legacy Word source returns true.
     */
    private static boolean isRejectedLegacyWordHeader(
        Throwable failure, String extension) {
        String format = DocumentFailureReporter.safeFormat(extension);
        if (!"doc".equals(format) && !"dot".equals(format)) return false;
        // Only plain IOException wrappers may sit above the header failure.
        Throwable current = failure;
        for (int depth = 0;
            current != null && depth < 32;
            current = current.getCause(), depth++) {
            if (current.getSuppressed().length != 0) return false;
            if (current instanceof CfbHeaderException) {
                return ((CfbHeaderException) current).isLegacyWordSource();
            }
            if (current.getClass() != IOException.class) return false;
        }
        return false;
    }

    /**
     * The mini stream test takes no beforeRead flag, so it can match at any stage; shouldCrash
     * only consults it before the read.
     */
    public static boolean isRejectedLegacyWordMiniStream(
        Throwable failure, String extension) {
        if (!(failure instanceof LegacyWordMiniStreamException)
            || !((LegacyWordMiniStreamException) failure).isIsolated()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "doc".equals(format) || "dot".equals(format);
    }

    /**
     * Requires beforeRead itself, in addition to an isolated root failure and the doc or dot
     * format.
     */
    public static boolean isRejectedLegacyWordRoot(
        Throwable failure, boolean beforeRead, String extension) {
        if (!beforeRead || !(failure instanceof LegacyWordRootException)
            || !((LegacyWordRootException) failure).isIsolated()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "doc".equals(format) || "dot".equals(format);
    }

    /**
     * Matches a primary Word stream collision reported by the CFB chain exception, for doc and dot
     * only.
     */
    public static boolean isRejectedLegacyWordStreamCollision(
        Throwable failure, String extension) {
        if (!(failure instanceof CfbChainException)
            || !((CfbChainException) failure).isPrimaryWordStreamCollision()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "doc".equals(format) || "dot".equals(format);
    }

    /**
     * Like the root check, this style boundary check refuses any failure that arrives after the
     * read.
     */
    public static boolean isRejectedLegacyWordStyleBoundary(
        Throwable failure, boolean beforeRead, String extension) {
        if (!beforeRead || !(failure instanceof LegacyWordStructureException)
            || !((LegacyWordStructureException) failure)
                .isPrimaryWordStyleBoundaryRejection()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "doc".equals(format) || "dot".equals(format);
    }

    /**
     * Only an isolated primary invalid BOF, before the read, for xls or xlt.
     */
    public static boolean isRejectedLegacyWorkbookBof(
        Throwable failure, boolean beforeRead, String extension) {
        if (!beforeRead || !(failure instanceof LegacyWorkbookStreamException)
            || !((LegacyWorkbookStreamException) failure).isIsolatedPrimaryInvalidBof()) {
            return false;
        }
        String format = DocumentFailureReporter.safeFormat(extension);
        return "xls".equals(format) || "xlt".equals(format);
    }

    /**
     * Rejected Excel viewer header, before the read, with no cause or suppressed entries, for xls
     * or xlt.
     */
    public static boolean isRejectedLegacyWorkbookHeader(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && failure instanceof CfbHeaderException
            && ((CfbHeaderException) failure).isRejectedLegacyExcelViewerHeader()
            && failure.getCause() == null && failure.getSuppressed().length == 0
            && ("xls".equals(DocumentFailureReporter.safeFormat(extension))
                || "xlt".equals(DocumentFailureReporter.safeFormat(extension)));
    }

    /**
     * Both SpreadsheetML checks accept xls only, not xlt, and leave isolation to
     * SpreadsheetMLException.
     */
    public static boolean isRejectedSpreadsheetMLRange(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "xls".equals(DocumentFailureReporter.safeFormat(extension))
            && SpreadsheetMLException.isIsolatedViewerRangeStop(failure);
    }

    public static boolean isRejectedSpreadsheetMLWorkbookFeature(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "xls".equals(DocumentFailureReporter.safeFormat(extension))
            && SpreadsheetMLException.isIsolatedViewerWorkbookFeatureStop(failure);
    }

    /**
     * Limited to xls before the read; isolation is judged by XlsDocumentBlockCollisionException.
     */
    public static boolean isRejectedXlsDocumentBlockCollision(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "xls".equals(DocumentFailureReporter.safeFormat(extension))
            && XlsDocumentBlockCollisionException.isIsolated(failure);
    }

    /**
     * Requires no cause and no suppressed entries, then either a confirmed empty archive or a
     * workbook stream missing from the xlsx fallback; && binds before || inside the parentheses.
     */
    private static boolean isRejectedXlsxContainer(Throwable failure) {
        return failure.getCause() == null && failure.getSuppressed().length == 0
            && (failure instanceof OfficePackageException
            && ((OfficePackageException) failure).isConfirmedEmptyArchive()
            || failure instanceof LegacyWorkbookStreamException
            && ((LegacyWorkbookStreamException) failure).isMissingFromXlsxFallback());
    }

    /**
     * The format test is whatever XlsxUnrecognizedInput.supportsFormat accepts, which can be
     * broader than the exact "xlsx" match used for worksheet memory below.
     */
    public static boolean isRejectedXlsxSharedStringsMemory(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && XlsxUnrecognizedInput.supportsFormat(
                DocumentFailureReporter.safeFormat(extension))
            && DocumentMemoryGuardException.isIsolatedXlsxSharedStringsStop(failure);
    }

    public static boolean isRejectedXlsxStylePrefix(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && failure instanceof MalformedXmlException
            && ((MalformedXmlException) failure).isIsolatedXlsxStylesUnboundPrefix()
            && XlsxUnrecognizedInput.supportsFormat(
                DocumentFailureReporter.safeFormat(extension));
    }

    /**
     * Only the exact xlsx format qualifies for the worksheet memory stop.
     */
    public static boolean isRejectedXlsxWorksheetMemory(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "xlsx".equals(DocumentFailureReporter.safeFormat(extension))
            && DocumentMemoryGuardException.isIsolatedXlsxWorksheetStop(failure);
    }

    /**
     * && binds before ||, so the missing-end branch needs docx, while the zip directory branch
     * accepts any format that DocumentZipDirectoryReadException supports.
     */
    public static boolean isUnreadableDocxDirectory(
        Throwable failure, boolean beforeRead, String extension) {
        if (!beforeRead) return false;
        String format = DocumentFailureReporter.safeFormat(extension);
        return "docx".equals(format) && DocxMissingEndException.isIsolated(failure)
            || DocumentZipDirectoryReadException.isIsolated(failure)
            && DocumentZipDirectoryReadException.supportsFormat(format);
    }

    public static boolean isUnreadableDocxRootRelationships(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "docx".equals(DocumentFailureReporter.safeFormat(extension))
            && DocxRootRelationshipsReadException.isIsolated(failure);
    }

    public static boolean isUnreadableXlsxManifest(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "xlsx".equals(DocumentFailureReporter.safeFormat(extension))
            && XlsxManifestReadFailure.isIsolated(failure);
    }

    public static boolean isUnrecognizedDocxInput(
        Throwable failure, boolean beforeRead, String extension) {
        return beforeRead && "docx".equals(DocumentFailureReporter.safeFormat(extension))
            && DocxUnrecognizedInputException.isIsolated(failure);
    }

    /**
     * Gate for shouldCrash: any format outside these twelve Word and Excel types never leads to a
     * crash.
     */
    private static boolean isWordOrExcel(String extension) {
        String type = DocumentFailureReporter.safeFormat(extension);
        switch (type) {
        case "doc": case "docm": case "docx": case "dot":
        case "dotm": case "dotx": case "xls": case "xlsm":
        case "xlsx": case "xlt": case "xltm": case "xltx":
            return true;
        default:
            return false;
        }
    }

    /**
     * A real OutOfMemoryError within the first 32 links wins over a memory-guard limit, so a
     * failure showing both reports "oom".
     */
    public static String memoryKind(Throwable failure) {
        if (actualOom(failure) != null) return "oom";
        if (DocumentReadLimitException.isMemoryPressure(failure)) return "guard";
        return "none";
    }

    /**
     * Builds a parallel chain of DocumentFailureCause objects that carry only the source class
     * name and up to 24 frames, dropping the original messages. Example: A caused by B caused by C
     * gives three causes linked in the same order; a chain longer than 8 is cut off. A null source
     * returns null. initCause succeeds because each new cause was built without one.
     */
    private static Throwable sanitizedCauses(Throwable source) {
        Throwable first = null;
        Throwable previous = null;
        Throwable current = source;
        for (int depth = 0; current != null && depth < MAX_CAUSES; depth++) {
            Throwable cause = new DocumentFailureCause(
                "Source exception type: " + sourceType(current));
            copyStack(current, cause);
            if (previous == null) {
                first = cause;
            } else {
                previous.initCause(cause);
            }
            previous = cause;
            current = current.getCause();
        }
        return first;
    }

    /**
     * The message is built from a fixed prefix, the classification name, the safe format and the
     * memory kind, followed by the diagnostic suffixes in this fixed order; reordering the appends
     * changes the crash text.
     */
    public static Throwable sanitizedFailure(
        Throwable failure, boolean beforeRead, String extension) {
        StringBuilder builder = new StringBuilder();
        builder.append("Office document ")
            .append(beforeRead ? "read" : "render").append(" failed: ")
            .append(DocumentFailure.classify(failure, beforeRead).name())
            .append("; format=")
            .append(DocumentFailureReporter.safeFormat(extension))
            .append("; memory=").append(memoryKind(failure));
        builder.append(DocumentXmlDiagnostics.from(failure).suffix());
        builder.append(DocumentStyleDiagnostics.from(failure).suffix());
        builder.append(DocumentStyleCompatibilityDiagnostics.from(failure).suffix());
        builder.append(DocumentStructureDiagnostics.suffix(failure));
        builder.append(DocumentChartDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentOoxmlChartDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentBinaryDiagnostics.from(failure).suffix());
        builder.append(DocumentReadBoundaryDiagnostics.from(failure).suffix());
        builder.append(DocumentCfbDiagnostics.from(failure).suffix());
        builder.append(DocumentCfbChainDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentPackageDiagnostics.from(failure).suffix());
        builder.append(DocumentZipDiagnostics.from(failure).suffix());
        builder.append(DocumentWordProgressDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentSheetProgressDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentWordTableDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentWordLineSpacingDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentNumericValueDiagnostics.from(failure).suffix());
        builder.append(DocumentFeatureRangeDiagnostics.from(failure).suffix());
        builder.append(DocumentWorksheetCoordinateDiagnostics.from(failure).suffix());
        builder.append(DocumentLegacyWorkbookDiagnostics.from(failure).suffix());
        builder.append(DocumentMemoryGuardDiagnostics.from(failure).suffix());
        builder.append(DocumentHwpRenderDiagnostics.suffix(failure));
        builder.append(DocumentVmlGeometryDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentWordCharacterRunDiagnostics.from(failure, beforeRead).suffix());
        builder.append(DocumentLimitDiagnostics.from(failure).suffix());
        String base = builder.toString();

        // The first replacement cause stands for the failure itself, so the result's direct cause
        // names the original top-level type.
        Throwable replacement = sanitizedCauses(failure);
        OutOfMemoryError oom = actualOom(failure);
        Throwable result;
        // When a real OutOfMemoryError sits in the chain, the result is an Error subclass, and
        // failure is reassigned so that copyStack gives it the error's frames rather than those of
        // the outer wrapper.
        if (oom != null) {
            result = new DocumentReadOutOfMemoryError(base, replacement);
            failure = oom;
        } else {
            result = new DocumentReadCrashException(base, replacement);
        }
        copyStack(failure, result);
        return result;
    }

    /**
     * The checks run in order and any recognized case returns false before the final class test. A
     * null failure, an already rendered document, or a format outside Word and Excel returns false
     * at once.
     */
    public static boolean shouldCrash(
        Throwable failure, boolean beforeRead,
        String extension, boolean rendered) {
        if (failure == null || rendered || !isWordOrExcel(extension)) return false;
        DocumentFailure class_ = DocumentFailure.classify(failure, beforeRead);
        // Memory-guard stops on xlsx worksheets or shared strings are excluded only when the
        // failure is classified as MEMORY.
        if (class_ == DocumentFailure.MEMORY
            && (isRejectedXlsxWorksheetMemory(failure, beforeRead, extension)
            || isRejectedXlsxSharedStringsMemory(failure, beforeRead, extension))) {
            return false;
        }
        // A failure that the empty-file recovery can handle never crashes, whatever its class.
        if (DocumentEmptyFileRecovery.canRecover(failure, beforeRead, extension)) {
            return false;
        }
        // Checked before the PARSE group because it does not depend on the classification.
        if (isUnreadableDocxDirectory(failure, beforeRead, extension)) {
            return false;
        }
        // Read-time docx and xlsx package failures are excluded only when classified as PARSE;
        // each helper also checks beforeRead and the format itself.
        if (class_ == DocumentFailure.PARSE
            && (isUnrecognizedDocxInput(failure, beforeRead, extension)
            || isUnreadableDocxRootRelationships(failure, beforeRead, extension)
            || isInvalidDocxDefaultContentType(failure, beforeRead, extension)
            || isRejectedDocxMainPrefix(failure, beforeRead, extension)
            || isUnreadableXlsxManifest(failure, beforeRead, extension))) {
            return false;
        }
        if (isConfirmedTablelessHtmlXls(failure, beforeRead, extension)
            || isHtmlWorkbookTableLimit(failure, beforeRead, extension)) {
            return false;
        }
        // Exact match on the HTML xls input size limit: the maximum must be 12 × 1024 × 1024 =
        // 12,582,912 bytes and the observed size larger, with nothing chained, and only for xls or
        // xlt.
        if (beforeRead && class_ == DocumentFailure.LIMIT
            && failure instanceof DocumentReadLimitException
            && ((DocumentReadLimitException) failure).getKind()
                == DocumentReadLimitException.Kind.HTML_XLS_INPUT_BYTES
            && ((DocumentReadLimitException) failure).getMaximum()
                == 12L * 1024L * 1024L
            && ((DocumentReadLimitException) failure).getObserved()
                > ((DocumentReadLimitException) failure).getMaximum()
            && failure.getCause() == null
            && failure.getSuppressed().length == 0) {
            String format = DocumentFailureReporter.safeFormat(extension);
            if ("xls".equals(format) || "xlt".equals(format)) {
                return false;
            }
        }
        if (isRejectedLegacyWorkbookHeader(failure, beforeRead, extension)
            || isRejectedLegacyWorkbookBof(failure, beforeRead, extension)) {
            return false;
        }
        // Docx-specific PARSE exclusions before the read: a confirmed empty archive with nothing
        // chained, an isolated invalid character in the main part, or an isolated container
        // rejection.
        if (beforeRead && class_ == DocumentFailure.PARSE
            && "docx".equals(DocumentFailureReporter.safeFormat(extension))) {
            if (failure instanceof OfficePackageException
                && ((OfficePackageException) failure).isConfirmedEmptyArchive()
                && failure.getCause() == null
                && failure.getSuppressed().length == 0) {
                return false;
            }
            if (failure instanceof MalformedXmlException
                && ((MalformedXmlException) failure).isIsolatedMainInvalidCharacter()) {
                return false;
            }
            if (failure instanceof WordFibException
                && ((WordFibException) failure).isIsolatedDocxContainerRejection()) {
                return false;
            }
        }
        // An isolated root style dependency is excluded only for the four OOXML spreadsheet
        // formats; every other format falls through to the later checks.
        if (beforeRead && class_ == DocumentFailure.PARSE
                && StyleCompatibilityException.isIsolatedRootDependency(failure)) {
            String type = DocumentFailureReporter.safeFormat(extension);
            switch (type) {
            case "xlsx":
            case "xlsm":
            case "xltx":
            case "xltm":
                return false;
            default:
                break;
            }
        }
        if (class_ == DocumentFailure.PARSE
            && isRejectedXlsxStylePrefix(failure, beforeRead, extension)) {
            return false;
        }
        if (class_ == DocumentFailure.PARSE
            && (isRejectedSpreadsheetMLRange(failure, beforeRead, extension)
            || isRejectedSpreadsheetMLWorkbookFeature(
                failure, beforeRead, extension))) {
            return false;
        }
        // The legacy Word group needs beforeRead and PARSE here, and each helper also restricts
        // the format to doc or dot, or to what DocMissingContentTypesException supports.
        if (beforeRead && class_ == DocumentFailure.PARSE
            && (isRejectedLegacyWordHeader(failure, extension)
            || isRejectedLegacyWordFat(failure, extension)
            || isMissingDocContentTypes(failure, extension)
            || isRejectedLegacyWordStreamCollision(failure, extension)
            || isRejectedLegacyWordClxLength(failure, extension)
            || isRejectedLegacyWordStyleBoundary(failure, beforeRead, extension)
            || isRejectedLegacyWordRoot(failure, beforeRead, extension)
            || isRejectedLegacyWordMiniStream(failure, extension))) {
            return false;
        }
        // This stream limit rejection is excluded for doc and dot regardless of its
        // classification.
        if (beforeRead && failure instanceof LegacyWordStreamLimitException
                && ((LegacyWordStreamLimitException) failure).isIsolatedRejection()) {
            String type = DocumentFailureReporter.safeFormat(extension);
            if ("doc".equals(type) || "dot".equals(type)) return false;
        }
        // && binds before ||: either a LIMIT-class isolated drawing group boundary, or a
        // PARSE-class incomplete drawing preview with nothing chained, and in both cases only for
        // xls or xlt.
        if (beforeRead && (class_ == DocumentFailure.LIMIT
            && failure instanceof XlsDrawingGroupBoundaryException
            && ((XlsDrawingGroupBoundaryException) failure).isIsolated()
            || class_ == DocumentFailure.PARSE
            && failure instanceof XlsIncompleteDrawingPreviewException
            && failure.getCause() == null && failure.getSuppressed().length == 0)) {
            String type = DocumentFailureReporter.safeFormat(extension);
            if ("xls".equals(type) || "xlt".equals(type)) return false;
        }
        if (class_ == DocumentFailure.PARSE
            && isRejectedXlsDocumentBlockCollision(failure, beforeRead, extension)) {
            return false;
        }
        if (beforeRead && class_ == DocumentFailure.PARSE
            && isIsolatedLegacyExcelRejection(failure, extension)) {
            return false;
        }
        // A non-null result from forViewer means the input was recognized as an unrecognized xlsx
        // case for the viewer, so no crash.
        if (beforeRead && class_ == DocumentFailure.PARSE && XlsxUnrecognizedInput
                .forViewer(failure, DocumentFailureReporter.safeFormat(extension)) != null) {
            return false;
        }
        // Before the read for exact xlsx: an empty or missing container, or an empty sheet
        // reference, possibly wrapped once in a plain DocumentException.
        if (beforeRead && class_ == DocumentFailure.PARSE
            && "xlsx".equals(DocumentFailureReporter.safeFormat(extension))
            && (isRejectedXlsxContainer(failure)
            || isCleanEmptySheetReference(failure))) {
            return false;
        }
        // xlsx read limits on entry size or entry count are excluded; the entry count case also
        // needs nothing chained.
        if (beforeRead && class_ == DocumentFailure.LIMIT
                && "xlsx".equals(DocumentFailureReporter.safeFormat(extension))) {
            if (ExcelReadRecovery.isCleanViewerEntrySize(failure)) return false;
            if (failure instanceof DocumentReadLimitException
                && ((DocumentReadLimitException) failure).isXlsxViewerEntryCount()
                && failure.getCause() == null
                && failure.getSuppressed().length == 0) {
                return false;
            }
        }
        // Render-time docx exclusions: rejected margins, or a table cell stall that passes
        // isCleanTableCellStall; && binds before || around the docx test.
        if (!beforeRead && class_ == DocumentFailure.RENDER
            && (isRejectedDocxMargins(failure, beforeRead, extension)
            || "docx".equals(DocumentFailureReporter.safeFormat(extension))
            && isCleanTableCellStall(failure))) {
            return false;
        }

        // Any other classification does not crash, even if no exclusion above matched.
        return class_ == DocumentFailure.PARSE
            || class_ == DocumentFailure.RENDER
            || class_ == DocumentFailure.MEMORY
            || class_ == DocumentFailure.LIMIT;
    }

    /**
     * Returns only the fully qualified class name, never the message, which is what keeps the
     * sanitized causes free of document content.
     */
    public static String sourceType(Throwable failure) {
        return failure == null ? "unknown" : failure.getClass().getName();
    }

    /**
     * Creates the main Handler ahead of any failure so that a later post does not have to; a
     * caller-supplied dispatcher is left untouched.
     */
    public void prepare() {
        if (dispatcher instanceof MainDispatcher) {
            ((MainDispatcher) dispatcher).prepare();
        }
    }

    /**
     * Same as the five-argument form with no cleanup step.
     */
    public boolean request(
        Throwable failure, boolean beforeRead, String extension, boolean rendered) {
        return request(failure, beforeRead, extension, rendered, null);
    }

    /**
     * Returns false when the failure should not crash or posting failed, and true when this call
     * posted the crash or another request on this instance already holds the flag.
     */
    public boolean request(Throwable failure, boolean beforeRead,
        String extension, boolean rendered, Runnable cleanup) {
        if (!shouldCrash(failure, beforeRead, extension, rendered)) return false;
        // A second caller sees the flag already set and returns true without scheduling a second
        // crash.
        if (!requested.compareAndSet(false, true)) return true;
        boolean posted = false;
        try {
            Throwable sanitized;
            Runnable task;
            // If building the message or the causes runs out of memory, the preallocated FALLBACK
            // task is used instead.
            try {
                sanitized = sanitizedFailure(failure, beforeRead, extension);
                // sanitizedFailure only ever returns the OutOfMemoryError subclass or the
                // RuntimeException subclass, so one of the two throws always applies.
                task = () -> {
                    if (sanitized instanceof Error) throw (Error) sanitized;
                    throw (RuntimeException) sanitized;
                };
            } catch (OutOfMemoryError exhausted) {
                task = FALLBACK;
            }
            // Cleanup runs after the task is built but before posting. Exceptions and
            // OutOfMemoryError from it are swallowed; any other Error propagates, and then the
            // finally block clears the flag.
            if (cleanup != null) {
                try {
                    cleanup.run();
                } catch (Exception | OutOfMemoryError ignored) {
                    // The terminal crash must still be scheduled.
                }
            }
            posted = dispatcher.post(task);
            return posted;
        } finally {
            // Clears the flag when post returned false or anything threw, so a later failure can
            // request a crash again.
            if (!posted) requested.set(false);
        }
    }

    /**
     * Carries only the source type message built in sanitizedCauses; it is private, so the chain
     * holds no original exception classes.
     */
    private static final class DocumentFailureCause extends RuntimeException {
        public DocumentFailureCause(String message) {
            super(message);
        }
    }

    /**
     * The thrown type for non-memory crashes; its message is the sanitized summary and its cause
     * is the rebuilt chain.
     */
    private static final class DocumentReadCrashException extends RuntimeException {
        public DocumentReadCrashException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * OutOfMemoryError has no constructor taking a cause, so the cause is attached through
     * initCause right after construction.
     */
    private static final class DocumentReadOutOfMemoryError extends OutOfMemoryError {
        public DocumentReadOutOfMemoryError(String message, Throwable cause) {
            super(message);
            initCause(cause);
        }
    }
}
