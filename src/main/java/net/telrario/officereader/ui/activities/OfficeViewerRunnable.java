package net.telrario.officereader.ui.activities;

import net.telrario.office.system.IControl;

// Posted steps of the office viewer. Kind 0: go back to the page the editor was on. Kind 1: a
// reloaded content URI has been copied; open the copy. Kind 2: the engine exists; start reading
// the file.
public final class OfficeViewerRunnable implements Runnable {
    public final ViewOfficeActivity activity;
    public final byte kind;

    public OfficeViewerRunnable(ViewOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        ViewOfficeActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        switch (kind) {
            case 0: {
                if (a.editorRestorePage <= 0 || a.mainControl == null || !a.isDocumentReady()) return;
                IControl control = a.mainControl.getAppControl();
                if (control == null) return;
                int page = Math.min(a.editorRestorePage, Math.max(1, a.totalPages));
                a.editorRestorePage = 0;
                a.showPageAt(control, page, a.totalPages);
                break;
            }
            case 1:
                a.uriLoadPending = false;
                a.openDocument();
                break;
            default:
                // Word, text and slides read in the direction remembered for the file
                if (!unnamed.FileExtensions.hasExtensionIn(a.getEffectiveFilePath(), unnamed.FileExtensions.spreadsheetFormats)) a.verticalScrolling = a.rememberService.isVerticalOrientation(a.filePath);
                if (a.mainControl != null) a.mainControl.openFile(a.filePath, a.getEffectiveFilePath());
                break;
        }
    }
}
