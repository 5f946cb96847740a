/*
 * Routes RecyclerView scroll callbacks to one of two targets, with the byte kind choosing how the
 * untyped target is cast and used. Kind 0 treats the target as a ScrollBarState and recomputes
 * scrollbar visibility, thumb offset and thumb size on each scroll. Any other kind treats it as a
 * ViewComicActivity, updating the reading chrome, the current page, the page number menu and the
 * reading scroll handle. A drag start clears the activity's pendingPage, which scroll tracking
 * needs to be null before it runs. Only kind 1 reacts to scroll state changes; other kinds defer
 * to the base class.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.comic.ComicSource;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class ComicScrollListener extends ScrollListenerBase {
    /**
     * Chooses the branch in both callbacks and so fixes the runtime type that target must have; a
     * mismatch fails with a ClassCastException on the first callback.
     */
    public final byte kind;
    public final Object target;

    public ComicScrollListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (this.kind) {
            case 1: {
                ViewComicActivity viewComicActivity = (ViewComicActivity) this.target;
                // On a drag start, pending page navigation is dropped and the geometry revision is
                // bumped, so onScrolled (which skips while pendingPage is set) resumes tracking
                // the user's scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    viewComicActivity.pendingPage = null;
                    viewComicActivity.geometryRevision++;
                    viewComicActivity.removeContinuousPreDraw();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling settles, reading state is saved and the page menu refreshed
                    // only once the activity is interactive and in a non-zero reading mode.
                    if (viewComicActivity.readyForInteraction && viewComicActivity.readingMode != 0) {
                        viewComicActivity.saveReadingState();
                        viewComicActivity.updatePageNumberMenu();
                    }
                }
                return;
            }
            default:
                super.onScrollStateChanged(recyclerView, newState);
                return;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0: {
                ScrollBarState scrollBarState = (ScrollBarState) this.target;
                int horizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                int MIN_SCROLLBAR_LENGTH = scrollBarState.minLength;
                int computeVerticalScrollRange = scrollBarState.scrollView.computeVerticalScrollRange();
                int trackHeight = scrollBarState.verticalTrackSize;
                // A scrollbar shows only when content is longer than the track and the track is at
                // least minLength long; both axes use the same minimum.
                scrollBarState.verticalVisible = (computeVerticalScrollRange - trackHeight > 0) && (trackHeight >= MIN_SCROLLBAR_LENGTH);
                int computeHorizontalScrollRange = scrollBarState.scrollView.computeHorizontalScrollRange();
                int trackWidth = scrollBarState.horizontalTrackSize;
                boolean visible = (computeHorizontalScrollRange - trackWidth > 0) && (trackWidth >= MIN_SCROLLBAR_LENGTH);
                scrollBarState.horizontalVisible = visible;
                // With nothing to draw, state is forced to 0 unless already there, and the thumb
                // values keep their last numbers.
                if (!scrollBarState.verticalVisible && !visible) {
                    if (scrollBarState.state != 0) {
                        scrollBarState.setState(0);
                    }
                    return;
                }
                if (scrollBarState.verticalVisible) {
                    // Thumb position maps the half-track-shifted offset into the track; e.g. track
                    // 500, range 2000, offset 300 gives (250 + 300) * 500 / 2000 = 137.5,
                    // truncated to 137.
                    scrollBarState.verticalThumbOffset =
                            (int) ((trackHeight / 2.0f + verticalScrollOffset) * trackHeight / computeVerticalScrollRange);
                    // Thumb length is track squared over range, capped at the track; for track 500
                    // and range 2000 that is 125, and integer division rounds it down.
                    scrollBarState.verticalThumbSize =
                            Math.min(trackHeight, trackHeight * trackHeight / computeVerticalScrollRange);
                }
                if (scrollBarState.horizontalVisible) {
                    scrollBarState.horizontalThumbOffset =
                            (int) ((trackWidth / 2.0f + horizontalScrollOffset) * trackWidth / computeHorizontalScrollRange);
                    scrollBarState.horizontalThumbSize =
                            Math.min(trackWidth, trackWidth * trackWidth / computeHorizontalScrollRange);
                }
                byte b2 = scrollBarState.state;
                // Only states 0 and 1 move to 1 here; any other state is left for the
                // ScrollBarState to manage.
                if (b2 == 0 || b2 == 1) {
                    scrollBarState.setState(1);
                    return;
                }
                return;
            }
            default: {
                ViewComicActivity viewComicActivity = (ViewComicActivity) this.target;
                if (viewComicActivity.readyForInteraction && !viewComicActivity.destroyed) {
                    ViewComicActivity viewComicActivity2 = (ViewComicActivity) this.target;
                    // Scroll tracking is skipped while a programmatic page jump is pending, so the
                    // jump's own scrolling does not overwrite currentPage.
                    if (viewComicActivity2.readingMode != 0 && viewComicActivity2.pendingPage == null) {
                        StableReadingChrome readingChrome = viewComicActivity2.readingChrome;
                        if (readingChrome != null) {
                            readingChrome.onScroll(dy);
                        }
                        ViewComicActivity viewComicActivity3 = (ViewComicActivity) this.target;
                        // The page is read before capturing the new position so the menu is
                        // refreshed only when the scroll actually crossed into another page.
                        int previousPage = viewComicActivity3.currentPage;
                        viewComicActivity3.captureContinuousScrollPosition();
                        if (previousPage != ((ViewComicActivity) this.target).currentPage) {
                            ((ViewComicActivity) this.target).updatePageNumberMenu();
                        }

                        if (dy != 0 && ((ViewComicActivity) this.target).canInteract()) {
                            ReadingScrollHandle readingScrollHandle = ((ViewComicActivity) this.target).readingScrollHandle;
                            if (readingScrollHandle != null && readingScrollHandle.isEnabled()) {
                                ViewComicActivity viewComicActivity4 = (ViewComicActivity) this.target;
                                ComicSource comicSource = viewComicActivity4.comicSource;
                                if (comicSource != null && viewComicActivity4.pageRenderer != null && comicSource.getPageCount() > 0) {
                                    boolean z = recyclerView.canScrollVertically(-1);
                                    boolean z2 = recyclerView.canScrollVertically(1);
                                    // If the list cannot scroll either way, everything fits on
                                    // screen and the handle is hidden instead of updated.
                                    if (!z && !z2) {
                                        viewComicActivity4.readingScrollHandle.hide();
                                        return;
                                    }
                                    int pageCount = viewComicActivity4.comicSource.getPageCount();
                                    double pageOffsetAt = viewComicActivity4.getPageOffsetAt(recyclerView, pageCount);
                                    float f;
                                    // Position is pinned to 0 at the top and 1 at the bottom; in
                                    // between it is (currentPage + pageOffset) over pageOffsetAt,
                                    // or over pageCount when pageOffsetAt is not positive, e.g.
                                    // page 4, offset 0.5, 10 pages gives 0.45.
                                    if (!z) {
                                        f = 0.0f;
                                    } else if (z2) {
                                        f = (float) (((double) viewComicActivity4.currentPage + viewComicActivity4.pageOffset)
                                                / (pageOffsetAt > 0.0d ? pageOffsetAt : pageCount));
                                    } else {
                                        f = 1.0f;
                                    }
                                    // The fraction is sent as an integer out of 1,000,000, so 0.45
                                    // becomes updateScroll(450000, 1000000).
                                    viewComicActivity4.readingScrollHandle.updateScroll(Math.round(f * 1000000.0f), 1000000);
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
