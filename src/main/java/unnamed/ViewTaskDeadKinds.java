package unnamed;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.button.MaterialButton;
import java.lang.ref.Reference;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import net.telrario.officereader.R;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.ui.activities.ActivityEventListener;
import net.telrario.officereader.ui.activities.RestorePositionCallback;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.epub.EpubContentMetricsObserver;
import net.telrario.officereader.ui.tablet.TabletHwpPreviewRenderer;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.utils.DocumentCompanionResources;

// ViewTask's kinds that name members the app classes no longer have (state target, older EditHtml rich mode, older EPUB metrics observer, tablet HWP, ODS menu; run bodies, one method per kind); no constructor reaches them, kept out of the build
final class ViewTaskDeadKinds
{
    Object target;
    int arg;

    final void kind0() {
                ((StateTarget) this.target).applyState(this.arg, 2);
                return;
    }

    final void kind2() {
                EditHtmlActivity editHtmlActivity = (EditHtmlActivity) this.target;
                int requestId = this.arg;
                String originalSavedExtra = EditHtmlActivity.EXTRA_ORIGINAL_SAVED;
                // A released activity or a newer rich request (a different richRequestId) makes
                // this task stale, so it returns and the newer request's callback stays in place.
                if (editHtmlActivity.released || editHtmlActivity.richRequestId != requestId) {
                    return;
                }
                // Clears the pending request id and its callback before leaving rich mode, then
                // shows a long toast (duration 1 is LENGTH_LONG) and redraws the editor so the UI
                // matches the reset state.
                editHtmlActivity.richRequestId = 0;
                editHtmlActivity.richRequestCallback = null;
                editHtmlActivity.richModeActive = false;
                Toast.makeText(editHtmlActivity, R.string.md_edit_rich_error, Toast.LENGTH_LONG).show();
                editHtmlActivity.refreshEditorUi();
                return;
    }

    final void kind3() {
                EpubContentMetricsObserver epubContentMetricsObserver = (EpubContentMetricsObserver) this.target;
                int generation = this.arg;
                // Cleared before the generation check, so a new measurement can be scheduled even
                // when this one turns out to be stale.
                epubContentMetricsObserver.measurePending.set(false);
                if (epubContentMetricsObserver.isCurrent(generation)) {
                    // The incremented callbackId becomes the request id of the visual-state
                    // callback posted below and is also handed to MetricsVisualStateCallback, so
                    // the reply can be matched to this request.
                    epubContentMetricsObserver.callbackId++;
                    // awaitingVisualState allows only one outstanding callback; while one is
                    // pending this run bumps callbackId but posts nothing, and the generation is
                    // checked again before posting.
                    if (!epubContentMetricsObserver.awaitingVisualState && epubContentMetricsObserver.isCurrent(generation)) {
                        epubContentMetricsObserver.awaitingVisualState = true;
                        epubContentMetricsObserver.webView.postVisualStateCallback(epubContentMetricsObserver.callbackId, new MetricsVisualStateCallback(epubContentMetricsObserver, generation, epubContentMetricsObserver.callbackId));
                        return;
                    }
                    return;
                }
                return;
    }

    final void kind8() {
                TabletHwpPreviewRenderer.StatusBridge statusBridge = (TabletHwpPreviewRenderer.StatusBridge) this.target;
                int readyValue = this.arg;
                TabletHwpPreviewRenderer tabletHwpPreviewRenderer = statusBridge.outer;
                Set set = TabletHwpPreviewRenderer.SUPPORTED_EXTENSIONS;
                // readyNotified makes onReady fire at most once, and a released renderer never
                // reports ready.
                if (tabletHwpPreviewRenderer.released || tabletHwpPreviewRenderer.readyNotified) {
                    return;
                }
                tabletHwpPreviewRenderer.readyNotified = true;
                // Cancels the pending timeout runnable so it cannot also fire after readiness,
                // then shows the content view (visibility 0 is VISIBLE) before passing arg to
                // onReady.
                tabletHwpPreviewRenderer.handler.removeCallbacks(tabletHwpPreviewRenderer.timeoutRunnable);
                View view = tabletHwpPreviewRenderer.contentView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                tabletHwpPreviewRenderer.callback.onReady(readyValue);
                return;
    }

    final void kind22() {
                ViewOdsActivity viewOdsActivity = (ViewOdsActivity) this.target;
                int odsItemId = this.arg;
                // Delegates removal of item arg to the activity's own removeMenuItem, with no
                // try/catch at this level.
                viewOdsActivity.removeMenuItem(odsItemId);
                return;
    }
}
