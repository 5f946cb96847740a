/*
 * Commits the string result of an ODF viewer JavaScript toggle. Action 0 handles the presentation
 * slide direction, and any other action handles the writer page view. Both ignore results whose
 * load and path no longer match the activity. Only a "true" result updates the activity flag and
 * persists it in the "odf_viewport" SharedPreferences under a key that combines a prefix with the
 * file path, for example "page-choice:" followed by the path.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.ValueCallback;

import net.telrario.officereader.R;

import unnamed.OdfPageRunnable;
import unnamed.OdfValueCallback;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;

public final class OdfResultCallback implements ValueCallback {
    public final byte action;
    public final ViewOdfActivity activity;
    public final int page;
    public final String path;
    public final boolean enabled;

    public OdfResultCallback(ViewOdfActivity activity, int loadGeneration, String filePath, boolean enabled, byte action) {
        this.action = action;
        this.activity = activity;
        this.page = loadGeneration;
        this.path = filePath;
        this.enabled = enabled;
    }

    @Override
    public final void onReceiveValue(Object value) {
        byte b = action;
        boolean isOn = enabled;
        // The field named page actually holds the load generation given to the constructor. It is
        // compared, together with the path, against the activity's current load.
        int snapshotLoad = page;
        String snapshotPath = path;
        String result = (String) value;
        switch (b) {
            case 0:
                ViewOdfActivity activity = this.activity;
                if (activity.isCurrentLoad(snapshotLoad, snapshotPath)) {
                    // The direction-changing flag is cleared whatever the result, so a failed
                    // switch also ends the pending state.
                    activity.presentationDirectionChanging = false;
                    if ("true".equals(result)) {
                        activity.presentationHorizontal = isOn;
                        activity.pendingSlideAnchor = null;
                        SharedPreferences.Editor edit = activity.getSharedPreferences("odf_viewport", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("horizontal-slides:" + activity.filePath, isOn);
                        // Turning horizontal slides off also drops the stored slide anchor.
                        // Turning them on keeps the anchor and then asks the page for a fresh one,
                        // which OdfValueCallback handles with code 3.
                        if (!isOn) edit.remove("slide-anchor:" + activity.filePath);
                        edit.apply();
                        if (isOn) WebViewHelper.evaluateJavascript(activity.binding.webView,
                                "window.odpGetReadingAnchor?.()",
                                new OdfValueCallback(activity, page, path, (byte) 3));
                        // Slide state is queried and reporting restarted only after the preference
                        // edit, so both run with the new direction.
                        activity.querySlideState(snapshotLoad, snapshotPath);
                        activity.startSlideReporting();
                    }
                    // Display options and the page counter are refreshed for both success and
                    // failure.
                    activity.refreshReadingDisplayOptions();
                    activity.updatePageCounter();
                } break;
            default:
                ViewOdfActivity activity2 = this.activity;
                if (activity2.isCurrentLoad(snapshotLoad, snapshotPath)) {
                    if ("true".equals(result)) {
                        activity2.writerPageViewOn = isOn;
                        activity2.getSharedPreferences("odf_viewport", Context.MODE_PRIVATE).edit()
                                .putBoolean("page-choice:" + activity2.filePath, isOn).apply();
                        activity2.readingAnchor = null;
                        // Switching page view off also resets horizontal writer pages, the current
                        // page number and the page count to false and 0.
                        if (!isOn) {
                            activity2.writerPageHorizontal = false;
                            activity2.currentPageNumber = 0;
                            activity2.pageCount = 0;
                        }
                        // Reapplies the writer layout using the current horizontalPagesEnabled
                        // value, passing OdfPageRunnable with code 5 as the runnable to use
                        // afterwards.
                        activity2.setHorizontalWriterView(snapshotLoad, snapshotPath, activity2.horizontalPagesEnabled, true,
                                new OdfPageRunnable(activity2, snapshotLoad, snapshotPath, (byte) 5));
                    } else {
                        // On failure the page is still marked visually ready. The unsupported
                        // toast appears only when enabling was requested and the activity is ready
                        // for interaction.
                        activity2.onPageVisualReady(snapshotLoad, snapshotPath);
                        if (isOn && activity2.isReadyForInteraction()) {
                            ToastHelper.show(activity2, R.string.document_error_unsupported);
                        }
                    }
                } break;
        }
    }
}
