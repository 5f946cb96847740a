/*
 * Turns document reader and renderer failures into crash reports that carry diagnostic key/value
 * fields. report classifies a throwable and drops cancellations. It then deduplicates by failure
 * kind and phase, applies process-wide caps, and wraps the throwable in DocumentRejectedException
 * for LIMIT failures or DocumentOperationException for all others, with heap figures, before
 * passing it to a Sink. The default sink, recordException, unpacks the wrapper's diagnostics into
 * DiagnosticFields and submits an exception report on the crash controller's executor.
 * recordFatalContext is a separate path: it submits only fields, built from the raw throwable,
 * with no deduplication or caps.
 */
package net.telrario.office.system;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.telrario.office.util.OoxmlShapeGeometry;

import unnamed.CrashReporter;
import unnamed.DiagnosticFields;
import unnamed.TaskExecutor;

public final class DocumentFailureReporter {
    /**
     * Process-wide counters shared by every reporter built with the no-argument or one-argument
     * constructor, so the caps in report apply across those instances rather than per reporter.
     */
    private static final AtomicInteger PROCESS_REPORTS = new AtomicInteger();
    /**
     * Counts LIMIT reports only; report lets at most two of them through for everyone sharing this
     * counter.
     */
    private static final AtomicInteger PROCESS_LIMIT_REPORTS = new AtomicInteger();

