package unnamed;

import android.os.Handler;
import android.database.ContentObserver;

import net.telrario.officereader.ui.fragments.home.AllDocsFragment;

// Refreshes the home document list when the media store reports changed files.
public final class MediaStoreObserver extends ContentObserver {
    public final AllDocsFragment fragment;

    public MediaStoreObserver(AllDocsFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        fragment.scheduleRefresh();
    }
}
