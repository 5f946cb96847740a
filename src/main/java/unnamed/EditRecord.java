package unnamed;

// One undoable text edit: at start, oldText was replaced by newText.
public final class EditRecord {
    public final int start;
    public final String oldText;
    public final String newText;

    public EditRecord(int start, String oldText, String newText) {
        this.start = start;
        this.oldText = oldText;
        this.newText = newText;
    }
}
