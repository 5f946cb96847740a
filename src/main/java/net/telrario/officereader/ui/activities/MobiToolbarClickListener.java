/*
 * Serves every toolbar button of the Mobi viewer from one listener, with the action byte choosing
 * the behaviour. Action 0 opens the reading settings dialog, 1 shows the chapter list, 2 shares
 * the file, and any other value prints the current page's WebView. Every action first requires
 * isViewerReady(). Actions 0 and the default case also require the current page to be in
 * readyPages, since they depend on that page's state or WebView.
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

import unnamed.StringUtils2;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;

public final class MobiToolbarClickListener implements View.OnClickListener {
    public final byte action;
    public final ViewMobiActivity activity;

    public MobiToolbarClickListener(ViewMobiActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ViewMobiActivity activity = this.activity;
        switch (action) {
            case 0:
                int defaultPage = ViewMobiActivity.INITIAL_PAGE;
                // The tag lookup keeps a second settings dialog from opening while one is already
                // present.
                if (activity.isViewerReady() && activity.readyPages.contains(activity.currentPage)
                        && activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") == null) {
                    // bg is true only when insetsByPage maps the current page to Boolean.TRUE. A
                    // missing or null entry gives bg false, so background is passed as true.
                    boolean bg = Boolean.TRUE.equals(activity.insetsByPage.get(activity.currentPage)),
                            dark = activity.rememberService.isDarkMode(activity.filePath),
                            keepScreenOn = activity.optionService.isScreenAlwaysOn(activity.filePath),
                            background = !bg;
                    // showNow adds the fragment synchronously, so the tag check above already
                    // finds it on the next tap.
                    MarkdownReadingDialogFragment.newEbookInstance(activity.readingPreferences.getFontSize(),
                            activity.readingPreferences.getLineHeight(), dark, keepScreenOn, background)
                            .showNow(activity.getSupportFragmentManager(), "markdown_reading_settings");
                } break;
            case 1:
                defaultPage = ViewMobiActivity.INITIAL_PAGE;
                // Returns while the viewer is not ready, or while a loadingDialog exists and is
                // showing. This keeps a second chapter list from stacking on the first.
                if (!activity.isViewerReady() || activity.loadingDialog != null && activity.loadingDialog.isShowing()) return;
                if (activity.pagerAdapter != null && !StringUtils2.isEmpty(activity.bookContent)) {
                    try {
                        ArrayList<CharSequence> names = new ArrayList<>();
                        ArrayList<String> hrefs = new ArrayList<>();
                        // names and hrefs are filled in step, so position i in the shown list maps
                        // to hrefs entry i given to ViewerIndexConsumer.
                        for (Chapter chapter : activity.chapters) {
                            names.add(chapter.getName());
                            hrefs.add(chapter.getHref());
                        }
                        if (StringUtils2.isEmpty(names)) {
                            ToastHelper.show(activity.mContext, R.string.err_no_index);
                            return;
                        }
                        activity.loadingDialog = ChapterListDialog.show(activity,
                                names.toArray(new CharSequence[0]),
                                new ViewerIndexConsumer(activity, hrefs, (byte) 1));
                        // A non-null dialog ends the action. A null dialog, or any exception while
                        // building the lists or showing the dialog, falls through to the same
                        // err_no_index toast.
                        if (activity.loadingDialog != null) return;
                    } catch (Exception ignored) { }
                    ToastHelper.show(activity.mContext, R.string.err_no_index);
                } else {
                    ToastHelper.show(activity.mContext, R.string.err_no_index);
                } break;
            case 2:
                defaultPage = ViewMobiActivity.INITIAL_PAGE;
                if (activity.isViewerReady()) {
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                } break;
            default:
                defaultPage = ViewMobiActivity.INITIAL_PAGE;
                if (activity.isViewerReady() && activity.readyPages.contains(activity.currentPage)) {
                    // Printing is skipped when the current page has no WebView or
                    // WebViewHelper.isAlive rejects it. The print executor receives
                    // primaryBaseActivity rather than this activity.
                    WebView webView = activity.webViewsByPage.get(activity.currentPage);
                    if (WebViewHelper.isAlive(webView)) {
                        PrintWebViewExecutor.newInstance(activity.primaryBaseActivity, webView, activity.filePath).execute();
                    }
                } break;
        }
    }
}
