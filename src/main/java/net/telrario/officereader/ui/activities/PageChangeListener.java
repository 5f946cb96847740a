/*
 * Forwards ViewPager2 page events to an EPUB viewer for kind 0 or, for any other kind, a MOBI
 * viewer, casting the shared activity field to the matching type. Any scroll state other than idle
 * hides the reading scrollbar. Selecting a page hides the scrollbar, clears text selection, stores
 * the position and asks the viewer to show that section or page.
 */
package net.telrario.officereader.ui.activities;

import androidx.viewpager2.widget.ViewPager2;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final byte kind;
    /**
     * The activity passed in must be the class that kind selects, or the casts below throw
     * ClassCastException.
     */
    public final BaseViewerActivity activity;

    public PageChangeListener(BaseViewerActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (kind) {
            case 0: {
                ViewEpubActivity c = (ViewEpubActivity) activity;
                // State 0 is ViewPager2.SCROLL_STATE_IDLE, so only dragging or settling hides the
                // scrollbar; reaching idle leaves it as it is.
                if (state != 0) c.readingScrollbar.hide();
                return; }
            default: {
                ViewMobiActivity c = (ViewMobiActivity) activity;
                if (state != 0) c.readingScrollbar.hide();
                return; }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        switch (kind) {
            case 0: {
                ViewEpubActivity c = (ViewEpubActivity) activity;
                c.readingScrollbar.hide();
                c.isTextSelected = false;
                // The position is stored before selectSection, so the field already matches when
                // the section is drawn.
                c.currentSection = position;
                c.selectSection(position);
                return; }
            default: {
                ViewMobiActivity c = (ViewMobiActivity) activity;
                c.readingScrollbar.hide();
                c.isTextSelected = false;
                c.currentPage = position;
                c.showPage(position);
                return; }
        }
    }
}
