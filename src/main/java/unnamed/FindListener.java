package unnamed;

import android.webkit.WebView;

import net.telrario.officereader.ui.activities.ViewCodeActivity;

/** Kind 1: the code viewer's WebView find results, passed on to the search bar once counted. */
public final class FindListener implements WebView.FindListener {
    public final ViewCodeActivity activity;
    public final byte kind;

    public FindListener(ViewCodeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (!isDoneCounting || activity.binding == null) return;
        activity.binding.appbar.searchview.onFindResultReceived(activeMatchOrdinal, numberOfMatches, true);
    }
}
