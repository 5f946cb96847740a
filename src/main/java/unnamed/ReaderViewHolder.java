package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the large-text reader: its text view, the block it shows and the highlight it was last bound with. */
public final class ReaderViewHolder extends RecyclerView.ViewHolder {
    public final ReaderTextView textView;
    public TextChunk chunk;
    public TextChunk boundChunk;
    public long boundStart = -1;
    public long boundEnd = -1;
    public int boundBackground;

    public ReaderViewHolder(ReaderTextView textView) {
        super(textView);
        this.textView = textView;
    }
}
