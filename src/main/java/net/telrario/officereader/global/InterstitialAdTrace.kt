/*
 * Traces one interstitial request through LOADING, READY, SHOWING and DONE, and sends each step to
 * InterstitialDiagnostics.record under one trace id. loadResult moves LOADING to READY on success
 * or to DONE on failure. showAttempt moves READY to SHOWING. showFailure or impression then moves
 * SHOWING to DONE. Any call made in the wrong state is silently ignored, so duplicate or late
 * callbacks record nothing.
 */
package net.telrario.officereader.global

import android.content.Context
import java.util.UUID
import unnamed.AdTraceState

/**
 * Records the diagnostic events of one interstitial ad request, from loading to showing.
 */
internal class InterstitialAdTrace(
    context: Context,
    private val placement: String,
    retry: Boolean,
) {
    private val context = context
    /**
     * A fresh random id per instance, sent as loadId so every event of one request can be grouped.
     */
    private val traceId = UUID.randomUUID().toString()
    private val attemptKind = if (retry) "retry" else "initial"
    /**
     * Stays null until showAttempt, so the load events carry no show_screen.
     */
    private var showScreen: String? = null
    private var state = AdTraceState.LOADING

    init {
        // The load_request event is recorded as soon as the trace is built.
        logEvent("load_request")
    }

    fun loadResult(
        errorCode: String?,
        errorValue: Int?,
    ) {
        // Only the first result counts. Once the state has left LOADING, a later success or
        // failure is dropped.
        if (state != AdTraceState.LOADING) return
        // A null errorCode means success. For example, errorCode "3" gives DONE and load_failure,
        // so showAttempt can no longer fire.
        state = if (errorCode == null) AdTraceState.READY else AdTraceState.DONE
        val stage = if (errorCode == null) "load_success" else "load_failure"
        InterstitialDiagnostics.record(
            context = context,
            adStage = stage,
            requestScreen = placement,
            attemptKind = attemptKind,
            loadId = traceId,
            showScreen = showScreen,
            errorCode = errorCode,
            errorValue = errorValue,
        )
    }

    fun showAttempt(screen: String) {
        if (state != AdTraceState.READY) return
        state = AdTraceState.SHOWING
        showScreen = screen
        // Recorded after showScreen is set, so this event already carries the screen.
        logEvent("show_attempt")
    }

    fun showFailure(
        errorCode: String,
        errorValue: Int? = null,
    ) {
        if (state != AdTraceState.SHOWING) return
        state = AdTraceState.DONE
        InterstitialDiagnostics.record(
            context = context,
            adStage = "show_failure",
            requestScreen = placement,
            attemptKind = attemptKind,
            loadId = traceId,
            showScreen = showScreen,
            errorCode = errorCode,
            errorValue = errorValue,
        )
    }

    fun impression() {
        if (state != AdTraceState.SHOWING) return
        state = AdTraceState.DONE
        logEvent("impression")
    }

    private fun logEvent(adStage: String) {
        InterstitialDiagnostics.record(
            context = context,
            adStage = adStage,
            requestScreen = placement,
            attemptKind = attemptKind,
            loadId = traceId,
            showScreen = showScreen,
        )
    }
}
