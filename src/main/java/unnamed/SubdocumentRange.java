/* Where one story (main text, footnotes, headers …) lies in a Word document's text: start and length. */
package unnamed;

public final class SubdocumentRange {
    public final int start;
    public final int length;

    public SubdocumentRange(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
