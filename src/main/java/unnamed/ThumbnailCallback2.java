package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Consumer;

import net.telrario.officereader.ui.text.TextReaderThumbnail;

/** Answer of the text reader's thumbnail cache check (kind 17): with no cached thumbnail yet, the reader's capture task is posted. */
public final class ThumbnailCallback2 implements Consumer<Boolean> {
    public final TextReaderThumbnail thumbnail;
    public final RecyclerView recyclerView;
    public final byte kind;

    public ThumbnailCallback2(TextReaderThumbnail thumbnail, RecyclerView recyclerView, byte kind) {
        this.thumbnail = thumbnail;
        this.recyclerView = recyclerView;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean cached) {
        if (!Boolean.TRUE.equals(cached)) {
            recyclerView.post(thumbnail.hideTask);
        }
    }
}
