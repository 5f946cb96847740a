/*
 * Runs one of two deferred viewer callbacks, chosen by the mode byte fixed at construction:
 * mode 0 restarts a CSV conversion and mode 4 records visible HWP pages as read (the MSG, HTML
 * and MathML viewers finish their loads themselves). Target and payload are untyped and each
 * branch casts them to the classes it expects. Every branch first checks that the activity is
 * still live and that the result belongs to the current load, and otherwise returns without
 * effect.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LifecycleState;
import unnamed.FileTypeChecks;
import unnamed.LifecycleRegistryHolder;
import unnamed.FileDeleter;

public final class ViewerCallbackRunnable implements Runnable {

    /** Selects the branch in run: 0 CSV reload, 4 HWP read pages; other values do nothing. */
    public final byte mode;
    /**
     * Cast per mode: the CSV or HWP activity.
     */
    public final Object target;
    public final Object payload;

    public ViewerCallbackRunnable(Object target, Object payload, byte _mode) {
        mode = _mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                ViewCsvActivity activity = (ViewCsvActivity) target;
                View webView = (View) payload;
                // The binding check matters because the steps below reach views and restart work,
                // which must not happen after teardown.
                if ((activity.destroyed) || (activity.isFinishing()) || (activity.isDestroyed()) || (activity.binding == null)) {
                    return;
                } else {
                    // Detaches the payload view from its parent before dispose; a null payload or
                    // a parent that is not a ViewGroup skips this step.
                    if (webView != null) {
                        ViewParent webViewParent = webView.getParent();
                        if (webViewParent instanceof ViewGroup) {
                            ((ViewGroup) webViewParent).removeView(webView);
                        }
                    }
                    activity.dispose();
                    // Deletes the previously converted file only when a path is set. The path is
                    // then cleared so a later cleanup cannot delete it a second time.
                    if (FileTypeChecks.isNotEmpty(activity.excelFilePath)) {
                        File excelFile = new File(activity.excelFilePath);
                        FileDeleter.delete(excelFile);
                    }
                    activity.excelFilePath = null;
                    // Fallback and failure state are reset before the restart so the new
                    // conversion does not inherit the outcome of the last one.
                    activity.fallbackLoad = false;
                    activity.failureReason = null;
                    activity.startConversion(activity.csvEncoding);
                }
            }
            case 4 -> {
                final ViewHwpActivity activity;
                final JSONObject state;

                activity = (ViewHwpActivity) target;
                state = (JSONObject) payload;

                final int loadGeneration;
                final int totalPages;
                final JSONArray visiblePages;

                // A missing loadGeneration becomes -1 before it is checked against the current
                // load.
                loadGeneration = state.optInt("loadGeneration", -1);
                if (!activity.isCurrentLoadGeneration(loadGeneration)) {
                    return;
                }
                // Pages count only when the document is loaded, the viewer is ready, and the
                // lifecycle is at least RESUMED.
                if (!activity.documentReady || !activity.pageRendered) {
                    return;
                }
                if (((LifecycleRegistryHolder) activity.getLifecycle()).state.compareTo(LifecycleState.RESUMED) < 0) {
                    return;
                }
                totalPages = activity.pageCount;
                if (totalPages < 1) {
                    return;
                }
                // A page count that differs from the activity's means the report came from another
                // layout, so it is ignored.
                if (state.optInt("pageCount") != totalPages) {
                    return;
                }

                visiblePages = state.optJSONArray("visiblePages");
                // Accepts between one and eight visible pages; any other count is ignored.
                if (visiblePages == null || visiblePages.length() == 0 || visiblePages.length() > 8) {
                    return;
                }

                // The total is stored before any pages are marked. Entries outside 1 to total, or
                // non-numeric entries that optInt turns into 0, are skipped. With total 10 and
                // visible [3, 4, 11], only pages 3 and 4 are recorded.
                activity.rememberService.setTotalDocPageCount(activity.filePath, totalPages);
                for (int i = 0; i < visiblePages.length(); i++) {
                    int pageNumber;

                    pageNumber = visiblePages.optInt(i, 0);
                    if (pageNumber > 0 && pageNumber <= totalPages) {
                        activity.rememberService.addReadedPageNumbers(activity.filePath, pageNumber);
                    }
                }
            }
        }
    }

}