    /**
     * Default Sink. Diagnostics are recovered from the wrapper exception that report built, and
     * any other throwable gets NONE for each. Limit context comes only from
     * DocumentRejectedException, while binary comes from either wrapper type. The heap figures
     * arrive already in megabytes.
     */
    private static void recordException(Throwable throwable, DocumentFailure failure, boolean reader, String format, long heapLimitMb, long heapAvailableMb) {
        DocumentXmlDiagnostics xml = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).xml : DocumentXmlDiagnostics.NONE;
        DocumentStyleDiagnostics style = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).style : DocumentStyleDiagnostics.NONE;
        DocumentChartDiagnostics chart = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).chart : DocumentChartDiagnostics.NONE;
        DocumentOoxmlChartDiagnostics ooxmlChart = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).ooxmlChart
                : DocumentOoxmlChartDiagnostics.NONE;
        DocumentBinaryDiagnostics binary = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).binary
                : throwable instanceof DocumentRejectedException ? ((DocumentRejectedException) throwable).binary : DocumentBinaryDiagnostics.NONE;
        DocumentCfbDiagnostics cfb = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).cfb : DocumentCfbDiagnostics.NONE;
        DocumentPackageDiagnostics packageContext = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).packageContext
                : DocumentPackageDiagnostics.NONE;
        DocumentZipDiagnostics zip = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).zip : DocumentZipDiagnostics.NONE;
        DocumentWordProgressDiagnostics wordProgress = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).wordProgress : DocumentWordProgressDiagnostics.NONE;
        DocumentSheetProgressDiagnostics sheetProgress = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).sheetProgress
                : DocumentSheetProgressDiagnostics.NONE;
        DocumentCfbChainDiagnostics cfbChain = throwable instanceof DocumentOperationException ? ((DocumentOperationException) throwable).cfbChain : DocumentCfbChainDiagnostics.NONE;
        DocumentLimitDiagnostics limitContext = DocumentLimitDiagnostics.NONE;
        if (throwable instanceof DocumentRejectedException) limitContext = ((DocumentRejectedException) throwable).limitContext;
        DiagnosticFields fields = new DiagnosticFields();
        fields.putString("document_failure_reason", failure.name());
        fields.putString("document_failure_phase", reader ? "reader" : "renderer");
        fields.putString("document_format", format);
        // LIMIT failures are marked as expected rejections and every other kind is written as
        // "false"; this value goes straight into values rather than through putString.
        fields.values.put("document_expected_rejection", Boolean.toString(failure == DocumentFailure.LIMIT));
        fields.putLong(heapLimitMb, "document_heap_limit_mb");
        fields.putLong(heapAvailableMb, "document_heap_available_mb");
        // Each addTo writes its own keys and returns the builder. A NONE instance may still write
        // placeholder values, as DocumentFeatureRangeDiagnostics.NONE writes -1 and "unknown".
        fields = xml.addTo(fields);
        fields = style.addTo(fields);
        fields = ooxmlChart.addTo(fields);
        fields = chart.addTo(fields);
        fields = binary.addTo(fields);
        fields = cfb.addTo(fields);
        fields = packageContext.addTo(fields);
        fields = zip.addTo(fields);
        fields = limitContext.addTo(fields);
        fields = wordProgress.addTo(fields);
        fields = sheetProgress.addTo(fields);
        fields = cfbChain.addTo(fields);
        HashMap values = fields.values;
        CrashReporter reporter = CrashReporter.getInstance();
        // A null throwable is only logged: the fields built above are discarded and nothing is
        // submitted.
        if (throwable == null) {
            Log.w("FirebaseCrashlytics", "A null value was passed to recordException. Ignoring.", null);
            return;
        }
        // Reporting is asynchronous: the exception and its field map are handed to the
        // controller's executor, and this method returns without waiting.
        TaskExecutor.INSTANCE.submit(() -> reporter.recordException(throwable, values));
    }

    /**
     * Reduces a caller-supplied extension to a fixed allowlist so only known values reach report
     * fields. Null, or anything longer than eight characters, becomes "unknown" before any
     * lowercasing. Otherwise the value is lowercased with Locale.ROOT so the result does not
     * depend on the device locale; for example "DOCX" gives "docx" and "pdf" gives "unknown".
     */
    public static String safeFormat(String value) {
        if (value == null || value.length() > 8) {
            return "unknown";
        }
        String lower = value.toLowerCase(Locale.ROOT);
        switch (lower) {
            case "csv":
            case "doc":
            case "docm":
            case "docx":
            case "dot":
            case "dotm":
            case "dotx":
            case "hwp":
            case "hwpx":
            case "jtd":
            case "jtt":
            case "jttc":
            case "pot":
            case "potm":
            case "potx":
            case "pps":
            case "ppsm":
            case "ppsx":
            case "ppt":
            case "pptm":
            case "pptx":
            case "tsv":
            case "txt":
            case "udf":
            case "xls":
            case "xlsm":
            case "xlsx":
            case "xlt":
            case "xltm":
            case "xltx":
                return lower;
            default:
                return "unknown";
        }
    }

    /**
     * Submits a fields-only report with no exception object, built directly from the raw throwable
     * rather than a wrapper. It never goes through the sink, the deduplication or the process caps
     * of report. On top of the keys recordException writes, it adds source type, memory-failure
     * kind and a fail-fast marker.
     */
    public void recordFatalContext(Throwable throwable, boolean reader, String format) {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        // Used heap is allocated minus free, and available is the headroom to maxMemory, clamped
        // at zero. Example: max 256 MB, total 200 MB and free 50 MB give used 150 MB and available
        // 106 MB after integer division by 1,048,576.
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long availableMemory = Math.max(0L, maxMemory - usedMemory);
        CrashReporter reporter = CrashReporter.getInstance();
        DocumentXmlDiagnostics xml = DocumentXmlDiagnostics.from(throwable);
        DocumentStyleDiagnostics style = DocumentStyleDiagnostics.from(throwable);
        DocumentChartDiagnostics chart = DocumentChartDiagnostics.from(throwable, reader);
        DocumentOoxmlChartDiagnostics ooxmlChart = DocumentOoxmlChartDiagnostics.from(throwable, reader);
        DocumentBinaryDiagnostics binary = DocumentBinaryDiagnostics.from(throwable);
        DocumentCfbDiagnostics cfb = DocumentCfbDiagnostics.from(throwable);
        DocumentPackageDiagnostics packageContext = DocumentPackageDiagnostics.from(throwable);
        DocumentZipDiagnostics zip = DocumentZipDiagnostics.from(throwable);
        DocumentWordProgressDiagnostics wordProgress = DocumentWordProgressDiagnostics.from(throwable, reader);
        DocumentSheetProgressDiagnostics sheetProgress = DocumentSheetProgressDiagnostics.from(throwable, reader);
        DocumentCfbChainDiagnostics cfbChain = DocumentCfbChainDiagnostics.from(throwable, reader);
        DocumentLimitDiagnostics limits = DocumentLimitDiagnostics.from(throwable);
        DiagnosticFields fields = new DiagnosticFields();
        fields.putString("document_failure_reason", DocumentFailure.classify(throwable, reader).name());
        fields.putString("document_failure_phase", reader ? "reader" : "renderer");
        fields.putString("document_format", safeFormat(format));
        fields.putString("document_failure_source_type", DocumentFailureCrash.sourceType(throwable));
        fields.putString("document_memory_failure_kind", DocumentFailureCrash.memoryKind(throwable));
        fields.values.put("document_failure_fail_fast", "true");
        fields.putLong(maxMemory / 1_048_576L, "document_heap_limit_mb");
        fields.putLong(availableMemory / 1_048_576L, "document_heap_available_mb");
        fields = xml.addTo(fields);
        fields = style.addTo(fields);
        fields = ooxmlChart.addTo(fields);
        fields = chart.addTo(fields);
        fields = binary.addTo(fields);
        fields = cfb.addTo(fields);
        fields = packageContext.addTo(fields);
        fields = zip.addTo(fields);
        fields = limits.addTo(fields);
        fields = wordProgress.addTo(fields);
        fields = sheetProgress.addTo(fields);
        fields = cfbChain.addTo(fields);
        HashMap values = fields.values;
        // Submission is skipped only when no field was written at all.
        if (!values.isEmpty()) {
            TaskExecutor.INSTANCE.submit(() -> reporter.setCustomKeys(values));
        }
    }

    /**
     * Receives the wrapped exception, its classification, the phase, the format already filtered
     * through safeFormat, and heap figures in megabytes; the three-argument constructor lets
     * callers supply their own.
     */
    interface Sink {
        void report(Throwable throwable, DocumentFailure failure, boolean reader, String format, long heapLimitMb, long heapAvailableMb);
    }

    /**
     * Wrapper for non-LIMIT failures: the message concatenates every diagnostic suffix, and the
     * fields keep the diagnostics so recordException can write them as separate report fields.
     * featureSuffix and readBoundary reach only the message, since recordException never reads
     * readBoundary.
     */
    private static final class DocumentOperationException extends RuntimeException {
        final DocumentXmlDiagnostics xml;
        final DocumentStyleDiagnostics style;
        final DocumentChartDiagnostics chart;
        final DocumentOoxmlChartDiagnostics ooxmlChart;
        final DocumentBinaryDiagnostics binary;
        final DocumentCfbDiagnostics cfb;
        final DocumentCfbChainDiagnostics cfbChain;
        final DocumentPackageDiagnostics packageContext;
        final DocumentZipDiagnostics zip;
        final DocumentWordProgressDiagnostics wordProgress;
        final DocumentSheetProgressDiagnostics sheetProgress;
        final DocumentReadBoundaryDiagnostics readBoundary;

        public DocumentOperationException(String reason, DocumentXmlDiagnostics xml, DocumentStyleDiagnostics style,
                                   DocumentChartDiagnostics chart, DocumentOoxmlChartDiagnostics ooxmlChart,
                                   DocumentBinaryDiagnostics binary, DocumentCfbDiagnostics cfb,
                                   DocumentPackageDiagnostics packageContext, DocumentZipDiagnostics zip,
                                   DocumentWordProgressDiagnostics wordProgress, DocumentSheetProgressDiagnostics sheetProgress,
                                   DocumentCfbChainDiagnostics cfbChain, DocumentReadBoundaryDiagnostics readBoundary,
                                   String featureSuffix) {
            super("Office document operation failed: " + reason + xml.suffix() + style.suffix()
                    + chart.suffix() + ooxmlChart.suffix() + binary.suffix() + cfb.suffix() + packageContext.suffix()
                    + zip.suffix() + wordProgress.suffix() + sheetProgress.suffix() + cfbChain.suffix()
                    + readBoundary.suffix() + featureSuffix);
            this.xml = xml;
            this.style = style;
            this.chart = chart;
            this.ooxmlChart = ooxmlChart;
            this.binary = binary;
            this.cfb = cfb;
            this.cfbChain = cfbChain;
            this.packageContext = packageContext;
            this.zip = zip;
            this.wordProgress = wordProgress;
            this.sheetProgress = sheetProgress;
            this.readBoundary = readBoundary;
        }
    }

    /**
     * Wrapper for LIMIT failures, carrying only limit and binary diagnostics; both appear in the
     * message and are read back as fields by recordException.
     */
    private static final class DocumentRejectedException extends RuntimeException {
        final DocumentLimitDiagnostics limitContext;
        final DocumentBinaryDiagnostics binary;

        public DocumentRejectedException(String reason, DocumentLimitDiagnostics limitContext, DocumentBinaryDiagnostics binary) {
            super("Office document safely rejected: " + reason + limitContext.suffix() + binary.suffix());
            this.limitContext = limitContext;
            this.binary = binary;
        }
    }

    /**
     * Destination for every report that survives filtering; it is recordException unless a sink is
     * supplied.
     */
    private final Sink sink;
    /**
     * Per-instance bitmask of failure kinds already reported, with one bit per kind and phase.
     */
    private final AtomicInteger reported = new AtomicInteger();
    /**
     * Either the shared static counters or ones passed in; they cap reports across every reporter
     * that shares them.
     */
    private final AtomicInteger processReports;
    private final AtomicInteger processLimitReports;

    public DocumentFailureReporter() {
        // Uses recordException as the sink, together with the process-wide counters.
        this(DocumentFailureReporter::recordException);
    }

    public DocumentFailureReporter(Sink sink) {
        this(sink, PROCESS_REPORTS, PROCESS_LIMIT_REPORTS);
    }

    public DocumentFailureReporter(Sink sink, AtomicInteger processReports, AtomicInteger processLimitReports) {
        this.sink = sink;
        this.processReports = processReports;
        this.processLimitReports = processLimitReports;
    }

    /**
     * Reports a failure at most once per kind and phase for this instance, within the shared caps.
     * Cancellations are never reported, and the method returns silently whenever a filter applies.
     */
    public void report(Throwable throwable, boolean reader, String format) {
        DocumentFailure failure = DocumentFailure.classify(throwable, reader);
        if (failure == DocumentFailure.CANCELLED) return;
        // Each failure kind is reported at most once per phase for this reporter.
        int bit = 1 << (failure.ordinal() + (reader ? 0 : DocumentFailure.values().length));
        // Reader bits sit in the low positions and renderer bits above them, offset by the number
        // of failure kinds. For example, ordinal 2 sets 1<<2 when reading and 1<<(2+n) when
        // rendering, where n is the count of kinds. The loop retries compareAndSet, so concurrent
        // callers never both claim the same bit; the loser sees the bit already set and returns.
        int previous;
        do {
            previous = reported.get();
            if ((previous & bit) != 0) return;
        } while (!reported.compareAndSet(previous, previous | bit));
        // The bit stays set even when a cap below rejects the report, so that kind and phase are
        // not retried on this instance. From the third LIMIT failure onward (getAndIncrement
        // returns 2 or more) the report is dropped without touching processReports. Every other
        // report, including the first two LIMIT ones, uses one of 16 general slots.
        if ((failure == DocumentFailure.LIMIT && processLimitReports.getAndIncrement() >= 2) || processReports.getAndIncrement() >= 16) {
            return;
        }
        // Only reader-phase PARSE failures whose throwable is itself an ExtentRangeException get a
        // drawing-extent tag; everything else gets an empty suffix.
        String featureSuffix = (reader && failure == DocumentFailure.PARSE && throwable instanceof OoxmlShapeGeometry.ExtentRangeException)
                ? "; drawing_extent=" + (((OoxmlShapeGeometry.ExtentRangeException) throwable).isNegative() ? "negative" : "above_max") : "";
        // LIMIT failures keep just limit and binary context, while other kinds get the full set.
        // The diagnostics from DocumentWordTableDiagnostics onward are flattened into the message
        // text only and are not available to recordException as fields.
        Throwable recorded = failure == DocumentFailure.LIMIT
                ? new DocumentRejectedException(failure.name(), DocumentLimitDiagnostics.from(throwable), DocumentBinaryDiagnostics.from(throwable))
                : new DocumentOperationException(failure.name(), DocumentXmlDiagnostics.from(throwable), DocumentStyleDiagnostics.from(throwable),
                DocumentChartDiagnostics.from(throwable, reader), DocumentOoxmlChartDiagnostics.from(throwable, reader), DocumentBinaryDiagnostics.from(throwable), DocumentCfbDiagnostics.from(throwable), DocumentPackageDiagnostics.from(throwable),
                DocumentZipDiagnostics.from(throwable), DocumentWordProgressDiagnostics.from(throwable, reader), DocumentSheetProgressDiagnostics.from(throwable, reader),
                    DocumentCfbChainDiagnostics.from(throwable, reader), DocumentReadBoundaryDiagnostics.from(throwable),
                    DocumentWordTableDiagnostics.from(throwable, reader).suffix() + DocumentStyleCompatibilityDiagnostics.from(throwable).suffix()
                            + DocumentStructureDiagnostics.suffix(throwable) + DocumentWordLineSpacingDiagnostics.from(throwable, reader).suffix()
                            + DocumentNumericValueDiagnostics.from(throwable).suffix() + DocumentFeatureRangeDiagnostics.from(throwable).suffix()
                            + DocumentWorksheetCoordinateDiagnostics.from(throwable).suffix() + DocumentMemoryGuardDiagnostics.from(throwable).suffix()
                            + DocumentLegacyWorkbookDiagnostics.from(throwable).suffix() + DocumentHwpRenderDiagnostics.suffix(throwable)
                            + DocumentVmlGeometryDiagnostics.from(throwable, reader).suffix()
                            + DocumentWordCharacterRunDiagnostics.from(throwable, reader).suffix() + featureSuffix);
        // The wrapper's own stack would point here, so it takes the original's first 24 frames
        // instead; a null throwable leaves the wrapper's stack as constructed.
        if (throwable != null) recorded.setStackTrace(Arrays.copyOf(throwable.getStackTrace(), Math.min(24, throwable.getStackTrace().length)));
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long availableMemory = Math.max(0L, maxMemory - usedMemory);
        // The sink gets the wrapper, never the original throwable, together with the format
        // already passed through safeFormat.
        sink.report(recorded, failure, reader, safeFormat(format), maxMemory / 1_048_576L, availableMemory / 1_048_576L);
    }
}
