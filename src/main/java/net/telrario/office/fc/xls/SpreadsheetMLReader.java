/*
 * Converts the original file once through SpreadsheetMLImport into a temporary file, then lets the
 * inherited XLSXReader read that file instead. Conversion is lazy: getModel and searchContent both
 * call prepareConverted, which caches the result in converted and repoints filePath, so later
 * calls reuse the same copy until dispose deletes it. The primary-viewer flag given to the import
 * is true only for a non-thumbnail, non-speculative error-recovery frame showing an .xls-named
 * file whose diagnosed format is xls.
 */
package net.telrario.office.fc.xls;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.telrario.office.system.Controllable;
import net.telrario.office.system.DocumentErrorRecovery;
import net.telrario.office.system.IMainFrame;


public final class SpreadsheetMLReader extends XLSXReader {

    private final File original;
    /**
     * Null until the first conversion and again after dispose.
     */
    private File converted;

    public SpreadsheetMLReader(Controllable control, String filePath) {
        super(control, filePath);
        original = new File(filePath);
    }

    public static boolean hasVerifiedWorkbook(File file, Controllable control) throws IOException {
        return SpreadsheetMLImport.hasVerifiedWorkbook(file, isPrimaryXlsViewer(control, file));
    }

    private static boolean isPrimaryXlsViewer(Controllable control, File original) {
        IMainFrame frame = control == null ? null : control.getMainFrame();
        return frame instanceof DocumentErrorRecovery documentRecovery
                && !frame.isThumbnail()
                && !(frame instanceof DocumentErrorRecovery.SpeculativeReadOnlyPreview)
                && original.getName().toLowerCase(Locale.ROOT).endsWith(".xls")
                && "xls".equalsIgnoreCase(documentRecovery.getDocumentFormatForDiagnostics());
    }

    /**
     * Converts only when no copy exists yet, so the primaryViewer flag of later calls has no
     * effect. The cache directory comes from the activity first, then from the main frame, and may
     * stay null.
     */
    private void prepareConverted(boolean primaryViewer) throws Exception {
        if (converted == null) {
            File cacheDir = null;
            if (control != null && control.getActivity() != null) {
                cacheDir = control.getActivity().getCacheDir();
            }
            if (cacheDir == null && control != null && control.getMainFrame() != null) {
                cacheDir = control.getMainFrame().getTemporaryDirectory();
            }
            converted = SpreadsheetMLImport.convert(original, cacheDir, this::isAborted, primaryViewer);
            // Repointing filePath is what makes super.getModel read the converted copy.
            filePath = converted.getAbsolutePath();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (converted != null) {
            // The result of delete is not checked.
            converted.delete();
            converted = null;
        }
    }

    @Override
    public Object getModel() throws Exception {
        prepareConverted(isPrimaryXlsViewer(control, original));
        return super.getModel();
    }

    @Override
    public boolean searchContent(File file, String findText) throws Exception {
        // Conversion here always passes false for primaryViewer, and the search runs on the
        // converted copy, not on the file argument.
        prepareConverted(false);
        return super.searchContent(converted, findText);
    }

    public static boolean hasVerifiedWorkbook(File file) throws IOException {
        return SpreadsheetMLImport.hasVerifiedWorkbook(file, false);
    }
}
