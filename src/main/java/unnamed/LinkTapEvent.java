package unnamed;

import com.shockwave.pdfium.PdfDocument;

/** A tap on a link of a PDF page. */
public final class LinkTapEvent {
    public final PdfDocument.Link link;

    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }
}
