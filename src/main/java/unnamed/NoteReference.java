/* A footnote, endnote or comment mark in a Word document's body: its position, kind, shown number and note text. */
package unnamed;

public final class NoteReference {
    public final int position;
    public final String kind;
    public final String number;
    public final String text;

    public NoteReference(int position, String kind, String number, String text) {
        this.position = position;
        this.kind = kind;
        this.number = number;
        this.text = text;
    }
}
