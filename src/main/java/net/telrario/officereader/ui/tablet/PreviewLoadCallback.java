/*
 * Applies the outcome of rendering a loaded preview to the controller's views once the renderer
 * reports back. Each callback first passes the generation, path and result captured at
 * construction to controller.isCurrentLoad, so a callback from an older load leaves the screen
 * alone.
 */
package net.telrario.officereader.ui.tablet;

import android.view.View;

import net.telrario.officereader.R;

public final class PreviewLoadCallback implements TabletMarkdownPreviewRenderer.Callback {
    public final TabletDocumentPreviewController controller;
    public final long generation;
    public final String path;
    public final TabletPreviewLoader.Result result;

    public PreviewLoadCallback(TabletDocumentPreviewController controller, long generation, String path,
            TabletPreviewLoader.Result result) {
        this.controller = controller;
        this.generation = generation;
        this.path = path;
        this.result = result;
    }

    @Override
    public void onReady() {
        // Shows the rendered container, restores the reading position and picks the hint from
        // result.truncated.
        if (!controller.isCurrentLoad(generation, path, result)) {
            return;
        }
        controller.loadingView.setVisibility(View.GONE);
        controller.textScroll.setVisibility(View.GONE);
        controller.markdownContainer.setVisibility(View.VISIBLE);
        controller.markdownRestorePending = true;
        controller.restoreReadingPosition();
        controller.showHint(result.truncated ? R.string.tablet_preview_content_truncated
                : R.string.tablet_preview_content_notice);
    }

    @Override
    public void onFailed() {
        // Falls back to the plain text view after closing the renderer and clearing it from the
        // controller.
        if (!controller.isCurrentLoad(generation, path, result)) {
            return;
        }
        if (controller.markdownRenderer != null) {
            controller.markdownRenderer.close();
        }
        controller.markdownRenderer = null;
        controller.markdownContainer.setVisibility(View.GONE);
        controller.loadingView.setVisibility(View.GONE);
        controller.textScroll.setVisibility(View.VISIBLE);
        controller.markdownRestorePending = true;
        controller.restoreReadingPosition();
    }
}
