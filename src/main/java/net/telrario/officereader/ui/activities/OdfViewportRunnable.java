/*
 * Runnable posted for an ODF page. When the activity's writerPageHorizontal still equals the
 * layout mode captured at creation, it records that mode in horizontalPagesEnabled and saves it
 * per file in the odf_viewport preferences. It then notifies the activity that the page at
 * pageIndex is visually ready, whether or not the modes matched.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;

public final class OdfViewportRunnable implements Runnable {

    public final ViewOdfActivity activity;
    public final boolean horizontalPages;
    public final int pageIndex;
    public final String documentPath;

    public OdfViewportRunnable(
            int pageIndex,
            String documentPath,
            ViewOdfActivity activity,
            boolean horizontalPages) {
        this.activity = activity;
        this.horizontalPages = horizontalPages;
        this.pageIndex = pageIndex;
        this.documentPath = documentPath;
    }

    @Override
    public void run() {
        if (activity.writerPageHorizontal == horizontalPages) {
            activity.horizontalPagesEnabled = horizontalPages;
            // apply writes asynchronously, so onPageVisualReady does not wait for the write to
            // reach disk.
            activity.getSharedPreferences("odf_viewport", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("horizontal-pages:" + activity.filePath, horizontalPages)
                    .apply();
        }
        activity.onPageVisualReady(pageIndex, documentPath);
    }
}
