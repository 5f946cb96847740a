/*
 * Callbacks whose byte mode decides which BaseActivity subclass the activity is cast to. stop()
 * records a finished purchase, on AboutActivity for mode 0 and on MainActivity for any other mode;
 * start2() does nothing in any mode. onDocumentLoaded casts to ViewPdfActivity and completes setup
 * after a PDF loads: search state, page count, dismissing the password prompt, the zoom cap,
 * thumbnail creation and returning to the saved page.
 */
package net.telrario.officereader.ui.activities;

import android.os.Handler;
import android.os.Looper;

import com.shockwave.pdfium.util.SizeF;

import java.util.Locale;

import net.telrario.officereader.tasks.CreatePdfFileThumbnailTask;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.fragments.AboutFragment;

import unnamed.DelayedRunnable;
import unnamed.Lifecycle2;
import unnamed.StringUtils2;
import unnamed.TimeoutRunnable;
import unnamed.PdfFile;

public final class PurchaseCallback implements Lifecycle2 {
	public final BaseActivity activity;
	public final byte mode;

	public PurchaseCallback(BaseActivity activity, byte mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void start2() {
		switch (this.mode) {
			default: {
				break;
			}
		}
	}

	@Override
	public final void stop() {
		switch (this.mode) {
			default: {
				MainActivity mainActivity = (MainActivity)activity;
				// The generation counter is raised before the purchased flag is stored.
				mainActivity.purchaseStateGeneration = mainActivity.purchaseStateGeneration + 1;
				// String.valueOf(true).toUpperCase gives "TRUE", so the event name is
				// "APP_PURCHASE_TRUE".
				mainActivity.logEvent("APP_PURCHASE_" + String.valueOf(true).toUpperCase(Locale.ROOT));
				// The finally block refreshes the remove-ads UI even if setPurchased throws.
				try {
					mainActivity.optionService.setPurchased(true);
					return;
				} finally {
					mainActivity.updateRemoveAdsUi();
				}
			}
			case 0: {
				AboutActivity aboutActivity = (AboutActivity)activity;
				aboutActivity.optionService.setPurchased(true);
				AboutFragment aboutFragment = aboutActivity.aboutFragment;
				// The fragment is notified only when the activity holds a reference to it.
				if (aboutFragment != null) {
					aboutFragment.onPurchaseSuccess();
				}
				aboutActivity.logEvent("APP_PURCHASE_" + String.valueOf(true).toUpperCase(Locale.ROOT));
				return;
			}
		}
	}

	public final void onDocumentLoaded(int pageCount) {
		ViewPdfActivity pdfActivity = (ViewPdfActivity)activity;
		// No setup runs once the activity is finishing or destroyed.
		if (!pdfActivity.isFinishing() && !pdfActivity.isDestroyed()) {
			// A zero-page document disables search.
			boolean hasPages = pageCount > 0;
			pdfActivity.setSearchEnabled(hasPages);
			pdfActivity.updateEditMenuItem();
			pdfActivity.updateMargins();
			// A query typed before the load is run again if the search view is still shown.
			if (pdfActivity.searchEnabled && pdfActivity.viewBinding.appbar.searchview.searchShown
					&& StringUtils2.isNotEmpty(pdfActivity.searchQuery)) {
				pdfActivity.viewBinding.pdfView.search(pdfActivity.searchQuery);
			}
			pdfActivity.savedPageCount = pageCount;
			pdfActivity.scheduleIndicatorHide();
			// Posting to the root view runs refreshPagesSheet after the current main-thread
			// message.
			pdfActivity.viewBinding.getRoot().post(() -> pdfActivity.refreshPagesSheet(true));
			PasswordDialog passwordDialog = pdfActivity.passwordDialog;
			if (passwordDialog != null) {
				passwordDialog.dismiss();
				pdfActivity.passwordDialog = null;
			}
			PdfFile pdfFile = pdfActivity.viewBinding.pdfView.getPdfFile();
			if (pdfFile != null) {
				// Cap the zoom so that the largest page stays within a bounded pixel area.
				float maxArea = 0.0f;
				// Pages whose size comes back null are skipped.
				for (int pageIndex = 0; pageIndex < pdfFile.pageCount; pageIndex++) {
					SizeF size = pdfFile.getPageSize(pageIndex);
					if (size != null) {
						float area = size.getWidth() * size.getHeight();
						if (area > maxArea) {
							maxArea = area;
						}
					}
				}
				float maxZoom;
				// An area of 10,000,000 keeps 4.5. An area of 80,000,000 gives sqrt(0.25) = 0.5,
				// clamped to 2.0. The ratio is below 1 whenever the area exceeds the limit, so
				// this branch always yields 2.0.
				if (maxArea <= 20000000.0f) {
					maxZoom = 4.5f;
				} else {
					float ratio = (float)Math.sqrt(20000000.0f / maxArea);
					maxZoom = ratio;
					maxZoom = Math.max(2.0f, Math.min(maxZoom, 4.5f));
				}
				pdfActivity.viewBinding.pdfView.setMaxZoom(maxZoom);
			}
			pdfActivity.setPageNumberVisibility(pdfActivity.rememberService.isShowPageNumber(pdfActivity.filePath));
			pdfActivity.updateScrollHandleInsets();
			pdfActivity.showLoadingView(false);
			// A thumbnail is made only when there is no mobi print path, no encryption, no
			// password and the file is not locked.
			if (pdfActivity.mobiPrintPdfPath == null && !pdfActivity.encrypted
					&& StringUtils2.isEmpty(pdfActivity.password)
					&& !LockedFileHelper.isLockedFile(pdfActivity.mContext, pdfActivity.filePath)) {
				CreatePdfFileThumbnailTask thumbnailTask = pdfActivity.thumbnailTask;
				// Any earlier thumbnail task is cancelled before its reference is replaced.
				if (thumbnailTask != null) {
					thumbnailTask.cancel();
				}
				pdfActivity.thumbnailTask = new CreatePdfFileThumbnailTask(pdfActivity.mContext, pdfActivity.filePath);
				pdfActivity.thumbnailTask.start();
			}
			int pageNumber = pdfActivity.rememberService.getReadingDocPageNumber(pdfActivity.filePath);
			// A pending editor reload takes precedence over the saved page, which is restored only
			// when it is above 0.
			if (pdfActivity.editorReloadPending) {
				PdfFile reloadedFile = pdfActivity.viewBinding.pdfView.getPdfFile();
				pdfActivity.viewBinding.pdfView.post(new DelayedRunnable(
						this, reloadedFile, (byte) 24));
			} else if (pageNumber > 0) {
				new Handler(Looper.getMainLooper()).post(new TimeoutRunnable(
						this, pageNumber, (byte) 24));
			}
			pdfActivity.syncScrollHandle();
		}
	}
}
