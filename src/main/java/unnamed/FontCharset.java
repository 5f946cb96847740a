package unnamed;

// An RTF font table entry's code page, and whether its charset is plain ANSI.
public final class FontCharset {
    public final int codePage;
    public final boolean ansi;

    public FontCharset(int codePage, boolean ansi) {
        this.codePage = codePage;
        this.ansi = ansi;
    }
}
