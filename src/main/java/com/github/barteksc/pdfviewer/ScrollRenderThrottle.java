package com.github.barteksc.pdfviewer;

/** Spaces preview renders: how long to wait so that two renders are at least an interval apart. */
final class ScrollRenderThrottle {
    private ScrollRenderThrottle() {
    }

    /** 0 when nothing was rendered yet (last below 0) or the interval has passed, else the time left. */
    static long delayMillis(long now, long last, long interval) {
        if (last < 0L) {
            return 0L;
        }
        return Math.max(0L, interval - (now - last));
    }
}
