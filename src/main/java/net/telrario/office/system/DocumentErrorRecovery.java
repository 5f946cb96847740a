/*
 * Defines what a document screen can offer when opening fails: opening the file elsewhere, viewing
 * an XLSX as text, or a legacy Word repair. Implementers must provide the open-elsewhere pair and
 * the format string used for diagnostics. The DOCX notices by default show a DocxDirectoryNotice
 * that is given the activity's finish method. The other defaults do nothing.
 */
package net.telrario.office.system;

import android.app.Activity;
import android.app.Dialog;

import net.telrario.officereader.ui.DocxDirectoryNotice;

public interface DocumentErrorRecovery {
    boolean canOpenDocumentElsewhere();
    void openDocumentElsewhere();

    default boolean canViewXlsxAsText() {
        return false;
    }

    default void viewXlsxAsText() {}

    default void prepareForXlsxWorksheetMemoryClose() {}

    /**
     * Passes the diagnostic format string and the activity's finish method to the notice.
     */
    default Dialog showUnreadableDocxDirectory(Activity activity) {
        return DocxDirectoryNotice.show(
                activity,
                getDocumentFormatForDiagnostics(),
                activity::finish);
    }

    default Dialog showUnreadableDocxRootRelationships(Activity activity) {
        return DocxDirectoryNotice.showUnreadableMainLocation(
                activity,
                activity::finish);
    }

    /**
     * Returns null by default, so no repair dialog is offered unless an implementation overrides
     * this.
     */
    default Dialog offerLegacyWordRepair(Throwable cause,
                                         int totalRecordCount,
                                         Runnable reopenOriginal) {
        return null;
    }

    /**
     * Empty nested interface with no members; it adds only a type.
     */
    interface LegacyEditorReadOnlyFallback {}

    interface SpeculativeReadOnlyPreview {}

    String getDocumentFormatForDiagnostics();
}
