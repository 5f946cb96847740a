/*
 * Throttles page re-rendering while the user zooms or scrolls. Each schedule call restarts an idle
 * timer on the host, and under a throttle delay it also renders or posts an in-motion render with
 * render(true). When calls stop, the idle task does a full render(false). All timers go through
 * Host.post and Host.remove, and the begin, cancel and complete methods clear the flags and posted
 * runnables so a stale task cannot fire later. Scroll speed, measured between calls and divided by
 * the host extent, sets the preview part limit; a handle drag instead renders on every call in a
 * quick mode that allows none.
 */
package com.github.barteksc.pdfviewer;

final class RenderScheduler {
    /**
     * The scheduler reaches the UI only through this interface: delayed posting and removal of
     * runnables, a clock, a readiness check, rendering, and the scroll offset and extent used to
     * measure speed.
     */
    public interface Host {
        void post(Runnable work, long delayMillis);

        void remove(Runnable work);

        long now();

        boolean ready();

        void render(boolean preview);

        int extent();

        float x();

        float y();
    }

    /**
     * Each schedule call moves the idle delays forward, so the full render happens only after that
     * much quiet; the interval sets the spacing of in-motion scroll renders.
     */
    private static final long SCALE_RENDER_IDLE_MS = 120L;
    private static final long SCROLL_RENDER_IDLE_MS = 32L;
    private static final long SCROLL_RENDER_INTERVAL_MS = 48L;
    private static final long HANDLE_RENDER_IDLE_MS = 120L;

