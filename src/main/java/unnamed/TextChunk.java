package unnamed;

/** One loaded block of a large text: its first character's offset in the whole text and its text. */
public final class TextChunk {
    public final long start;
    public final String text;

    public TextChunk(long start, String text) {
        this.start = start;
        this.text = text;
    }
}
