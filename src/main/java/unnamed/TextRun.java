/* One editable text segment of a legacy Word document: its character range, place in the paragraph and the style
   the editor shows (bold, italic, underline, size in points, paragraph alignment 0 left .. 4 distribute). */
package unnamed;

import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;

public final class TextRun {
    public final int start;
    public final int end;
    public final int paragraphIndex;
    public final int runIndex;
    public final String text;
    public final boolean editable;
    public final boolean bold;
    public final boolean italic;
    public final boolean underline;
    public final double size;
    public final byte align;

    public TextRun(int start, int end, int paragraphIndex, int runIndex, String text, boolean editable,
                   CharacterRun style, Paragraph paragraph) {
        this.start = start;
        this.end = end;
        this.paragraphIndex = paragraphIndex;
        this.runIndex = runIndex;
        this.text = text;
        this.editable = editable;
        this.bold = style != null && style.isBold();
        this.italic = style != null && style.isItalic();
        this.underline = style != null && style.getUnderlineCode() != 0;
        // Font sizes are stored in half points.
        this.size = style == null ? 0d : style.getFontSize() / 2.0;
        this.align = paragraph == null ? 0 : (byte) paragraph.getJustification();
    }
}
