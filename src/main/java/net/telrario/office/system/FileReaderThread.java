/*
 * Runs document loading on a background thread: it picks a reader class from a file name and the
 * file's leading bytes, lets that reader build its model, and reports progress and the result to a
 * Handler. Messages are passed by calling handleMessage directly, so the handler code runs on this
 * worker thread: what=2 at the start, what=4 carrying the reader after beginReading, then one
 * final message that is 0 with the model or 1 with the throwable. Caught failures go through a set
 * of diagnostic helpers that either add a suffix or pick a form of the throwable to log. The
 * finally block finishes the reader, may dispose it, sends the final message and then clears the
 * thread's fields.
 */
package net.telrario.office.system;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.telrario.office.fc.doc.DOCReader;
import net.telrario.office.fc.doc.DOCXReader;
import net.telrario.office.fc.doc.TXTKit;
import net.telrario.office.fc.doc.TXTReader;
import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.fc.fs.storage.CfbHeaderInput;
import net.telrario.office.fc.ppt.PPTReader;
import net.telrario.office.fc.ppt.PPTXReader;
import net.telrario.office.fc.xls.SpreadsheetMLReader;
import net.telrario.office.fc.xls.XLSReader;
import net.telrario.office.fc.xls.XLSXReader;
import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.office.util.XlsSplitRowBlockException;

import org.apache.poi.poifs.filesystem.NotOLE2FileException;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.FormatSniffer;
import unnamed.PathNormalizer;
import unnamed.StringUtils2;

public class FileReaderThread extends Thread {
    private Controllable control;
    private Handler handler;
    private String filePath;
    private String encoding;
    /**
     * Optional name that replaces filePath only when choosing the reader; null means classify from
     * filePath itself. It is final and, unlike the other fields, is not cleared at the end of run.
     */
    private final String classifiedFileName;

    /**
     * Passes a null classified name, so the reader is chosen from filePath alone.
     */
    public FileReaderThread(Controllable control, Handler handler, String filePath, String encoding) {
        this(control, handler, filePath, encoding, null);
    }

    public FileReaderThread(Controllable control, Handler handler, String filePath, String encoding, String classifiedFileName) {
        this.control = control;
        this.handler = handler;
        this.filePath = filePath;
        this.encoding = encoding;
        this.classifiedFileName = classifiedFileName;
    }

    /**
     * Asks TXTKit for the file's charset and returns its name. Any exception is logged and UTF-8
     * is returned instead, so callers always get a charset name.
     */
    private static String detectTextEncoding(String filePath) {
        try {
            return TXTKit.detectCharsetSafely(new File(filePath)).name();
        } catch (final Exception e) {
            ErrorLogger.log(e);
            return StandardCharsets.UTF_8.name();
        }
    }

    /**
     * Disposes only when the reader agrees through requestDispose; a false answer leaves the
     * reader undisposed here. run uses this for readers whose finishReading returned false.
     */
    private static void disposeReader(IReader reader) {
        if (reader != null && reader.requestDispose()) {
            disposeReaderOwnedByWorker(reader);
        }
    }

    /**
     * Disposes without asking the reader and logs any Throwable, so a failing dispose cannot stop
     * run's finally block from sending the final handler message.
     */
    private static void disposeReaderOwnedByWorker(IReader reader) {
        if (reader != null) {
            try {
                reader.dispose();
            } catch (Throwable throwable) {
                ErrorLogger.logError(throwable);
            }
        }
    }

    public static boolean hasOle2OfficeSignature(final InputStream in) throws IOException {
        return CfbHeaderInput.hasOle2Signature(in);
    }

    /**
     * Reads up to four bytes and compares them with the ZIP local file header signature that OOXML
     * packages start with; a file shorter than four bytes yields false. Reading advances the
     * stream, so callers pass a freshly opened one.
     */
    public static boolean hasZipOfficeSignature(final InputStream in) throws IOException {
        byte[] zipHeader = new byte[4];
        int zipBytesRead = CfbHeaderInput.readFully(in, zipHeader);
        return zipBytesRead == 4 && zipHeader[0] == 0x50 && zipHeader[1] == 0x4B && zipHeader[2] == 0x03 && zipHeader[3] == 0x04;
    }

    /**
     * Matches legacy and OOXML spreadsheet suffixes including the leading dot, unlike the dotless
     * endsWith checks in run.
     */
    private static boolean isExcelSourceName(String lowerName) {
        return lowerName.endsWith(".xls")
                || lowerName.endsWith(".xlt")
                || lowerName.endsWith(".xlsx")
                || lowerName.endsWith(".xlsm")
                || lowerName.endsWith(".xltx")
                || lowerName.endsWith(".xltm");
    }

