/*
 * Starts rewarded-ad preloading through a CloudRewardedAd.Sdk at most once, and tracks the request
 * id, a pending task and an initialization listener. preload sets preloadStarted and takes a fresh
 * request id before handing work to the SDK. removeListenerSafely cancels the pending task and the
 * listener but leaves preloadStarted and requestCounter untouched.
 */
package net.telrario.officereader.global;

import java.util.LinkedHashSet;
import java.util.function.Consumer;

import unnamed.PreloadTask;

public final class RewardedAdPreloader {
    public Consumer initializationListener;
    public final CloudRewardedAd.Sdk initializer;
    public PreloadTask pendingTask;
    public final LinkedHashSet pendingListeners;
    public boolean preloadStarted;
    /**
     * Incremented for each preload attempt and once more when an attempt throws, so an id held by
     * an earlier callback no longer equals it.
     */
    public int requestCounter;
    public CloudRewardedAd.Request request;

    public RewardedAdPreloader(CloudRewardedAd.Sdk initializer) {
        this.initializer = initializer;

        pendingListeners = new LinkedHashSet<>();
    }

    /**
     * Each step checks for null, so this may be called more than once or before any preload. The
     * pending task is removed from the shared CloudRewardedAd.handler before the field is cleared.
     */
    public final void removeListenerSafely() {
        PreloadTask pendingTask = this.pendingTask;
        if (pendingTask != null) {
            CloudRewardedAd.handler.removeCallbacks(pendingTask);
        }
        this.pendingTask = null;
        Consumer initializationListener = this.initializationListener;
        if (initializationListener != null) {
            AdmobHelper.cancelRewardedInitialization(initializationListener);
        }
        this.initializationListener = null;
    }

    public final void preload() {
        if (preloadStarted) return;

        preloadStarted = true;
        // For example, the first call moves requestCounter from 0 to 1 and passes 1 to the
        // callback. If startPreloading throws, the counter becomes 2 and preloadStarted is reset,
        // so a later preload can run again with id 3.
        int requestId = ++requestCounter;

        try {
            initializer.startPreloading("cloud-viewer-rewarded", "ca-app-pub-0000000000000000/0000000000", 1,
                    new CloudRewardedAd$PreloadCoordinator$ensureStarted$1(this, requestId));
        } catch (Throwable th) {
            preloadStarted = false;
            // invalidate the request id handed to the failed callback
            requestCounter++;
            throw th;
        }
    }
}
