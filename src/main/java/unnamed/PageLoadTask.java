package unnamed;

import java.io.IOException;

import net.telrario.officereader.ui.text.LargeTextDocument;
import net.telrario.officereader.ui.text.LargeTextReader;

/**
 * Reads one block of a large text off the main thread. Given a page, the block is cached and its
 * row rebound; given an offset and a generation, the block holding the offset is cached and the
 * reader scrolls to it, unless a newer scroll started meanwhile.
 */
public final class PageLoadTask implements Runnable {
    public final LargeTextReader reader;
    public final LargeTextDocument document;
    public final int page;
    public final long offset;
    public final int generation;
    public final boolean target;

    public PageLoadTask(LargeTextReader reader, int page, LargeTextDocument document, long offset) {
        this.reader = reader;
        this.page = page;
        this.document = document;
        this.offset = offset;
        this.generation = -1;
        this.target = false;
    }

    public PageLoadTask(LargeTextReader reader, LargeTextDocument document, long offset, int generation) {
        this.reader = reader;
        this.document = document;
        this.offset = offset;
        this.generation = generation;
        this.page = -1;
        this.target = true;
    }

    @Override
    public void run() {
        int block = page;
        TextChunk chunk = null;
        try {
            if (document != null && !reader.closed) {
                if (target) {
                    block = document.blockForOffset(offset);
                }
                chunk = new TextChunk(document.blockStart(block), document.readBlock(block));
            }
        } catch (IOException | RuntimeException e) {
            chunk = null;
        }
        int loaded = block;
        TextChunk result = chunk;
        reader.handler.post(() -> {
            if (reader.closed) {
                return;
            }
            if (result != null) {
                reader.pageCache.put(loaded, result);
                reader.adapter.notifyItemChanged(loaded);
            }
            if (target) {
                if (generation != reader.generation) {
                    return;
                }
                reader.pageLoading = false;
                if (result != null) {
                    reader.pendingScrollPage = loaded;
                    reader.scheduleScrollFrame();
                }
            } else {
                reader.loadingPage = -1;
                reader.loadNextPendingPage();
            }
        });
    }
}
