package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

/** What a PDFView is to show and how: set the fields, then load(). */
public final class PdfViewConfig {
    public final PDFView pdfView;
    public final PdfSource source;
    public String password;
    public int defaultPage;
    public boolean enableSwipe = true;
    public boolean enableDoubleTap = true;
    public boolean enableAntialiasing = true;
    public boolean enableAnnotationRendering;
    public boolean autoSpacing;
    /** Gap between pages, and spacing before the first and after the last page, in dp. */
    public int spacing;
    public int spacingTop;
    public int spacingBottom;
    public boolean swipeHorizontal;
    public boolean pageFling;
    public boolean pageSnap;
    public boolean renderEnabled = true;
    public boolean nightMode;
    public PageFitMode pageFitMode = PageFitMode.WIDTH;
    public PdfScrollHandle scrollHandle;
    public LinkHandler linkHandler;
    public PDFView.OnLoadCompleteListener onLoadListener;
    public PDFView.OnErrorListener onErrorListener;
    public PDFView.OnPageChangeListener onPageChangeListener;
    public PDFView.OnPageScrollListener onPageScrollListener;
    public PDFView.OnTapListener onTapListener;
    public PDFView.OnRenderListener onRenderListener;

    public PdfViewConfig(PDFView pdfView, PdfSource source) {
        this.pdfView = pdfView;
        this.source = source;
    }

    public void load() {
        pdfView.load(this);
    }
}
