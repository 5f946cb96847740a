/*
 * Handles taps on the EPUB viewer's bottom buttons, with one listener per button chosen by type.
 * Type 0 opens the reading settings dialog, 1 the chapter list, 2 shares the file, and any other
 * value prints the current section. Every branch first requires isUiReady. The settings and print
 * actions also require the current section to be in renderedSections, and each dialog is guarded
 * against being shown a second time.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.ChapterListDialog;
import net.telrario.officereader.ui.activities.epub.Chapter;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

import unnamed.ErrorLogger;
import unnamed.StringUtils2;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;

public final class BottomButtonClickListener implements View.OnClickListener {
    public final ViewEpubActivity activity;
    public final byte type;

    public BottomButtonClickListener(ViewEpubActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0: {
                // The fragment tag check stops a second settings dialog from opening when the
                // button is tapped again.
                if (!activity.isUiReady() || !activity.renderedSections.contains(activity.currentSection)
                        || activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) {
                    break;
                }
                // Boolean.TRUE.equals counts a missing entry as false, so the last argument is
                // true unless readyStates marks the section true.
                boolean hasSelection = Boolean.TRUE.equals(activity.readyStates.get(activity.currentSection));
                MarkdownReadingDialogFragment.newEbookInstance(
                        activity.readingPreferences.getFontSize(),
                        activity.readingPreferences.getLineHeight(),
                        activity.rememberService.isDarkMode(activity.filePath),
                        activity.optionService.isScreenAlwaysOn(activity.filePath),
                        !hasSelection
                ).showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            }
            case 1: {
                // Ignored while the chapter list dialog is already showing.
                if (!activity.isUiReady() || (activity.readingDialog != null && activity.readingDialog.isShowing())) {
                    break;
                }

                // Without a pager adapter or with an empty book, there is no index to show, so
                // only the error toast appears.
                if (activity.pagerAdapter == null || StringUtils2.isEmpty(activity.book)) {
                    ToastHelper.showMessage(activity.mContext, R.string.err_no_index);
                    return;
                }

                try {
                    ArrayList<CharSequence> chapterNames = new ArrayList<>();
                    ArrayList<String> chapterHrefs = new ArrayList<>();

                    // Names and hrefs are added in the same loop, so position i in the dialog's
                    // list matches href i given to ViewerIndexConsumer.
                    for (Chapter chapter : activity.chapters) {
                        chapterNames.add(chapter.getName());
                        chapterHrefs.add(chapter.getHref());
                    }

                    if (StringUtils2.isEmpty(chapterNames)) {
                        ToastHelper.showMessage(activity.mContext, R.string.err_no_index);
                        return;
                    }

                    activity.readingDialog = ChapterListDialog.show(activity,
                            chapterNames.toArray(new CharSequence[0]),
                            new ViewerIndexConsumer(activity, chapterHrefs, (byte) 0));

                    // A non-null dialog means success. A null result or any exception falls
                    // through to the error toast below.
                    if (activity.readingDialog != null) {
                        break;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                ToastHelper.showMessage(activity.mContext, R.string.err_no_index);
                break;
            }
            case 2: {
                if (!activity.isUiReady()) {
                    break;
                }
                ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                break;
            }
            default: {
                if (!activity.isUiReady() || !activity.renderedSections.contains(activity.currentSection)) {
                    break;
                }
                // Prints the current section's WebView, and only if WebViewHelper reports it is
                // still alive.
                WebView webView = activity.webViewsBySection.get(activity.currentSection);
                if (WebViewHelper.isAlive(webView)) {
                    PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, webView, activity.filePath).execute();
                }
            }
        }
    }

}
