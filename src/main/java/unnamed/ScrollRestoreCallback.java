/*
 * When the WebView reports its visual state, the callback first checks that the view still belongs
 * to the page. It also checks that the page's latest load id equals this callback's, so callbacks
 * from replaced views or older loads do nothing. It then applies the page's saved scroll fraction,
 * marks the page as rendered and refreshes the controls. The EPUB and MOBI branches follow the
 * same steps against each activity's own fields.
 */
package unnamed;

import android.webkit.WebView;

import net.telrario.officereader.ui.activities.BaseViewerActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;

/**
 * Restores a page's saved scroll position once its WebView has drawn the requested content.
 * {@code format} 0 handles an EPUB viewer, any other value a MOBI viewer.
 */
public final class ScrollRestoreCallback extends WebView.VisualStateCallback {

    public final byte format;

    public final BaseViewerActivity activity;

    public final int pageIndex;

    public final WebView view;

    public final long loadId;

    public final long generation;

    public ScrollRestoreCallback(BaseViewerActivity activity, int pageIndex, WebView view, long loadId, long generation, byte format)
    {
        super();
        this.format = format;
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.view = view;
        this.loadId = loadId;
        this.generation = generation;
    }

    @Override
    public final void onComplete(long requestId) {
        switch (format) {
            case 0:
                ViewEpubActivity epubActivity;
                epubActivity = (ViewEpubActivity) activity;
                if (!epubActivity.isWebViewValid(pageIndex, view)) {
                    return;
                } else {
                    Long key = Long.valueOf(loadId);
                    Object rendered_seq = epubActivity.renderSequences.get(pageIndex);
                    if (key.equals(rendered_seq)) {
                        // The saved fraction is removed even if the generation check below fails,
                        // so it is used at most once.
                        Float scrollFraction = epubActivity.savedScrollFractions.remove(Integer.valueOf(pageIndex));

                        // Any navigation after this callback was created changes the counter, so
                        // the scroll is skipped and that navigation's position is kept.
                        if (generation == epubActivity.navigationCounter) {
                            if (epubActivity.pendingSection == pageIndex) {
                                // When this page is the pending target, its pending fraction
                                // replaces the saved one. Setting pendingSection to -1 uses it up.
                                scrollFraction = epubActivity.pendingScrollFraction;
                                epubActivity.pendingSection = -1;
                            }

                            if (scrollFraction != null) {
                                // The y offset is the fraction times the maximum offset. For
                                // example, 0.5 with a maximum of 2000 scrolls to 1000, and x stays
                                // the same.
                                view.scrollTo(view.getScrollX(),
                                        Math.round(ViewEpubActivity.getMaxScrollOffset(view) * (float) scrollFraction));
                            }
                        }

                        // The page is marked rendered even when no scroll was applied.
                        epubActivity.renderedSections.add(pageIndex);

                        epubActivity.updateControls();
                    }
                }
                return;
            default:
                {
                    ViewMobiActivity mobiActivity = (ViewMobiActivity) activity;
                    if (!mobiActivity.isWebViewActive(pageIndex, view)) {
                        return;
                    }

                    Long key = Long.valueOf(loadId);
                    Object rendered_seq = mobiActivity.sequenceByPage.get(pageIndex);
                    if (!key.equals(rendered_seq)) {
                        return;
                    }

                    // These are the same steps as the EPUB branch, using the MOBI activity's
                    // fields.
                    Float scrollFraction = mobiActivity.scrollFractionByPage.remove(Integer.valueOf(pageIndex));
                    if (generation == mobiActivity.navigationSerial) {
                        if (mobiActivity.pendingSection == pageIndex) {
                            scrollFraction = mobiActivity.savedScrollFraction;
                            mobiActivity.pendingSection = -1;
                        }

                        if (scrollFraction != null) {
                            view.scrollTo(view.getScrollX(),
                                    Math.round(ViewMobiActivity.getScrollRange(view) * (float) scrollFraction));
                        }
                    }

                    mobiActivity.readyPages.add(pageIndex);
                    mobiActivity.updateBottomButtons();
                    return;
                }
        }
    }
}
