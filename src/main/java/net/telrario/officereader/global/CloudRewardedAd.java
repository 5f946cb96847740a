// The cloud viewer's rewarded ad: rewarded ads of one unit are preloaded through the ads SDK (sdk; its stand-in in
// stubs/ decides whether an ad is available), and each offer to watch an ad (Request) shows one as soon as the SDK
// has it and learns once whether the reward was earned.
package net.telrario.officereader.global;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;

import java.util.function.Consumer;

import unnamed.AdStage;
import unnamed.LifecycleObserverAdapter;

public final class CloudRewardedAd {
    public static final CloudRewardedAd INSTANCE = new CloudRewardedAd();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler handler = mainHandler;
    /** The unit that RewardedAdPreloader preloads. */
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final Sdk sdk = (name, adUnitId, bufferSize, events) ->
            RewardedAd.preload(name, adUnitId, bufferSize, new CloudRewardedAd$sdk$1$startPreloading$1(events));
    public static final RewardedAdPreloader preloader = new RewardedAdPreloader(sdk);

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

    /**
     * Offers an ad on the activity: the offer waits for the preloaded ad (45 seconds at most) and ends
     * with the activity unless retainOnPause keeps it over pause and stop.
     */
    public static Request offer(ComponentActivity activity, boolean retainOnPause, Consumer<Boolean> callback) {
        Request request = new Request(activity, preloader, retainOnPause, callback);
        activity.getLifecycle().addObserver(new LifecycleObserverAdapter((byte) 1, request));
        request.loadStarted = true;
        request.startTimeout(AdStage.LOAD, 45000L);
        preloader.pendingListeners.add(request);
        preloader.preload();
        request.onPreloadedAvailable$N_Office_Reader_app_release();
        return request;
    }

    /** One offer to watch an ad for a reward; the callback learns once whether it was earned. */
    public static final class Request implements Consumer<RewardedAd> {
        public final Activity activity;
        public final Consumer<Boolean> callback;
        public final boolean retainOnPause;
        public RewardedAdPreloader preloader;
        public boolean loadStarted;
        public boolean showing;
        public boolean completed;
        public Failure failure;
        public Runnable timeoutTask;

        public Request(Activity activity, RewardedAdPreloader preloader, boolean retainOnPause, Consumer<Boolean> callback) {
            this.activity = activity;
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

        /** Shows a preloaded ad, if the SDK holds one; otherwise the offer waits for the next preload. */
        public void onPreloadedAvailable$N_Office_Reader_app_release() {
            if (completed || showing) return;
            RewardedAd ad = RewardedAd.poll(AD_UNIT_ID);
            if (ad != null) accept(ad);
        }

        public void onPreloadFailed$N_Office_Reader_app_release(Object error) {
            finish(false, Failure.LOAD, error);
        }

        /** Shows the ad: its events and the reward come back through RewardEventRunnable. */
        @Override
        public void accept(RewardedAd ad) {
            showing = true;
            ad.setAdEventCallback(new CloudRewardedAd$Request$accept$1(this));
            ad.show(activity, new CloudRewardedAd$Request$accept$2(this));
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
