// The cloud viewer's rewarded ad (stand-in: the ads SDK is not in the build, so no ad is ever available and every
// offer ends unrewarded): preloading through an Sdk, and one Request per offer to watch an ad.
package net.telrario.officereader.global;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import unnamed.AdStage;

public final class CloudRewardedAd {
    public static final CloudRewardedAd INSTANCE = new CloudRewardedAd();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler handler = mainHandler;

    public enum Failure { INITIALIZATION, NOT_READY, LOAD }

    /** Starts preloading rewarded ads of one ad unit; the events report whether one is available. */
    public interface Sdk {
        void startPreloading(String name, String adUnitId, int bufferSize, PreloadEvents events);
    }

    public interface PreloadEvents {
        void onAvailable();

        void onExhausted();

        void onFailed(Object error);
    }

    /** Runs the task on the main thread: at once when already there, else posted. */
    public static void _access$onMain(CloudRewardedAd self, Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** One offer to watch an ad for a reward; the callback learns once whether it was earned. */
    public static final class Request {
        public final Consumer<Boolean> callback;
        public final boolean retainOnPause;
        public RewardedAdPreloader preloader;
        public boolean loadStarted;
        public boolean completed;
        public Failure failure;
        public Runnable timeoutTask;

        public Request(RewardedAdPreloader preloader, boolean retainOnPause, Consumer<Boolean> callback) {
            this.preloader = preloader;
            this.retainOnPause = retainOnPause;
            this.callback = callback;
        }

        public boolean isConfigured() {
            return preloader != null && callback != null;
        }

        /** Ends the offer unrewarded if the stage has not finished within the delay. */
        public void startTimeout(AdStage stage, long delayMillis) {
            if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = () -> finish(false, stage == AdStage.LOAD ? Failure.LOAD : Failure.NOT_READY, null);
            mainHandler.postDelayed(timeoutTask, delayMillis);
        }

        /** Shows the preloaded ad: the stand-in SDK never holds one, so the offer ends unrewarded. */
        public void onPreloadedAvailable$N_Office_Reader_app_release() {
            finish(false, Failure.NOT_READY, null);
        }

        public void onPreloadFailed$N_Office_Reader_app_release(Object error) {
            finish(false, Failure.LOAD, error);
        }

        public void finish(boolean rewarded, Failure failure, Object error) {
            if (completed) return;
            completed = true;
            this.failure = failure;
            if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
            if (preloader != null) preloader.pendingListeners.remove(this);
            _access$onMain(INSTANCE, () -> callback.accept(rewarded));
        }

        public void cancel() {
            finish(false, null, null);
        }
    }
}
