/*
 * Forwards the outcome of an HWP preview render to the preview controller, but only while the
 * controller still reports this session, path and result as its current load, so stale callbacks
 * are dropped. On success it hides the loading indicator and refreshes the page count and edit
 * button. On failure it releases the renderer and the result's HWP session, then either shows a
 * locked placeholder or hands the result back to renderResult.
 */
package net.telrario.officereader.ui.tablet;

import android.view.View;

import net.telrario.officereader.R;

/** Delivers an HWP preview render outcome to the controller while its load is still current. */
public final class TabletHwpCallback implements TabletHwpPreviewRenderer.Callback {

    public TabletHwpCallback(TabletDocumentPreviewController controller, long sessionId, String path,
            TabletPreviewLoader.Result result) {
        this.controller = controller;
        this.sessionId = sessionId;
        this.path = path;
        this.result = result;
    }

    @Override
    public final void onReady(int pageCount) {
        if (!controller.isCurrentLoad(sessionId, path, result)) {
            return;
        }
        controller.loadingView.setVisibility(View.GONE);
        controller.updatePageCount(pageCount);
        controller.updateEditButton();
    }

    @Override
    public final void onFailed(boolean locked) {
        if (!controller.isCurrentLoad(sessionId, path, result)) {
            return;
        }
        // The renderer and HWP session are released before the edit button is refreshed, so the
        // refresh sees no renderer left.
        if (controller.hwpRenderer != null) {
            controller.hwpRenderer.close();
        }
        controller.hwpRenderer = null;
        controller.hwpContainer.setVisibility(View.GONE);
        result.hwpSession.close();
        controller.updateEditButton();
        // A locked document gets the lock placeholder and returns early, so renderResult is never
        // reached for it.
        if (locked) {
            controller.loadingView.setVisibility(View.GONE);
            controller.pageCountView.setVisibility(View.GONE);
            controller.emptyView.setVisibility(View.VISIBLE);
            controller.placeholderIcon.setImageResource(R.drawable.ic_lock_24dp);
            controller.emptyMessageView.setText(R.string.tablet_preview_locked);
            return;
        }
        controller.renderResult(result, true);
    }

    public final TabletDocumentPreviewController controller;
    public final long sessionId;
    public final String path;
    public final TabletPreviewLoader.Result result;
}
