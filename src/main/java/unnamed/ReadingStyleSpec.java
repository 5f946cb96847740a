package unnamed;

/** The reading style a source page is shown with: line height (a multiple of the font size) and font size in px; kind 0 is the code viewer's. */
public final class ReadingStyleSpec {
    public final float lineHeight;
    public final int fontSize;
    public final byte kind;

    public ReadingStyleSpec(float lineHeight, int fontSize, byte kind) {
        this.lineHeight = lineHeight;
        this.fontSize = fontSize;
        this.kind = kind;
    }
}
