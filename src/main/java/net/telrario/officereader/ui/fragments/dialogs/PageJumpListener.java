/*
 * Page-selection callback that validates the chosen index against the source's page count, then
 * closes the dialog and asks the host to jump.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import java.util.function.IntConsumer;

import unnamed.ThemeUtils;
import unnamed.ViewZoomController;

/**
 * Jumps the host to the chosen comic page and closes the dialog.
 */
public final class PageJumpListener implements IntConsumer {

    public final ComicPagesDialogFragment fragment;

    public PageJumpListener(ComicPagesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(int page) {
        ComicPagesDialogFragment fragment = this.fragment;

        ComicPagesDialogFragment.Host host = fragment.host();
        if (host == null || !fragment.isDocumentCurrent()) return;
        if (fragment.switching || page < 0 || page >= fragment.pageSource.getPageCount()) return;

        // Set before dismissing, so repeated jumps and bookmark clicks are ignored while the
        // dialog closes.
        fragment.switching = true;
        if (fragment.rootView != null) {
            ViewZoomController zoomController = ThemeUtils.findController(fragment.rootView);
            if (zoomController != null) zoomController.setState(8);
        }
        // Dismissing before the jump keeps the dialog from acting on the host after its page has
        // changed.
        fragment.dismissNow();
        host.jumpToComicPage(page);
    }
}
