/*
 * Waits for the PDF view's render groups of a search result. It shows the result only if no later
 * jump has started and the view is not recycled, and it passes the userInitiated flag on to
 * showSearchResult.
 */
package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.List;

/** Shows a search result once its match rectangles are known, unless a newer jump came first. */
public final class SearchJumpCallback implements PDFView.GroupCallback {
    public final PDFView pdfView;
    public final int generation;
    public final SearchResult result;
    public final boolean userInitiated;
    public final byte kind;

    public SearchJumpCallback(PDFView pdfView, int generation, SearchResult result, boolean userInitiated, byte kind) {
        this.pdfView = pdfView;
        this.generation = generation;
        this.result = result;
        this.userInitiated = userInitiated;
        this.kind = kind;
    }

    @Override
    public void onGroupsReady(List<RenderGroup> groups) {
        // A callback created with generation 4 does nothing once searchJumpCount has moved on to
        // 5.
        if (generation != pdfView.searchJumpCount || pdfView.recycled) return;
        pdfView.showSearchResult(result, userInitiated);
    }
}