    private final Host host;
    private boolean scaleRenderScheduled = false;
    /**
     * The value -1 means no render since the last reset, and it is passed unchanged to the
     * throttle.
     */
    private long lastScaleRenderUptime = -1L;
    private boolean scaleRenderingActive;
    private long lastScrollMotionUptime = -1L;
    private float lastScrollX;
    private float lastScrollY;
    /**
     * This is the speed-derived limit returned by previewPartLimit; cancelScrollRendering resets
     * it to 2.
     */
    private int scrollPreviewParts = 2;
    private boolean scrollRenderScheduled = false;
    private long lastScrollRenderUptime = -1L;
    private boolean scrollHandleDragging;
    private boolean quickScrollPreview;
    private final Runnable scaleRenderRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the readiness check, so the next schedule call can post
            // again even if this run rendered nothing.
            scaleRenderScheduled = false;
            if (host.ready()) {
                lastScaleRenderUptime = host.now();
                host.render(true);
            }
        }
    };
    private final Runnable scaleRenderIdleRunnable = new Runnable() {
        @Override
        public void run() {
            // A pending throttled preview is removed so it cannot land after the full render.
            if (scaleRenderScheduled) {
                host.remove(scaleRenderRunnable);
                scaleRenderScheduled = false;
            }
            // cancelScaleRendering clears scaleRenderingActive, so an idle task that outlives a
            // cancel renders nothing.
            if (scaleRenderingActive && host.ready()) {
                host.render(false);
            }
        }
    };
    private final Runnable scrollRenderRunnable = new Runnable() {
        @Override
        public void run() {
            scrollRenderScheduled = false;
            if (host.ready()) {
                lastScrollRenderUptime = host.now();
                host.render(true);
            }
        }
    };
    private final Runnable scrollRenderIdleRunnable = new Runnable() {
        @Override
        public void run() {
            // During a handle drag the idle render keeps the drag state. It only leaves quick
            // mode, so the part limit falls back to the speed-based value until the next move.
            if (scrollHandleDragging) {
                quickScrollPreview = false;
                if (host.ready()) {
                    host.render(false);
                }
            } else {
                completeScrollRendering();
            }
        }
    };

    public RenderScheduler(Host host) {
        this.host = host;
    }

    /**
     * Pending scroll work is cancelled so leftover scroll timers cannot render mid-zoom. Resetting
     * the uptime means the first zoom preview is throttled against no earlier render.
     */
    public void beginScaleRendering() {
        cancelScaleRendering();
        cancelScrollRendering();
        scaleRenderingActive = true;
        lastScaleRenderUptime = -1L;
    }

    public void beginScrollHandleDrag() {
        cancelScrollRendering();
        scrollHandleDragging = true;
        quickScrollPreview = true;
    }

    public void cancelScaleRendering() {
        scaleRenderingActive = false;
        host.remove(scaleRenderIdleRunnable);
        if (scaleRenderScheduled) {
            host.remove(scaleRenderRunnable);
            scaleRenderScheduled = false;
        }
    }

    public void cancelScrollRendering() {
        if (scrollRenderScheduled) {
            host.remove(scrollRenderRunnable);
            scrollRenderScheduled = false;
        }
        host.remove(scrollRenderIdleRunnable);
        lastScrollRenderUptime = -1L;
        lastScrollMotionUptime = -1L;
        scrollPreviewParts = 2;
        scrollHandleDragging = false;
        quickScrollPreview = false;
    }

    public void completeScaleRendering() {
        cancelScaleRendering();
        scaleRenderingActive = false;
        if (host.ready()) {
            host.render(false);
        }
    }

    public void completeScrollRendering() {
        cancelScrollRendering();
        if (host.ready()) {
            host.render(false);
        }
    }

    public boolean isQuickScrollPreview() {
        return quickScrollPreview;
    }

    public int previewPartLimit() {
        if (quickScrollPreview) {
            return 0;
        }
        if (scaleRenderingActive) {
            return 8;
        }
        return scrollPreviewParts;
    }

    /**
     * With the host not ready, nothing is posted and any earlier idle task stays as it was.
     */
    public void scheduleScaleRendering() {
        if (!host.ready()) {
            return;
        }
        // Remove-then-post debounces the idle task: with calls every 16 ms, the full render runs
        // 120 ms after the last call.
        host.remove(scaleRenderIdleRunnable);
        host.post(scaleRenderIdleRunnable, SCALE_RENDER_IDLE_MS);
        // At most one throttled preview is pending; later calls only push back the idle task.
        if (!scaleRenderScheduled) {
            scaleRenderScheduled = true;
            long delay = ScrollRenderThrottle.delayMillis(host.now(), lastScaleRenderUptime, 100L);
            host.post(scaleRenderRunnable, delay);
        }
    }

    public void scheduleScrollRendering() {
        if (!host.ready()) {
            return;
        }
        long now = host.now();
        // The check on now avoids division by zero. For example, a move of 30 px by 40 px in 50 ms
        // gives 50 px × 1000 / 50 = 1000 px/s, and with an extent of 1000 that passes 1.0 to
        // scrollParts.
        if (lastScrollMotionUptime >= 0L && now > lastScrollMotionUptime) {
            float velocity = (float) Math.hypot(host.x() - lastScrollX,
                    host.y() - lastScrollY)
                    * 1000f / (now - lastScrollMotionUptime);
            scrollPreviewParts = RenderPolicy.scrollParts(velocity
                    / Math.max(1, host.extent()));
        }
        lastScrollMotionUptime = now;
        lastScrollX = host.x();
        lastScrollY = host.y();
        host.remove(scrollRenderIdleRunnable);
        host.post(scrollRenderIdleRunnable,
                scrollHandleDragging ? HANDLE_RENDER_IDLE_MS
                        : SCROLL_RENDER_IDLE_MS);
        // While a handle is dragged, each call renders right away with no throttle.
        if (scrollHandleDragging) {
            quickScrollPreview = true;
            lastScrollRenderUptime = now;
            host.render(true);
            return;
        }
        long currentUptime = host.now();
        long delay = ScrollRenderThrottle.delayMillis(currentUptime,
                lastScrollRenderUptime, SCROLL_RENDER_INTERVAL_MS);
        // When no wait is needed and nothing is pending, the render runs at once instead of being
        // posted.
        if (delay == 0L && !scrollRenderScheduled) {
            lastScrollRenderUptime = currentUptime;
            host.render(true);
            return;
        }
        if (!scrollRenderScheduled) {
            scrollRenderScheduled = true;
            host.post(scrollRenderRunnable, delay);
        }
    }

}
