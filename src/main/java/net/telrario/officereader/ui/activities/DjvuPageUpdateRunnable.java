/*
 * Applies a page count and current page reported through a ViewDjvuActivity.JSBridge to that
 * bridge's activity, as a Runnable so it can be posted. Updates belonging to a load whose token is
 * no longer current are dropped.
 */
package net.telrario.officereader.ui.activities;

public final class DjvuPageUpdateRunnable implements Runnable {
    public final ViewDjvuActivity.JSBridge bridge;
    public final int pageCount;
    public final int currentPage;

    public DjvuPageUpdateRunnable(ViewDjvuActivity.JSBridge bridge, int pageCount, int currentPage) {
        this.bridge = bridge;
        this.pageCount = pageCount;
        this.currentPage = currentPage;
    }

    @Override
    public void run() {
        ViewDjvuActivity activity = bridge.activity;
        if (!activity.isCurrentLoad(bridge.token)) {
            return;
        }

        int nextPageCount = pageCount;
        int nextCurrentPage = currentPage;
        // Rejects values out of range, e.g. page 0, or page 5 of 4, so the activity keeps its
        // previous numbers.
        if (nextPageCount < 1 || nextCurrentPage < 1 || nextCurrentPage > nextPageCount) {
            return;
        }
        activity.currentPage = nextCurrentPage;
        activity.pageCount = nextPageCount;
        activity.updatePageNumberMenu();
        // The selection controller gets the page count only once the viewer reports ready.
        if (activity.viewerReady) {
            activity.selectionController.ready(nextPageCount);
        }
    }
}
