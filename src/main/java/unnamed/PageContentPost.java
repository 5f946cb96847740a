// Hands a loaded EPUB page's content to its callback on the main thread (kind 13), unless the model was cleared meanwhile.
package unnamed;

import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;

public final class PageContentPost implements Runnable {
    public final EpubContentViewModel model;
    public final EpubContentViewModel.PageLoadCallback callback;
    public final String content;
    public final byte kind;

    public PageContentPost(EpubContentViewModel model, EpubContentViewModel.PageLoadCallback callback, String content, byte kind) {
        this.model = model;
        this.callback = callback;
        this.content = content;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!model.closed && callback != null) callback.onLoaded(content);
    }
}