    /**
     * Heuristic text check on at most the first 8192 bytes: a UTF-16 or UTF-8 byte order mark
     * accepts at once; otherwise the sample must contain no NUL and few control bytes.
     */
    private static boolean isLikelyPlainTextFile(String filePath) throws IOException {
        try (InputStream input = new BufferedInputStream(new FileInputStream(filePath))) {
            byte[] sample = new byte[8192];
            int bytesRead = CfbHeaderInput.readFully(input, sample);
            // An empty file is not treated as text.
            if (bytesRead == 0) {
                return false;
            }
            // UTF-16 byte order marks
            if (bytesRead >= 2) {
                int first = sample[0] & 0xFF;
                int second = sample[1] & 0xFF;
                if ((first == 0xFF && second == 0xFE) || (first == 0xFE && second == 0xFF)) {
                    return true;
                }
            }
            // UTF-8 byte order mark
            if (bytesRead >= 3
                    && (sample[0] & 0xFF) == 0xEF
                    && (sample[1] & 0xFF) == 0xBB
                    && (sample[2] & 0xFF) == 0xBF) {
                return true;
            }
            // No NUL bytes and at most 1% other control characters
            int controlCount = 0;
            for (int index = 0; index < bytesRead; index++) {
                int value = sample[index] & 0xFF;
                // A single NUL anywhere in the sample rejects it; UTF-16 text only passes through
                // the byte order mark checks above.
                if (value == 0) {
                    return false;
                }
                // Tab, line feed, carriage return and form feed are allowed and not counted.
                if (value < 0x20 && value != '\t' && value != '\n' && value != '\r' && value != 0x0C) {
                    controlCount++;
                }
            }
            // Example: with a full 8192-byte sample, 81 control bytes give 8100 <= 8192 and pass,
            // while 82 give 8200 and fail.
            return controlCount * 100 <= bytesRead;
        }
    }

    /**
     * Opens its own stream on each call, so every signature check starts at byte zero even when
     * run checks the same file for OLE2 and then ZIP.
     */
    private static boolean isOle2OfficeFile(String filePath) throws IOException {
        try (InputStream input = new BufferedInputStream(new FileInputStream(filePath))) {
            return hasOle2OfficeSignature(input);
        }
    }

    /**
     * True only for a non-null control whose main frame is a speculative read-only preview; such
     * previews suppress some logging in run.
     */
    private static boolean isSpeculativePreview(Controllable control) {
        return control != null
                && control.getMainFrame() instanceof DocumentErrorRecovery.SpeculativeReadOnlyPreview;
    }

    private static boolean isZipOfficeFile(String filePath) throws IOException {
        try (InputStream input = new BufferedInputStream(new FileInputStream(filePath))) {
            return hasZipOfficeSignature(input);
        }
    }

