/*
 * One listener object serves several activities, chosen by kind. Purchase callbacks update the
 * About screen for PART_ABOUT and MainActivity for every other kind, and onPdfLoaded assumes a
 * ViewPdfActivity. Each cast relies on the caller pairing kind with the matching activity. After a
 * PDF opens, onPdfLoaded sets up search, limits zoom by page size, may start a thumbnail, and then
 * reopens the remembered page.
 */
package net.telrario.officereader.ui.activities;

import android.os.Handler;
import android.os.Looper;

import com.shockwave.pdfium.util.SizeF;

import java.util.Locale;

import net.telrario.officereader.tasks.CreatePdfFileThumbnailTask;
import net.telrario.officereader.ui.LockedFileHelper;

import unnamed.ViewTask;
import unnamed.PdfFile;
import unnamed.FileTypeChecks;
import unnamed.PurchaseListener;
import unnamed.DelayedRunnable;

public final class ActivityEventListener implements PurchaseListener {

    public final byte kind;
    public final BaseActivity activity;

    public ActivityEventListener(BaseActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onPurchased() {
        // Any kind but PART_ABOUT is treated as MainActivity; the generation is bumped before the
        // stored state changes.
        if (kind != PART_ABOUT) {
            ((MainActivity) activity).purchaseStateGeneration++;
            boolean status = true;
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.logEvent("APP_PURCHASE_" + String.valueOf(status).toUpperCase(Locale.ROOT));
            // The finally block refreshes the purchase UI even if storing the flag throws.
            try {
                mainActivity.optionService.setPurchased(status);
            } finally {
                ((MainActivity) activity).updateRemoveAdsUi();
            }
            return;
        }

        AboutActivity aboutactivity = (AboutActivity) this.activity;
        boolean status = true;
        aboutactivity.optionService.setPurchased(status);
        // The fragment is notified only if it exists.
        if (aboutactivity.aboutFragment != null) {
            aboutactivity.aboutFragment.onPurchaseSuccess();
        }
        aboutactivity.logEvent("APP_PURCHASE_" + String.valueOf(status).toUpperCase(Locale.ROOT));
    }

    @Override
    public void onDefault() {
    }

    public void onPdfLoaded(int pagesCount) {
        ViewPdfActivity activity = (ViewPdfActivity) this.activity;
        // The callback does nothing once the activity is finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Search is enabled only for a document with at least one page.
            activity.setSearchEnabled(pagesCount > 0);
            activity.updateEditMenuItem();
            activity.updateMargins();
            if (activity.searchEnabled && activity.viewBinding.appbar.searchview.searchShown
                    && FileTypeChecks.isNotEmpty(activity.searchQuery)) {
                activity.viewBinding.pdfView.search(activity.searchQuery);
            }
            activity.savedPageCount = pagesCount;
            activity.scheduleIndicatorHide();
            // An open pages sheet is refreshed for the new document once the load has settled.
            activity.viewBinding.getRoot().post(() -> activity.refreshPagesSheet(true));
            // A successful open makes the password prompt obsolete.
            if (activity.passwordDialog != null) {
                activity.passwordDialog.dismiss();
                activity.passwordDialog = null;
            }
            PdfFile pdfFile = activity.viewBinding.pdfView.getPdfFile();
            if (pdfFile != null) {
                // Finds the largest page area in pdf units. Null sizes are skipped, and zero pages
                // leave 0.
                float maxArea = 0f;
                for (int i = 0; i < pdfFile.pageCount; i++) {
                    SizeF sizeF = pdfFile.getPageSize(i);
                    if (sizeF != null) {
                        float area = sizeF.getWidth() * sizeF.getHeight();
                        if (area > maxArea) {
                            maxArea = area;
                        }
                    }
                }

                // Limit the zoom for large pages
                float targetMaxZoom = 4.5f;
                // Above the threshold the ratio is below 1, so the clamp yields 2.0. For example,
                // maxArea 8e7 gives sqrt(0.25) = 0.5, which is raised to 2.0.
                if (maxArea > 2.0E7f) {
                    float ratio = (float) Math.sqrt(2.0E7f / maxArea);
                    targetMaxZoom = Math.max(2.0f, Math.min(ratio, 4.5f));
                }
                activity.viewBinding.pdfView.setMaxZoom(targetMaxZoom);
            }
            activity.setPageNumberVisibility(activity.rememberService.isShowPageNumber(activity.filePath));
            activity.updateScrollHandleInsets();
            activity.showLoadingView(false);
            // A thumbnail is made only for a plain, unlocked file: no print path, not encrypted
            // and no password. Any earlier task is cancelled first so two never run.
            if (activity.mobiPrintPdfPath == null && !activity.encrypted && FileTypeChecks.isEmpty(activity.password)) {
                if (!LockedFileHelper.isLockedFile(activity.mContext, activity.filePath)) {
                    if (activity.thumbnailTask != null) {
                        activity.thumbnailTask.cancel();
                    }
                    activity.thumbnailTask = new CreatePdfFileThumbnailTask(activity.mContext, activity.filePath);
                    activity.thumbnailTask.start();
                }
            }
            int lastPageOpened = activity.rememberService.getReadingDocPageNumber(activity.filePath);
            // A pending editor reload takes precedence; otherwise a remembered page above 0 is
            // opened in a later main-thread post, after this method returns.
            if (activity.editorReloadPending) {
                PdfFile pdfFile2 = activity.viewBinding.pdfView.getPdfFile();
                activity.viewBinding.pdfView.post(new DelayedRunnable(this, pdfFile2,
                        (byte) 24));
            } else if (lastPageOpened > 0) {
                new Handler(Looper.getMainLooper()).post(new ViewTask(this, lastPageOpened,
                        (byte) 25));
            }
            activity.syncScrollHandle();
        }
    }

    private final static byte PART_ABOUT = 0;
}
