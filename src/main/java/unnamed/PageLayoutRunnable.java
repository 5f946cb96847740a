// Last step of styling an e-book page (0 EPUB section, 1 MOBI page): unless a newer style or navigation superseded it, restores the page's scroll position and marks it rendered.
package unnamed;

import android.webkit.WebView;

import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;

/**
 * The fields are read only by run; sequence and navigation are snapshots taken at scheduling and
 * compared against the activity's live counters to detect that a newer style pass or navigation
 * has superseded this one.
 */
public final class PageLayoutRunnable implements Runnable {
    public final Object activity;
    public final int page;
    public final WebView webView;
    public final long sequence;
    public final long navigation;
    public final byte kind;

    public PageLayoutRunnable(Object activity, int page, WebView webView, long sequence, long navigation, byte kind) {
        this.activity = activity;
        this.page = page;
        this.webView = webView;
        this.sequence = sequence;
        this.navigation = navigation;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ViewEpubActivity epub = (ViewEpubActivity) activity;
            // Any of three checks makes the runnable a no-op: the WebView is no longer valid for
            // the page, the page's stored render sequence differs (a missing entry compares as
            // unequal through Long.equals), or a navigation happened since scheduling.
            if (!epub.isWebViewValid(page, webView) || !Long.valueOf(sequence).equals(epub.renderSequences.get(page))
                    || navigation != epub.navigationCounter) return;
            // The saved fraction is removed so it is applied once; the pending fraction is used
            // only when this page is the pending section, and -1 means leave the scroll alone.
            Float saved = epub.savedScrollFractions.remove(page);
            float fraction = saved != null ? saved : epub.pendingSection == page ? epub.pendingScrollFraction : -1f;
            if (fraction >= 0f) {
                // For example, fraction 0.5 with a maximum scroll offset of 2000 scrolls to y
                // 1000.
                webView.scrollTo(0, Math.round(fraction * ViewEpubActivity.getMaxScrollOffset(webView)));
            }
            // Clearing the pending section keeps a later layout of this page from reusing the
            // pending fraction.
            if (epub.pendingSection == page) epub.pendingSection = -1;
            epub.renderedSections.add(page);
            epub.updateControls();
        } else {
            ViewMobiActivity mobi = (ViewMobiActivity) activity;
            // The MOBI path also drops the work once the activity is finishing or destroyed.
            if (webView == null || !Long.valueOf(sequence).equals(mobi.sequenceByPage.get(page))
                    || navigation != mobi.navigationSerial || mobi.isFinishing() || mobi.isDestroyed()) return;
            Float saved = mobi.scrollFractionByPage.remove(page);
            float fraction = saved != null ? saved : mobi.pendingSection == page ? mobi.savedScrollFraction : -1f;
            if (fraction >= 0f) {
                // Content height times scale, minus the view height, clamped at 0: content 1000 at
                // scale 2.0 in an 800-pixel view gives 1200, so fraction 0.25 scrolls to 300.
                int range = Math.max(0, Math.round(webView.getContentHeight() * webView.getScale()) - webView.getHeight());
                webView.scrollTo(0, Math.round(fraction * range));
            }
            if (mobi.pendingSection == page) mobi.pendingSection = -1;
            mobi.readyPages.add(page);
            mobi.updateBottomButtons();
        }
    }
}
