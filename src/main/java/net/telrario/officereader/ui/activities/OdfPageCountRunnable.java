/*
 * Stores an ODF document's total and read page counts in the remember service. It does so only if
 * the viewer is alive and the load request that measured them is still current, so counts from a
 * superseded load are dropped. The int casts truncate toward zero, so 12.9 pages is stored as 12.
 */
package net.telrario.officereader.ui.activities;

import unnamed.OdfLoadRequest;

public final class OdfPageCountRunnable implements Runnable {
    public final OdfLoadRequest task;
    public final double totalPages;
    public final double readPages;

    public OdfPageCountRunnable(OdfLoadRequest task, double totalPages, double readPages) {
        this.task = task;
        this.totalPages = totalPages;
        this.readPages = readPages;
    }

    @Override
    public void run() {
        ViewOdfActivity activity = task.activity;
        if (activity.isViewerAlive() && activity.isCurrentRequest(task.requestId, task.filePath)) {
            activity.rememberService.setTotalDocPageCount(activity.filePath, (int) totalPages);
            activity.rememberService.addReadedPageNumbers(activity.filePath, (int) readPages);
        }
    }
}
