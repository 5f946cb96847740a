package unnamed;

// One cell of a parsed RTF table row: its column, span, text and HTML, and its editable block if any.
public final class RtfTableCell {
    public int column;
    public int colSpan = 1;
    public String text = "";
    public String html = "";
    public RtfBlock block;
}
