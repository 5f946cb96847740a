/*
 * Adapts a LargeTextReader to a RecyclerView with one row per block, up to the reader's pageCount.
 * Each row is a ReaderTextView whose size (fontSize times zoom), line spacing and colour are read
 * from the reader at bind time. A block found in the reader's pageCache is handed to the reader's
 * bindHighlight through the holder. A block not yet cached shows empty text and is queued with
 * queuePage.
 */
package unnamed;

import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.text.LargeTextReader;

/** The large-text reader's rows: one per block; a block not loaded yet shows empty and is queued for loading. */
public final class ReaderAdapter extends RecyclerView.Adapter<ReaderViewHolder> {
    public final LargeTextReader reader;

    public ReaderAdapter(LargeTextReader reader) {
        this.reader = reader;
    }

    @NonNull
    @Override
    public ReaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReaderViewHolder(new ReaderTextView(reader, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull ReaderViewHolder holder, int position) {
        ReaderTextView view = holder.textView;
        // Style is reapplied on every bind so that a recycled row picks up the reader's current
        // size, spacing and colour.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, reader.fontSize * reader.zoom);
        view.setLineSpacing(0f, reader.lineSpacing);
        view.setTextColor(reader.textColor);
        TextChunk chunk = (TextChunk) reader.pageCache.get(position);
        holder.chunk = chunk;
        // boundChunk is reset on every bind, whether or not a block is found, so the row no longer
        // records an earlier binding.
        holder.boundChunk = null;
        if (chunk == null) {
            view.plainText = "";
            view.trailingNewline = false;
            view.setText("");
            reader.queuePage(position);
            return;
        }
        // trailingNewline is set here because bindHighlight receives only the holder, not the
        // block's text.
        view.trailingNewline = chunk.text.endsWith("\n");
        reader.bindHighlight(holder);
    }

    @Override
    public int getItemCount() {
        // A closed reader reports zero rows, which empties the list while pageCount keeps its
        // value.
        return reader.closed ? 0 : reader.pageCount;
    }
}
