/*
 * Runs one of three ViewOfficeActivity tasks chosen by the mode byte. Mode 0 restores the
 * remembered page once a Word or presentation view has a real layout. Mode 1 writes the current
 * paths into the intent and recreates the activity. Any other value prepares and opens the current
 * file: it sets the back-arrow icon by file type, restores the scrolling direction, hides the
 * convert button for text, records a pagination stamp and calls openFile.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import java.io.File;

import net.telrario.office.pg.control.Presentation;
import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;

import androidx.appcompat.app.ActionBar;
import unnamed.FileExtensions;
import unnamed.StringUtils2;
import unnamed.SnackbarUtils;
import unnamed.ErrorLogger;
import unnamed.ContentUriGrant;

public final class OfficeTaskRunnable implements Runnable {
    public final byte mode;
    public final ViewOfficeActivity activity;

    public OfficeTaskRunnable(ViewOfficeActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // restore the remembered page once the document has been laid out
                if (activity.pendingRestorePage <= 0 || activity.restoreSuppressed || !activity.isDocumentLoaded()
                        || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                View documentView = activity.documentView;
                int pageCount;
                if (documentView instanceof Word) {
                    Word word = (Word) documentView;
                    pageCount = word.getPageCount();
                    // Zero width, height or page count means no layout yet. A page beyond the
                    // current count waits while pagination is still running: pending 40 with 25
                    // pages returns early, but once pagination completes with 25 pages, page 25 is
                    // restored.
                    if (pageCount <= 0 || word.getWidth() <= 0 || word.getHeight() <= 0
                            || activity.pendingRestorePage > pageCount && !word.isReadingPaginationComplete()) {
                        return;
                    }
                    // onWordLayoutReady is reached only on the Word path, after all layout checks
                    // pass.
                    activity.onWordLayoutReady();
                } else {
                    // Any other view type cannot restore a page, so the request is dropped.
                    if (!(documentView instanceof Presentation)) {
                        activity.pendingRestorePage = 0;
                        return;
                    }
                    Presentation presentation = (Presentation) documentView;
                    pageCount = presentation.getSlideCount();
                    // The presentation waits until it has slides and getPrintMode returns
                    // non-null, keeping the request for a later run.
                    if (pageCount <= 0 || presentation.getPrintMode() == null) {
                        return;
                    }
                }

                // The page is clamped to the count (pending 12 with 8 slides gives 8), cleared so
                // it is not applied twice, and saved as the reading page.
                int page = Math.min(activity.pendingRestorePage, pageCount);
                activity.pendingRestorePage = 0;
                activity.rememberService.setReadingDocPageNumber(activity.filePath, page);
                activity.goToPage(activity.mainControl.getAppControl(), page, pageCount);
                return;
            case 1:
                // recreate() brings back this same intent, so writing the extras here makes the
                // new instance reopen the current file and db path; reloadUri is cleared as well.
                activity.getIntent().putExtra("filePath", activity.filePath);
                activity.getIntent().putExtra("dbFilePath", activity.dbFilePath);
                activity.reloadUri = null;
                activity.recreate();
                return;
            default:
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // The file type is judged from getCurrentFilePath, while the per-file settings and
                // the existence check use filePath.
                boolean isDocFile = FileExtensions.hasExtensionIn(activity.getCurrentFilePath(), FileExtensions.msWordFormats);
                boolean isSpreadsheetFile = FileExtensions.hasExtensionIn(activity.getCurrentFilePath(), FileExtensions.spreadsheetFormats);
                boolean isPresentationFile = FileExtensions.hasExtensionIn(activity.getCurrentFilePath(), FileExtensions.presentationFormats);
                boolean isTextFile = FileExtensions.hasExtensionIn(activity.getCurrentFilePath(), FileExtensions.textFormats);

                ActionBar actionBar = activity.getSupportActionBar();
                if (isDocFile) {
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_word_24dp);
                    }
                } else if (isSpreadsheetFile) {
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_excel_24dp);
                    }
                    // Spreadsheets have page numbers turned off for this file.
                    activity.rememberService.setShowPageNumber(activity.filePath, false);
                } else if (isPresentationFile) {
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_ppoint_24dp);
                    }
                } else {
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_24dp);
                    }
                }

                // Word, text and presentation files: restore the remembered scrolling direction
                if (isDocFile || isTextFile || isPresentationFile) {
                    // Spreadsheets and other types leave verticalScrolling unchanged.
                    if (activity.rememberService.isVerticalOrientation(activity.filePath)) {
                        activity.verticalScrolling = true;
                    } else {
                        activity.verticalScrolling = false;
                    }
                }

                // hide convert button for text file
                if (isTextFile) {
                    activity.binding.bottomButtons.convertButton.setVisibility(View.GONE);
                }

                try {
                    File file = new File(activity.filePath);
                    // A missing file shows an open error; outside the legacy recovery activity it
                    // is also passed to handleMissingFile.
                    if (!file.exists()) {
                        if (!(activity instanceof ViewLegacyWordRecoveryActivity)) {
                            ContentUriGrant.handleMissingFile(activity.mContext, activity.filePath);
                        }
                        SnackbarUtils.show(activity.binding.officeContent, activity.getActivity(), R.string.err_msg_open_failed);
                    } else {
                        // Non-Word files keep the stamp at -1 and 0. Word files take the size and
                        // modification time of the db file when dbFilePath is set, otherwise of
                        // filePath.
                        activity.paginationStamp = -1L;
                        activity.paginationStampEnd = 0L;
                        if (isDocFile) {
                            if (StringUtils2.isNotEmpty(activity.dbFilePath)) {
                                file = new File(activity.dbFilePath);
                            }
                            activity.paginationStamp = file.length();
                            activity.paginationStampEnd = file.lastModified();
                        }

                        // A non-empty openTarget takes precedence over the path pair.
                        if (!StringUtils2.isEmpty(activity.openTarget)) {
                            activity.mainControl.openFile(activity.openTarget);
                        } else {
                            activity.mainControl.openFile(activity.filePath, activity.getCurrentFilePath());
                        }
                        // The legacy recovery activity skips initMarked, as it skips missing-file
                        // handling.
                        if (!(activity instanceof ViewLegacyWordRecoveryActivity)) {
                            activity.initMarked();
                        }
                    }
                } catch (Exception e) {
                    // On failure, the recovery activity shows the open error, and other activities
                    // only log the exception.
                    if (activity instanceof ViewLegacyWordRecoveryActivity) {
                        SnackbarUtils.show(activity.binding.officeContent, activity.getActivity(), R.string.err_msg_open_failed);
                    } else {
                        ErrorLogger.log(e);
                    }
                }
        }
    }
}
