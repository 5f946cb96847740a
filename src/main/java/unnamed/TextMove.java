/* A text replacement in a legacy Word document: the replaced range and the length of the new text. */
package unnamed;

public final class TextMove {
    public final int start;
    public final int end;
    public final int newLength;

    public TextMove(int start, int end, int newLength) {
        this.start = start;
        this.end = end;
        this.newLength = newLength;
    }
}
