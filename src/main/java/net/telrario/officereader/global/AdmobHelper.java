/*
 * Shares one interstitial ad among screens. A screen asks through loadInterstitialAd(context, …),
 * and the state decides what happens: it gets the ready ad at once, waits in pendingRequests, gets
 * null, or starts a load. A load first starts the SDK through initAdmobAd when isInitialized is
 * false. The finished load stores the ad as READY, and dispatchLoadResult hands it to the waiting
 * requests. Then showInterstitialAd takes the ad and marks it CONSUMED. For example, A asks while
 * IDLE and starts a load, and B asks during LOADING and queues. Both receive the same ad, A shows
 * it, and B's later show returns false.
 */
package net.telrario.officereader.global;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.telrario.officereader.OfficeApp;

/**
 * Keeps the one interstitial ad the screens share: its state, the screens waiting for it, and the
 * start of the ads SDK (here the stand-in in stubs/, which loads a blank ad).
 */
public final class AdmobHelper {
    public static final AdmobHelper INSTANCE = new AdmobHelper();

    public enum InterstitialAdState { IDLE, LOADING, READY, CONSUMED, FAILED }

    /**
     * Guards pendingRequests, initCallbacks and each test-and-change of interstitialState with
     * interstitialAd; callbacks are run after it is released.
     */
    public static final Object lock = new Object();
    public static final ArrayList<AdLoadRequest> pendingRequests = new ArrayList<>();
    public static final List<Consumer<Boolean>> initCallbacks = new ArrayList<>();
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);
    public static final AtomicBoolean interstitialLoading = new AtomicBoolean(false);
    public static volatile InterstitialAdState interstitialState = InterstitialAdState.IDLE;
    public static volatile InterstitialAd interstitialAd;
    public static volatile boolean isInitialized;
    public static volatile boolean interstitialLoaded;
    public static boolean loadInProgress;
    public static boolean adRequestInProgress;

    private AdmobHelper() {
    }

    /** One screen's wait for the shared ad; cancelling it drops the delivery. */
    public static final class AdLoadRequest {
        /**
         * May be null, meaning always eligible; it is asked when the request is made and again
         * just before delivery.
         */
        public final BooleanSupplier eligible;
        public final Consumer<InterstitialAd> callback;
        private boolean attached;
        private boolean cancelled;

        public AdLoadRequest(BooleanSupplier eligible, Consumer<InterstitialAd> callback) {
            this.eligible = eligible;
            this.callback = callback;
        }

        public boolean isEligible() {
            return !cancelled && (eligible == null || eligible.getAsBoolean());
        }

        public void attach() {
            attached = true;
        }

        public void detach() {
            attached = false;
        }

        public void deliver(InterstitialAd ad) {
            if (!attached || cancelled) {
                return;
            }
            // Cleared before the callback runs, so a request receives at most one delivery.
            attached = false;
            callback.accept(ad);
        }

        public void cancel() {
            cancelled = true;
            // Removal keeps a later dispatch from seeing it; if a dispatch already copied the
            // list, the cancelled flag still stops delivery.
            synchronized (lock) {
                pendingRequests.remove(this);
            }
        }
    }

    public static ArrayList<AdLoadRequest> getPendingLoadRequests() {
        return pendingRequests;
    }

    /** Ads need a WebView on the device and a started SDK. */
    public static boolean isAdAvailable(Context context) {
        return OfficeApp.isSupportWebView && isInitialized;
    }

    /** Starts the SDK once; each callback learns whether it is ready. */
    public static void initAdmobAd(Context context) {
        if (!OfficeApp.isSupportWebView) {
            return;
        }
        // Only the first caller passes; every later call returns at once.
        if (!initStarted.compareAndSet(false, true)) {
            return;
        }
        isInitialized = true;
        List<Consumer<Boolean>> callbacks;
        synchronized (lock) {
            // Copied and cleared under the lock, then run outside it, so a callback that registers
            // or cancels does not change the list being walked.
            callbacks = new ArrayList<>(initCallbacks);
            initCallbacks.clear();
        }
        for (Consumer<Boolean> callback : callbacks) {
            callback.accept(Boolean.TRUE);
        }
        boolean waiting;
        synchronized (lock) {
            // This is the state a request leaves when it asked before the SDK started; the load it
            // needs begins now.
            waiting = interstitialState == InterstitialAdState.LOADING && !pendingRequests.isEmpty();
        }
        if (waiting) {
            loadInterstitialAd();
        }
    }

    public static void cancelRewardedInitialization(Consumer<Boolean> callback) {
        synchronized (lock) {
            initCallbacks.remove(callback);
        }
    }

    /** Loads the shared ad through the SDK; the loaded ad is READY and handed to the waiting screens. */
    public static void loadInterstitialAd() {
        synchronized (lock) {
            loadInProgress = true;
            interstitialLoading.set(true);
        }
        interstitialLoaded = false;
        // The ad is stored and marked READY before dispatch, so each waiting request receives it.
        InterstitialAd.load(OfficeApp.getApp(), ad -> {
            ad.setFullScreenContentCallback(new AdFullScreenContentCallbackImpl(ad));
            interstitialLoading.set(false);
            interstitialLoaded = true;
            synchronized (lock) {
                interstitialAd = ad;
                interstitialState = InterstitialAdState.READY;
            }
            dispatchLoadResult(true);
        });
    }

    /** Hands the outcome of a load to every waiting screen (the ad, or null after a failure). */
    public static void dispatchLoadResult(boolean loaded) {
        List<AdLoadRequest> requests;
        synchronized (lock) {
            loadInProgress = false;
            // Snapshot and clear under the lock; delivery walks the copy, so a cancel that removes
            // from pendingRequests during a callback does not disturb the walk.
            requests = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }
        InterstitialAd ad = loaded ? interstitialAd : null;
        for (AdLoadRequest request : requests) {
            if (request.isEligible()) {
                request.deliver(ad);
            }
        }
    }

    public static AdLoadRequest loadInterstitialAd(Context context, Consumer<InterstitialAd> callback) {
        return loadInterstitialAd(context, null, callback);
    }

    /** Asks for the shared ad for one screen; eligible is asked again before the ad is handed over. */
    public static AdLoadRequest loadInterstitialAd(Context context, BooleanSupplier eligible,
                                                   Consumer<InterstitialAd> callback) {
        AdLoadRequest request = new AdLoadRequest(eligible, callback);
        // An ineligible request is returned unattached and never delivered.
        if (!request.isEligible()) {
            return request;
        }
        request.attach();
        if (!OfficeApp.isSupportWebView) {
            // Without a WebView the caller gets null at once and the shared state is left alone.
            request.deliver(null);
            return request;
        }
        boolean startLoad = false;
        synchronized (lock) {
            switch (interstitialState) {
                case READY:
                    // The ad is not taken here, so several screens can receive the same ad until
                    // one shows it.
                    break;
                case LOADING:
                    pendingRequests.add(request);
                    return request;
                case CONSUMED:
                    // Once the ad has been shown, later requests get null and no new load starts.
                    request.deliver(null);
                    return request;
                default:
                    // IDLE and FAILED start a new load; this request is queued for its result.
                    interstitialState = InterstitialAdState.LOADING;
                    pendingRequests.add(request);
                    startLoad = true;
            }
        }
        if (!startLoad) {
            request.deliver(interstitialAd);
        } else if (isInitialized) {
            loadInterstitialAd();
        } else {
            // Starting the SDK also runs the load, because initAdmobAd then finds LOADING with
            // this request queued.
            initAdmobAd(context.getApplicationContext());
        }
        return request;
    }

    public static InterstitialAdState getInterstitialAdState() {
        return interstitialState;
    }

    public static boolean isInterstitialAdReady() {
        return interstitialState == InterstitialAdState.READY && interstitialAd != null;
    }

    /** Shows the shared ad once; false when none is ready. */
    public static boolean showInterstitialAd(Activity activity) {
        InterstitialAd ad;
        synchronized (lock) {
            // Check and take in one locked step, so two screens cannot both show the ad.
            if (!isInterstitialAdReady() || activity == null || activity.isFinishing()) {
                return false;
            }
            ad = interstitialAd;
            interstitialAd = null;
            interstitialState = InterstitialAdState.CONSUMED;
        }
        ad.show(activity);
        return true;
    }
}
