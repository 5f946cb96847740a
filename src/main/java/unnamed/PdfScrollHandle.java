package unnamed;

/** The scroll handle type the PDF viewer holds (see ScrollHandle). */
public interface PdfScrollHandle extends ScrollHandle {
}
