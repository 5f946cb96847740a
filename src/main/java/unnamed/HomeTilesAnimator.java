/*
 * Tiles start fully transparent and appear only through show, which makes the view visible and
 * animates alpha to 1 and vertical offset to 0 over 200 ms, or at once when restored. reset drops
 * them back to transparent and replays show when started is set; once destroyed is set, both do
 * nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

// Fades the home action tiles in once the home list is ready; reset hides them for the next show.
public final class HomeTilesAnimator {
    public final View tilesView;
    public final boolean restored;
    public boolean started, destroyed, listPresented;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can match any copy of it already posted to the
     * handler.
     */
    public final Runnable showRunnable = this::show;

    public HomeTilesAnimator(View tilesView, boolean restored) {
        this.tilesView = tilesView;
        this.restored = restored;
        tilesView.setAlpha(0f);
    }

    public void show() {
        if (destroyed) {
            return;
        }
        handler.removeCallbacks(showRunnable);
        tilesView.setVisibility(View.VISIBLE);
        tilesView.animate().cancel();
        tilesView.animate().alpha(1f).translationY(0f).setDuration(restored ? 0L : 200L).start();
    }

    public void reset() {
        if (destroyed) {
            return;
        }
        handler.removeCallbacks(showRunnable);
        tilesView.animate().cancel();
        tilesView.setAlpha(0f);
        if (started) {
            show();
        }
    }
}
