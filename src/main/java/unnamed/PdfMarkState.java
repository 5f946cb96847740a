/*
 * An immutable record of a PdfEditorMark, its page index and a visible flag. The constructor takes
 * these in the reverse of the field order.
 */
package unnamed;

import net.telrario.officereader.ui.edit.pdf.PdfEditorMark;

public final class PdfMarkState {
    public final PdfEditorMark mark;
    public final int pageIndex;
    public final boolean visible;

    public PdfMarkState(boolean visible, int pageIndex, PdfEditorMark mark) {
        super();
        this.visible = visible;
        this.pageIndex = pageIndex;
        this.mark = mark;
    }
}