    /**
     * Tries the HTML-as-XLS reader first, then opens the file with POI's WorkbookFactory only to
     * learn its version: an Excel 2007 workbook gets XLSXReader, any other version XLSReader. The
     * workbook and stream are closed before the chosen reader receives the path. Every failure is
     * logged and yields null, and a failing XLSReader on the HTML path falls through to the POI
     * attempt.
     */
    private static IReader safeFallbackReader(final Controllable control, final String filePath) {
        if (FileReaderHtmlXlsUtils.isHtmlXlsFile(filePath)) {
            try {
                return new XLSReader(control, filePath);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
        try (FileInputStream inputStream = new FileInputStream(filePath);
             Workbook workBook = WorkbookFactory.create(inputStream)) {
            if (workBook.getSpreadsheetVersion().equals(SpreadsheetVersion.EXCEL2007)) {
                return new XLSXReader(control, filePath);
            }
            return new XLSReader(control, filePath);
        } catch (NotOLE2FileException e) {
            ErrorLogger.logError(e);
            return null;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    @Override
    public void run() {
        // Stays null if classification throws before a reader is built, so the finally block then
        // skips finishing and disposal.
        IReader reader = null;
        Message msg = new Message();
        msg.what = 2;
        // Called directly, not posted, so the start notification runs on this thread before any
        // file access.
        handler.handleMessage(msg);
        Message resultMessage = new Message();
        // Kept only if a throwable outside the caught types escapes; success sets 0 and caught
        // failures set 1.
        resultMessage.what = 3;
        // Failures while resolving the classified name are reported but not logged.
        boolean classificationFailed = false;
        // After a successful read only DOC/DOCX readers are disposed here when not finished.
        boolean disposeUnfinished = true;
        try {
            String classifiedFile = classifiedFileName;
            if (classifiedFile == null) {
                classifiedFile = filePath;
            }
            // Without a caller-supplied name, classify from the normalized path when the name has no extension.
            if (classifiedFileName == null) {
                String declaredExtension = FileExtensions.getExtension(classifiedFile);
                if (declaredExtension.isEmpty()) {
                    // Raised just while normalize runs and lowered once it returns, so only an
                    // exception from normalize counts here.
                    classificationFailed = true;
                    classifiedFile = PathNormalizer.normalize(filePath);
                    classificationFailed = false;
                }
            }
            // The classified name only selects the reader; bytes are always read from filePath.
            String ext = FileExtensions.getExtension(classifiedFile);
            // Taken from the name before sniffing, so a sniffed replacement does not change it;
            // the docx check and the XLSXReader calls below also use this original extension.
            boolean legacyWordCandidate = "doc".equalsIgnoreCase(ext) || "dot".equalsIgnoreCase(ext);
            if (FormatSniffer.isOfficeExtension(classifiedFile)) {
                classificationFailed = true;
                IMainFrame frame = null;
                // The frame is fetched only for formats DocumentZipDirectoryReadException
                // supports; otherwise frame stays null and the plain resolveFormat path is taken.
                if (DocumentZipDirectoryReadException.supportsFormat(ext) && control != null) {
                    frame = control.getMainFrame();
                }
                String sniffedExt;
                // Only a full view that is neither a thumbnail nor a speculative preview uses the
                // option-aware resolver.
                if (frame != null && !frame.isThumbnail()
                        && !(frame instanceof DocumentErrorRecovery.SpeculativeReadOnlyPreview)) {
                    sniffedExt = FormatSniffer.resolveFormatWithOptions(
                            filePath,
                            classifiedFile,
                            DocumentZipDirectoryReadException.supportsFileName(classifiedFile));
                } else {
                    sniffedExt = FormatSniffer.resolveFormat(filePath, classifiedFile);
                }
                classificationFailed = false;
                // The sniffed result replaces the name only when usable; otherwise the declared
                // name keeps deciding the reader.
                if (FileExtensions.isUsableName(sniffedExt)) {
                    classifiedFile = sniffedExt;
                }
            }
            // Generate a reader accordingly
            String lowerCaseFileName = classifiedFile.toLowerCase(Locale.ROOT);
            // Only dotted Excel suffixes reach the SpreadsheetMLReader check, and only a verified
            // workbook takes that reader; otherwise the dotless suffix chain below decides.
            boolean strictSpreadsheetSniff = isExcelSourceName(lowerCaseFileName);
            if (strictSpreadsheetSniff && SpreadsheetMLReader.hasVerifiedWorkbook(
                    new File(filePath), control)) {
                reader = new SpreadsheetMLReader(control, filePath);
            } else if (lowerCaseFileName.endsWith("doc") || lowerCaseFileName.endsWith("dot")) {
                if (isZipOfficeFile(filePath)) {
                    // ZIP content under a .doc name is read as DOCX.
                    reader = new DOCXReader(control, filePath);
                } else {
                    IMainFrame frame = control == null ? null : control.getMainFrame();
                    boolean speculativePreview = frame instanceof DocumentErrorRecovery.SpeculativeReadOnlyPreview;
                    // True only for a declared doc or dot extension opened in a full view; a null
                    // frame counts as a full view, while thumbnails and speculative previews do
                    // not.
                    boolean wordCandidate = legacyWordCandidate
                            && !speculativePreview
                            && (frame == null || !frame.isThumbnail());
                    reader = new DOCReader(control, filePath, wordCandidate);
                }
            } else if (lowerCaseFileName.endsWith("docx") || lowerCaseFileName.endsWith("docm")
                    || lowerCaseFileName.endsWith("dotx") || lowerCaseFileName.endsWith("dotm")) {
                // OLE2 bytes under a DOCX-family name go to DOCReader; only a declared docx
                // extension in a full view gets the forDocxOleFallback variant.
                if (isOle2OfficeFile(filePath)) {
                    IMainFrame frame = control == null ? null : control.getMainFrame();
                    if ("docx".equalsIgnoreCase(ext)
                            && (frame == null || !frame.isThumbnail())
                            && !(frame instanceof DocumentErrorRecovery.SpeculativeReadOnlyPreview)) {
                        reader = DOCReader.forDocxOleFallback(control, filePath);
                    } else {
                        reader = new DOCReader(control, filePath);
                    }
                } else if (isZipOfficeFile(filePath)) {
                    reader = new DOCXReader(control, filePath);
                } else if (isLikelyPlainTextFile(filePath)) {
                    // Local copy so that detection does not overwrite the field.
                    String encoding = this.encoding;
                    if (StringUtils2.isBlank(encoding)) {
                        encoding = detectTextEncoding(filePath);
                    }
                    reader = new TXTReader(control, filePath, encoding);
                } else {
                    reader = new DOCXReader(control, filePath);
                }
            } else if (lowerCaseFileName.endsWith("txt") || lowerCaseFileName.endsWith("text")
                    || lowerCaseFileName.endsWith("log")) {
                String encoding = this.encoding;
                if (StringUtils2.isBlank(encoding)) {
                    encoding = detectTextEncoding(filePath);
                }
                reader = new TXTReader(control, filePath, encoding);
            } else if (lowerCaseFileName.endsWith("xls") || lowerCaseFileName.endsWith("xlt")) {
                // The byte signature overrides the name: ZIP content under an xls or xlt name is
                // read by XLSXReader with the original extension.
                if (isZipOfficeFile(filePath)) {
                    reader = new XLSXReader(control, filePath, ext);
                } else {
                    reader = new XLSReader(control, filePath);
                }
            } else if (lowerCaseFileName.endsWith("xlsx") || lowerCaseFileName.endsWith("xltx")
                    || lowerCaseFileName.endsWith("xltm") || lowerCaseFileName.endsWith("xlsm")) {
                if (isOle2OfficeFile(filePath)) {
                    // The flag is true only for names ending in xlsx, not for xltx, xltm or xlsm.
                    reader = new XLSReader(control, filePath, lowerCaseFileName.endsWith("xlsx"));
                } else {
                    reader = new XLSXReader(control, filePath, ext);
                }
            } else if (lowerCaseFileName.endsWith("ppt") || lowerCaseFileName.endsWith("pot")
                    || lowerCaseFileName.endsWith("pps")) {
                // As with spreadsheets, ZIP bytes under a legacy presentation name switch to
                // PPTXReader, and OLE2 bytes under an OOXML name switch to PPTReader below.
                if (isZipOfficeFile(filePath)) {
                    reader = new PPTXReader(control, filePath);
                } else {
                    reader = new PPTReader(control, filePath);
                }
            } else if (lowerCaseFileName.endsWith("pptx") || lowerCaseFileName.endsWith("pptm")
                    || lowerCaseFileName.endsWith("potx") || lowerCaseFileName.endsWith("potm")
                    || lowerCaseFileName.endsWith("ppsx") || lowerCaseFileName.endsWith("ppsm")) {
                if (isOle2OfficeFile(filePath)) {
                    reader = new PPTReader(control, filePath);
                } else {
                    reader = new PPTXReader(control, filePath);
                }
            } else {
                // Names matching no branch are read as text with the caller's encoding as given,
                // without detection.
                reader = new TXTReader(control, filePath, encoding);
            }

            // Runs before the reader is handed to the handler, so the what=4 message carries a
            // prepared reader.
            reader.beginReading();

            msg = new Message();
            msg.obj = reader;
            msg.what = 4;
            handler.handleMessage(msg);

            // Checked after the handler has seen the reader, so an abort set by then stops before
            // getModel; the AbortReaderError then goes through the catch block like any other
            // failure.
            if (reader.isAborted()) {
                throw new AbortReaderError("aborted before document parsing");
            }
            // Invoke the concrete reader to obtain model state.
            Object obj = reader.getModel();

            // Update the word count shown on the UI.
            if (reader instanceof DOCReader) {
                try {
                    final DOCReader docReader = (DOCReader) reader;
                    docReader.updateWordCountOnUI();
                } catch (Exception e) {
                    // Speculative previews don't report word-count failures.
                    if (!isSpeculativePreview(control)) {
                        ErrorLogger.log(e);
                    }
                }
            } else if (reader instanceof DOCXReader) {
                // Unlike the DOC branch, DOCX word-count failures are logged even in speculative
                // previews.
                try {
                    final DOCXReader docxReader = (DOCXReader) reader;
                    docxReader.updateWordCountOnUI();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            // Reached only after getModel and the word-count update return; an exception before
            // this keeps it true, so every unfinished reader stays eligible for disposal after a
            // failure.
            disposeUnfinished = reader instanceof DOCReader || reader instanceof DOCXReader;

            resultMessage.obj = obj;
            resultMessage.what = 0;
        } catch (OutOfMemoryError | Exception | AbortReaderError e) {
            // All diagnostic views are built up front; the comparisons with NONE below decide
            // which one applies.
            DocumentCfbChainDiagnostics cfbDiagnostics = DocumentCfbChainDiagnostics.from(e, true);
            DocumentWordProgressDiagnostics wordProgressDiagnostics = DocumentWordProgressDiagnostics.from(e, true);
            DocumentSheetProgressDiagnostics sheetProgressDiagnostics = DocumentSheetProgressDiagnostics.from(e, true);
            DocumentXmlDiagnostics xmlDiagnostics = DocumentXmlDiagnostics.from(e);
            DocumentZipDiagnostics zipDiagnostics = DocumentZipDiagnostics.from(e);
            DocumentPackageDiagnostics packageDiagnostics = DocumentPackageDiagnostics.from(e);
            DocumentReadBoundaryDiagnostics readBoundaryDiagnostics = DocumentReadBoundaryDiagnostics.from(e);

            // Speculative previews and classification failures skip both suffixing and logging,
            // yet still receive the throwable in the result message. Otherwise at most one branch
            // runs, in the order shown, and SpreadsheetMLReader failures always take the XML and
            // limit suffixes.
            if (!isSpeculativePreview(control) && !classificationFailed) {
                if (reader instanceof SpreadsheetMLReader) {
                    xmlDiagnostics.suffix();
                    DocumentLimitDiagnostics.from(e).suffix();
                } else if (cfbDiagnostics != DocumentCfbChainDiagnostics.NONE) {
                    cfbDiagnostics.suffix();
                } else if (wordProgressDiagnostics != DocumentWordProgressDiagnostics.NONE) {
                    wordProgressDiagnostics.suffix();
                } else if (sheetProgressDiagnostics != DocumentSheetProgressDiagnostics.NONE) {
                    sheetProgressDiagnostics.suffix();
                } else if (xmlDiagnostics != DocumentXmlDiagnostics.NONE) {
                    xmlDiagnostics.suffix();
                    packageDiagnostics.suffix();
                } else if (zipDiagnostics != DocumentZipDiagnostics.NONE) {
                    zipDiagnostics.suffix();
                } else if (packageDiagnostics != DocumentPackageDiagnostics.NONE) {
                    packageDiagnostics.suffix();
                } else if (readBoundaryDiagnostics != DocumentReadBoundaryDiagnostics.NONE) {
                    readBoundaryDiagnostics.suffix();
                } else if (!(e instanceof XlsSplitRowBlockException)
                        && (!(reader instanceof DOCReader) || !(e instanceof UncheckedIOException))
                        && !SAXReader.isExpectedPolicyStop(e)) {
                    // Log the first diagnostic form that replaces the original throwable.
                    Throwable loggable = DocumentCfbChainDiagnostics.safeForLogging(e, true);
                    loggable = loggable == e ? DocumentCfbDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentWordProgressDiagnostics.safeForLogging(e, true) : loggable;
                    loggable = loggable == e ? DocumentWordTableDiagnostics.safeForLogging(e, true) : loggable;
                    loggable = loggable == e ? DocumentNumericValueDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentFeatureRangeDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentWorksheetCoordinateDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentLegacyWorkbookDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentStructureDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentSheetProgressDiagnostics.safeForLogging(e, true) : loggable;
                    loggable = loggable == e ? DocumentZipDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentPackageDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentReadBoundaryDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentBinaryDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentLimitDiagnostics.safeForLogging(e) : loggable;
                    loggable = loggable == e ? DocumentChartDiagnostics.safeForLogging(e, true) : loggable;
                    loggable = loggable == e ? DocumentOoxmlChartDiagnostics.safeForLogging(e, true) : loggable;
                    loggable = loggable == e ? DocumentEmbeddedChartDiagnostics.safeForLogging(e) : loggable;
                    // If no helper returned a different object, e itself is logged.
                    ErrorLogger.log(loggable);
                }
            }
            resultMessage.what = 1;
            // The result carries the original throwable, not the form chosen for logging.
            resultMessage.obj = e;
        } finally {
            if (reader != null) {
                // A reader whose finishReading returns true is disposed directly; otherwise
                // disposal goes through requestDispose only while disposeUnfinished is true.
                if (reader.finishReading()) {
                    disposeReaderOwnedByWorker(reader);
                } else if (disposeUnfinished) {
                    disposeReader(reader);
                }
            }
            // Sent after the reader has been finished and possibly disposed.
            handler.handleMessage(resultMessage);

            // References are dropped only after the final message, so the handler can still use
            // them while it runs.
            control = null;
            handler = null;
            encoding = null;
            filePath = null;
        }
    }

}
