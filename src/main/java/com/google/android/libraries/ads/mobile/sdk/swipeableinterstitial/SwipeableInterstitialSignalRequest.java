/*
 * A signal request for swipeable interstitial ads that adds an ad size, a custom-click gesture
 * flag, a swipe direction, a taps-allowed flag and a maximum screen-hold duration to the base
 * request fields. The nested Builder collects these values through chained setters that each
 * return self(). build() passes them, after the base-class arguments taken from inherited calls,
 * to the public constructor, which forwards all but its final int to the private one. The request
 * has only getters, so every value is fixed at construction.
 */
package com.google.android.libraries.ads.mobile.sdk.swipeableinterstitial;

import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.common.BaseSignalRequestBuilder;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd.SwipeGestureDirection;
import com.google.android.libraries.ads.mobile.sdk.signal.SignalRequest;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;

/** {@link SignalRequest} for swipeable interstitial ads. */
public final class SwipeableInterstitialSignalRequest extends SignalRequest
        implements SwipeableInterstitialRequest {
    /**
     * Set once in the private constructor: o is the maximum screen-hold duration, p the ad size, q
     * the custom-click flag, r the swipe direction and s whether taps are allowed.
     */
    private final AdSize p;
    private final boolean q;
    private final SwipeGestureDirection r;
    private final boolean s;
    private final int o;

    private SwipeableInterstitialSignalRequest(String adUnitId, String query,
            LinkedHashSet assets, String url, LinkedHashMap keywords, Bundle extras,
            HashSet eligibleCreativeTypes, HashSet authorizedBuyers, LinkedHashMap excludedPlacements,
            String sessionId, String signalRequestId, int maxScreenHoldDurationSeconds,
            AdSize adSize, boolean hasCustomClickGesture,
            SwipeGestureDirection swipeDirection, boolean swipeAllowsTap) {
        super(adUnitId, query, assets, url, keywords, extras, eligibleCreativeTypes, authorizedBuyers,
                excludedPlacements, sessionId, signalRequestId);
        this.o = maxScreenHoldDurationSeconds;
        this.p = adSize;
        this.q = hasCustomClickGesture;
        this.r = swipeDirection;
        this.s = swipeAllowsTap;
    }

    /**
     * The trailing int is not used; this is the only public overload, and it is the one build()
     * calls.
     */
    public SwipeableInterstitialSignalRequest(String adUnitId, String query,
            LinkedHashSet assets, String url, LinkedHashMap keywords, Bundle extras,
            HashSet eligibleCreativeTypes, HashSet authorizedBuyers, LinkedHashMap excludedPlacements,
            String sessionId, String signalRequestId, int maxScreenHoldDurationSeconds,
            AdSize adSize, boolean hasCustomClickGesture,
            SwipeGestureDirection swipeDirection, boolean swipeAllowsTap, int ignored) {
        this(adUnitId, query, assets, url, keywords, extras, eligibleCreativeTypes, authorizedBuyers,
            excludedPlacements, sessionId, signalRequestId, maxScreenHoldDurationSeconds, adSize,
            hasCustomClickGesture, swipeDirection, swipeAllowsTap);
    }

    @Override
    public AdSize getAdSize() {
        return p;
    }

    @KeepForSdk
    @Override
    public boolean getCustomClickGestureEnabled() {
        return q;
    }

    @Override
    public SwipeGestureDirection getCustomClickSwipeGestureDirection() {
        // Null when the request comes from a Builder on which enableCustomClickSwipeGesture was
        // never called.
        return r;
    }

    @Override
    public boolean getCustomClickSwipeGestureTapsAllowed() {
        return s;
    }

    @Override
    public int getMaxScreenHoldDurationSeconds() {
        return o;
    }

    /** Builder for {@link SwipeableInterstitialSignalRequest}. */
    public static final class Builder
            extends BaseSignalRequestBuilder<Builder>
            implements SwipeableInterstitialRequest.Builder<Builder> {
        /**
         * Builder defaults: no ad size, custom click off, no direction, taps allowed, and a
         * duration of 0 until a positive value is set.
         */
        private AdSize o;
        private boolean p;
        private SwipeGestureDirection q;
        private boolean r = true;
        private int n;

        /** Initialize with given ad unit ID. */
        public Builder(String adUnitId) {
            this(adUnitId, 0);
        }

        private Builder(String adUnitId, int ignored) {
            super(adUnitId, null);
        }


        /**
         * Each call creates a new request from the builder's current state, so the builder can be
         * reused; the 0 fills the unused trailing parameter.
         */
        public final SwipeableInterstitialSignalRequest build() {
            return new SwipeableInterstitialSignalRequest(m(),
                    b(), c(), d(), e(), f(), g(), h(), a(), j(), k(), this.n, this.o,
                    this.p, this.q, this.r, 0);
        }

        /**
         * See {@link SwipeableInterstitialRequest}.
         *
         * @param checkSelfSwipeGestureDirection See {@link
         *     SwipeableInterstitialRequest#getCustomClickSwipeGestureDirection}.
         * @param checkSelfSwipeGestureTapsAllowed See {@link
         *     SwipeableInterstitialRequest#getCustomClickSwipeGestureTapsAllowed}.
         * @return this builder.
         */
        @Override

        public Builder enableCustomClickSwipeGesture(
                SwipeGestureDirection checkSelfSwipeGestureDirection,
                boolean checkSelfSwipeGestureTapsAllowed) {
            // A null direction throws NullPointerException before any field changes, so the
            // builder is left as it was.
            Objects.requireNonNull(checkSelfSwipeGestureDirection);

            this.p = true;
            this.q = checkSelfSwipeGestureDirection;
            this.r = checkSelfSwipeGestureTapsAllowed;
            return self();
        }

        /**
         * Leaves direction and taps as they were, so a request built after only this call reports
         * a null direction with taps allowed.
         */
        @KeepForSdk
        @kotlin.Deprecated(message = "Use enableCustomClickSwipeGesture(SwipeGestureDirection, Boolean) instead.")
        @Override

        public Builder requestCustomClickGesture() {
            // Sets the custom click flag; enableCustomClickSwipeGesture also sets it along with
            // direction and taps.
            this.p = true;
            return self();
        }

        @Override
        

        public Builder self() {
            return this;
        }

        @Override


        public Builder setAdSize(int widthFlags, int heightFlags) {
            // Replaces any earlier size with a new AdSize built from the two arguments.
            this.o = new AdSize(widthFlags, heightFlags);
            return self();
        }

        @Override

        public Builder setMaxScreenHoldDurationSeconds(int maxScreenHoldDurationSeconds) {
            // Zero and negative values are ignored and the previous duration is kept; setting 30
            // and then 0 leaves 30.
            if (maxScreenHoldDurationSeconds > 0) {
                this.n = maxScreenHoldDurationSeconds;
            }
            return self();
        }
    }
}
