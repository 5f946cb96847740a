/*
 * Hides the system bars while an HTML document is scrolled down and shows them on scroll up, once
 * enough distance has built up in one direction. The state lives on the activity: pendingScrollX
 * holds the current direction (+1 down, -1 up), pendingScale the distance gathered,
 * pendingTimestamp the time of the last counted event and pendingDuration the time of the last
 * toggle.
 */
package net.telrario.officereader.ui.activities;

import android.os.SystemClock;
import android.view.View;

public final class HtmlScrollChangeListener implements View.OnScrollChangeListener {
    public final ViewHtmlActivity activity;

    public HtmlScrollChangeListener(ViewHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int previousScrollX, int previousScrollY) {
        int direction;
        long now;
        ViewHtmlActivity viewHtmlActivity = this.activity;
        if (!viewHtmlActivity.conversionReady || !viewHtmlActivity.isActivityReady() || !viewHtmlActivity.htmlResumed || viewHtmlActivity.readyForOptions) {
            return;
        }
        if (viewHtmlActivity.readingDisplayState.enabled && !viewHtmlActivity.readingDisplayState.userLocked && viewHtmlActivity.readingDisplayState.autoHideEnabled && !viewHtmlActivity.isTextSelected && !viewHtmlActivity.binding.appbar.searchview.searchShown) {
            float dy = scrollY - previousScrollY;
            if (dy != 0.0f) {
                // Dropping the pending total here means distance scrolled while auto-change is
                // blocked cannot trigger a toggle later.
                if (!viewHtmlActivity.canAutoChangeReadingChrome()) {
                    viewHtmlActivity.resetPendingState();
                } else if (Math.abs(dy) >= 0.5f) {
                    now = SystemClock.uptimeMillis();
                    // Ignore scrolling right after the system bars were toggled
                    if (now - viewHtmlActivity.pendingDuration < 300) {
                        viewHtmlActivity.resetPendingState();
                        return;
                    }
                    if (dy > 0.0f) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                    // A gap of more than 120 ms since the last counted event, or a change of
                    // direction, starts a fresh total.
                    boolean newGesture = viewHtmlActivity.pendingTimestamp == 0 || now - viewHtmlActivity.pendingTimestamp > 120;
                    viewHtmlActivity.pendingTimestamp = now;
                    if (newGesture || direction != viewHtmlActivity.pendingScrollX) {
                        viewHtmlActivity.pendingScrollX = direction;
                        viewHtmlActivity.pendingScale = 0.0f;
                    }
                    boolean hideRequest = direction > 0 && viewHtmlActivity.systemUiVisible;
                    boolean showRequest = direction < 0 && !viewHtmlActivity.systemUiVisible;
                    // Scrolling that would not change the bars, down while they are hidden or up
                    // while they are shown, zeroes the total.
                    if (hideRequest || showRequest) {
                        viewHtmlActivity.pendingScale += Math.abs(dy);
                        // The accumulated scroll distance must pass a density-scaled threshold
                        float threshold = (hideRequest ? 32.0f : 40.0f) * viewHtmlActivity.getResources().getDisplayMetrics().density;
                        if (viewHtmlActivity.pendingScale >= threshold && showRequest != viewHtmlActivity.systemUiVisible) {
                            if (showRequest) {
                                viewHtmlActivity.showSystemUI();
                            } else {
                                viewHtmlActivity.hideSystemUI();
                            }
                            // The toggle time is stamped for the 300 ms check before the pending
                            // total is reset.
                            viewHtmlActivity.pendingDuration = SystemClock.uptimeMillis();
                            viewHtmlActivity.resetPendingState();
                            viewHtmlActivity.setSystemBarsVisible(showRequest, true);
                        }
                    } else {
                        viewHtmlActivity.pendingScale = 0.0f;
                    }
                }
            }
        }
    }
}
