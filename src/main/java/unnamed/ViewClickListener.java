/*
 * A single listener class serves every button. The kind fixed at construction picks the action in
 * onClick, and each action first reads the activity's PDF view from viewBinding. The binding must
 * therefore be set before any click arrives.
 */
package unnamed;

import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** Click handler of the PDF viewer's selection toolbar (kinds 0-4), footer buttons (5-7) and page view (8). */
public final class ViewClickListener implements View.OnClickListener {
    public final ViewPdfActivity activity;
    public final byte kind;

    public ViewClickListener(ViewPdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        PDFView pdfView = activity.viewBinding.pdfView;
        switch (kind) {
            case 0:
                // Selects all text on the page currently shown.
                pdfView.selectPageText(pdfView.getCurrentPage());
                break;
            case 1:
                activity.translateText(pdfView.getSelection());
                break;
            case 2:
                activity.readAloudController.toggle(pdfView.getSelection());
                break;
            case 3:
                activity.searchWeb(pdfView.getSelection());
                break;
            case 4:
                // Any reading aloud is stopped, when a controller exists, before the selection is
                // cleared.
                if (activity.readAloudController != null) activity.readAloudController.stop();
                pdfView.clearSelection();
                break;
            case 5:
                activity.showPagesSheet();
                break;
            case 6:
                activity.showMoreSheet();
                break;
            case 7:
                activity.showConvertDialog();
                break;
            default:
                // Kind 8 and any unlisted kind toggle the system UI. The value of systemUiVisible
                // read after the toggle is then recorded as the manual choice and applied to the
                // bars.
                if (activity.systemUiVisible) activity.hideSystemUI();
                else activity.showSystemUI();
                activity.recordReadingChromeManualVisibility(activity.systemUiVisible);
                activity.setBarsVisible(activity.systemUiVisible, true);
                break;
        }
    }
}
