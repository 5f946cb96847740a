/*
 * Starts a thumbnail cache check for the given path as soon as it is built, with a callback tied
 * to the recycler view. cancel() stops that check and removes the hide task that may have been
 * posted on the recycler view.
 */
package net.telrario.officereader.ui.text;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.tasks.ThumbnailCacheCheck;

import unnamed.DispatchRunnable2;
import unnamed.ThumbnailCallback2;

public final class TextReaderThumbnail {

    public final RecyclerView recyclerView;
    public final ThumbnailCacheCheck cacheCheck;
    public final String path;
    public final DispatchRunnable2 hideTask = new DispatchRunnable2((byte) 3, this);
    public int attempts = 2;

    public TextReaderThumbnail(RecyclerView recyclerView, String path) {
        this.recyclerView = recyclerView;
        this.path = path;
        this.cacheCheck = ThumbnailCacheCheck.start(
                recyclerView.getContext(),
                path,
                new ThumbnailCallback2(this, recyclerView, (byte) 17));
    }

    public void cancel() {
        cacheCheck.cancel();
        recyclerView.removeCallbacks(hideTask);
    }

}
