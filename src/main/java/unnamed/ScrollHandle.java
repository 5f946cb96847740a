package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

/** A scroll handle shown beside a PDFView, moved as the document scrolls. */
public interface ScrollHandle {
    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void destroyLayoutOnWindowDetach();

    void onViewportScroll();

    void setScroll(float position);

    void setNightMode(boolean nightMode);

    boolean shown();

    void show();

    void hide();

    void hideDelayed();

    void setPageNum(int pageNum);
}
