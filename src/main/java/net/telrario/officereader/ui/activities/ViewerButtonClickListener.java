// The EPUB and MOBI viewers' bottom buttons: 0 reading settings, 1 contents, 2 share, 3 print the current section.
package net.telrario.officereader.ui.activities;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;

import net.telrario.officereader.executors.PrintWebViewExecutor;
import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.ui.activities.epub.Chapter;
import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

/**
 * One listener exists per button, and kind picks its action. The activity must be a
 * ViewEpubActivity or a ViewMobiActivity, because any activity that is not EPUB is cast to
 * ViewMobiActivity.
 */
public final class ViewerButtonClickListener implements View.OnClickListener {
    public final BaseViewerActivity activity;
    public final byte kind;

    public ViewerButtonClickListener(BaseViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        BaseViewerActivity a = activity;
        boolean epub = a instanceof ViewEpubActivity;
        ViewEpubActivity epubActivity = epub ? (ViewEpubActivity) a : null;
        ViewMobiActivity mobiActivity = epub ? null : (ViewMobiActivity) a;
        // Until the matching viewer reports ready, every button does nothing, so no action sees a
        // half-loaded book.
        if (epub ? !epubActivity.isUiReady() : !mobiActivity.isViewerReady()) return;
        MarkdownReadingPreferences preferences = epub ? epubActivity.readingPreferences : mobiActivity.readingPreferences;
        ArrayList<Chapter> chapters = epub ? epubActivity.chapters : mobiActivity.chapters;
        // Kinds 0, 1 and 2 have their own cases; any other value, including 3, prints.
        switch (kind) {
            case 0:
                // The tag lookup keeps a quick second tap from stacking another dialog.
                if (!a.canUseReadingDisplayOptions()
                        || a.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null) return;
                // showNow commits the fragment at once, so the tag check above already finds it on
                // the very next tap.
                MarkdownReadingDialogFragment.newInstance(preferences.getFontSize(),
                                preferences.getLineHeight(), a.rememberService.isDarkMode(a.filePath),
                                a.optionService.isScreenAlwaysOn(a.filePath))
                        .showNow(a.getSupportFragmentManager(), "markdown_reading_settings");
                break;
            case 1: {
                // A book with no chapters shows no contents dialog at all.
                if (chapters.isEmpty()) return;
                String[] names = new String[chapters.size()];
                for (int i = 0; i < names.length; i++) names[i] = chapters.get(i).getName();
                // which is a position in names, which was filled in chapters order, so
                // chapters.get(which) is the chapter whose name was tapped.
                new AlertDialog.Builder(a).setItems(names, (dialog, which) -> {
                    Chapter chapter = chapters.get(which);
                    // A chapter href is followed like a link tapped in the page.
                    if (epub) epubActivity.onClickedFromWebView(chapter.getHref());
                    else mobiActivity.onClickedFromWebView(chapter.getHref());
                }).show();
                break;
            }
            case 2:
                ShareItemExecutor.newInstance(a, a.filePath).execute();
                break;
            default: {
                // The print job uses whichever WebView is showing now; with none, nothing is
                // printed.
                WebView webView = epub ? epubActivity.getCurrentEBookWebView() : mobiActivity.getCurrentEBookWebView();
                if (webView != null) PrintWebViewExecutor.newInstance(a.primaryBaseActivity, webView, a.filePath).execute();
                break;
            }
        }
    }
}
