/*
 * Applies one deferred layout change chosen by kind. The three comic kinds store the flag as a
 * per-file reading preference: cover shown singly, two-page layout, or right-to-left reading. Any
 * other kind treats the flag as whether the office viewer's reading scroll handle should be
 * visible, then resyncs the scroll position.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.ui.views.ReadingScrollHandle;

import unnamed.OfficeScrollHandleListener;

public final class ViewerLayoutRunnable implements Runnable {
    static final byte COVER_SINGLE = 0;
    static final byte TWO_PAGE_LAYOUT = 1;
    static final byte READING_DIRECTION = 2;
    public final BaseViewerActivity activity;
    public final boolean flag;
    public final byte kind;

    public ViewerLayoutRunnable(BaseViewerActivity activity, boolean flag, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case COVER_SINGLE -> {
                ViewComicActivity activity = (ViewComicActivity) this.activity;
                activity.readingPreferences.setCoverSingle(activity.filePath, flag);
            }
            case TWO_PAGE_LAYOUT -> {
                ViewComicActivity activity = (ViewComicActivity) this.activity;
                activity.readingPreferences.setTwoPageLayout(activity.filePath, flag);
            }
            case READING_DIRECTION -> {
                ViewComicActivity activity = (ViewComicActivity) this.activity;
                activity.readingPreferences.setRightToLeft(activity.filePath, flag);
            }
            default -> {
                // Creates the reading scroll handle on first use and shows or hides it
                ViewOfficeActivity activity = (ViewOfficeActivity) this.activity;
                // The runnable can run after teardown or before the binding exists, so it stops in
                // those cases.
                if (activity.isFinishing()
                        || activity.isDestroyed()
                        || activity.binding == null) {
                    return;
                }
                boolean vertical = activity.verticalScrolling;
                if (activity.readingScrollHandle == null) {
                    // Scroll and drag events each get their own OfficeScrollHandleListener on the
                    // same activity; officeScrollHandle keeps the handle's inner view.
                    ReadingScrollHandle scrollHandle = new ReadingScrollHandle(activity.binding.officeContent, vertical, new OfficeScrollHandleListener(activity));
                    activity.readingScrollHandle = scrollHandle;
                    activity.officeScrollHandle = scrollHandle.getScrollHandle();
                    activity.readingScrollHandle.setNightMode(activity.rememberService.isDarkMode(activity.filePath));
                    activity.readingScrollHandle.setOnDragStateChangedListener(new OfficeScrollHandleListener(activity));
                }
        // The previous state is read before setEnabled so a hidden-to-shown change can be
        // detected.
        boolean enabled = activity.readingScrollHandle.isEnabled();
        activity.readingScrollHandle.setVertical(vertical);
        activity.updateReadingInsets();
        activity.readingScrollHandle.setEnabled(flag);
        // Only a hidden-to-shown change clears handleSuppressed; enabling an already enabled
        // handle leaves it unchanged.
        if (flag && !enabled) {
                    activity.scrollState.handleSuppressed = false;
                }
                activity.syncReadingScroll(false);
            }
        }
    }
}
