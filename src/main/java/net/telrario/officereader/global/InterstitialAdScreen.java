/*
 * Turns the Activity on screen into a short label string, such as "pdf_viewer" or "word_editor",
 * so there is one stable name per screen type. The single method from runs a fixed chain of
 * instanceof checks and returns on the first match, so the order of the checks decides the label.
 * Home and folder screens come first. Specific viewers follow, with a catch-all for any
 * BaseViewerActivity, then specific editors, with a catch-all for any BaseEditorActivity, and
 * finally "other". The class keeps no state, and INSTANCE is the shared object through which from
 * is called.
 */
package net.telrario.officereader.global;

import android.app.Activity;

import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewCloudOfficeActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.edit.BaseEditorActivity;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditExcelActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditPowerPointActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditWordActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

public final class InterstitialAdScreen {
    /**
     * Shared instance; the class has no fields, so every caller gets the same answers from it.
     */
    public static final InterstitialAdScreen INSTANCE = new InterstitialAdScreen();

    /**
     * Returns the first label whose check matches. A null activity fails every instanceof test, so
     * it falls through to "other" instead of throwing.
     */
    public final String from(final Activity activity) {
        if (activity instanceof MainActivity) return "home";
        if (activity instanceof FolderActivity) return "folder";

        // Office viewers supply their own label through getInterstitialScreenLabel, and this
        // branch returns whatever that method gives without checking it against the fixed labels
        // below.
        if (activity instanceof ViewOfficeActivity) {
            return ((ViewOfficeActivity) activity).getInterstitialScreenLabel();
        }

        // The checks below are tested in turn; if a class extends more than one of the listed
        // viewer types, the earlier check decides its label.
        if (activity instanceof ViewPdfActivity) return "pdf_viewer";
        if (activity instanceof ViewHwpActivity) return "hwp_viewer";
        if (activity instanceof ViewTextActivity) return "text_viewer";
        if (activity instanceof ViewCodeActivity) return "code_viewer";
        if (activity instanceof ViewMarkDownActivity) return "markdown_viewer";
        if (activity instanceof ViewRtfActivity) return "rtf_viewer";
        if (activity instanceof ViewCsvActivity) return "csv_viewer";
        if (activity instanceof ViewOdsActivity) return "ods_viewer";
        if (activity instanceof ViewOdfActivity) return "odf_viewer";
        if (activity instanceof ViewHtmlActivity) return "html_viewer";
        if (activity instanceof ViewMhtmlActivity) return "mhtml_viewer";
        if (activity instanceof ViewCloudOfficeActivity) return "cloud_office_viewer";
        if (activity instanceof ViewCloudFilesActivity) return "cloud_files_viewer";
        if (activity instanceof ViewXdwActivity) return "xdw_viewer";
        if (activity instanceof ViewEpubActivity) return "epub_viewer";
        if (activity instanceof ViewMobiActivity) return "mobi_viewer";
        if (activity instanceof ViewComicActivity) return "comic_viewer";
        if (activity instanceof ViewDjvuActivity) return "djvu_viewer";
        // EML and MSG mail screens share the one label "email_viewer", so the label cannot tell
        // them apart.
        if ((activity instanceof ViewEmailEmlActivity) || (activity instanceof ViewEmailMsgActivity))
            return "email_viewer";
        if (activity instanceof ViewFb2Activity) return "fb2_viewer";
        if (activity instanceof ViewIpynbActivity) return "ipynb_viewer";
        if (activity instanceof ViewJtdActivity) return "jtd_viewer";
        if (activity instanceof ViewMathmlActivity) return "mathml_viewer";
        if (activity instanceof ViewPgnActivity) return "pgn_viewer";
        if (activity instanceof ViewUdfActivity) return "udf_viewer";
        // Catch-all for viewer screens. It must stay after every specific viewer check, because
        // any of those activities that is also a BaseViewerActivity would otherwise be labelled
        // "other_viewer".
        if (activity instanceof BaseViewerActivity) return "other_viewer";

        if (activity instanceof EditWordActivity) return "word_editor";
        if (activity instanceof EditExcelActivity) return "excel_editor";
        if (activity instanceof EditPowerPointActivity) return "powerpoint_editor";
        // Checked after the Word, Excel and PowerPoint editors so that, should any of them also be
        // an EditOfficeActivity, it still gets its own label instead of "office_editor".
        if (activity instanceof EditOfficeActivity) return "office_editor";
        if (activity instanceof EditPdfActivity) return "pdf_editor";
        if (activity instanceof EditHwpActivity) return "hwp_editor";
        // The same editor class yields two labels depending on isPlainTextScreen, and its
        // "text_editor" result is shared with EditLargeTextActivity on the next line.
        if (activity instanceof EditCodeActivity) return ((EditCodeActivity) activity).isPlainTextScreen() ? "text_editor" : "code_editor";
        if (activity instanceof EditLargeTextActivity) return "text_editor";
        if (activity instanceof EditMdActivity) return "markdown_editor";
        if (activity instanceof EditRtfActivity) return "rtf_editor";
        if (activity instanceof EditHtmlActivity) return "html_editor";
        if (activity instanceof EditXsvActivity) return "csv_editor";
        if (activity instanceof EditIpynbActivity) return "ipynb_editor";
        // Catch-all for editor screens, placed after all specific editor checks for the same
        // reason as the viewer catch-all above.
        if (activity instanceof BaseEditorActivity) return "other_editor";

        // Reached for any other activity type and for null.
        return "other";
    }
}
