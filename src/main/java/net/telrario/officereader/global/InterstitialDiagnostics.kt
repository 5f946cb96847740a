/*
 * Sends every interstitial diagnostic stage as the single "interstitial_diag" event, with ad_stage
 * telling the stages apart. record builds the parameter Bundle through parameters and logs it with
 * FirebaseAnalytics. RuntimeException and LinkageError are swallowed, so a logging failure never
 * reaches the ad code that called it.
 */
package net.telrario.officereader.global

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs interstitial ad diagnostic events to Firebase Analytics.
 */
internal object InterstitialDiagnostics {
    fun record(
        context: Context,
        adStage: String,
        requestScreen: String,
        attemptKind: String,
        loadId: String,
        showScreen: String? = null,
        errorCode: String? = null,
        errorValue: Int? = null,
    ) {
        try {
            val parameters = parameters(
                adStage = adStage,
                requestScreen = requestScreen,
                attemptKind = attemptKind,
                loadId = loadId,
                showScreen = showScreen,
                errorCode = errorCode,
                errorValue = errorValue,
            )
            // Uses the application context rather than the context passed in.
            FirebaseAnalytics.getInstance(context.applicationContext)
                .logEvent("interstitial_diag", parameters)
        } catch (e: RuntimeException) {
            // Failures while logging diagnostics are ignored.
        } catch (e: LinkageError) {
            // Failures while logging diagnostics are ignored.
        }
    }

    /**
     * Left out of the Bundle when null: showScreen, errorCode and errorValue. A load_request event
     * therefore holds only the four required keys.
     */
    internal fun parameters(
        adStage: String,
        requestScreen: String,
        attemptKind: String,
        loadId: String,
        showScreen: String? = null,
        errorCode: String? = null,
        errorValue: Int? = null,
    ): Bundle = Bundle().apply {
        putString("ad_stage", adStage)
        putString("request_screen", requestScreen)
        putString("attempt_kind", attemptKind)
        putString("load_id", loadId)
        showScreen?.let { putString("show_screen", it) }
        errorCode?.let { putString("error_code", it) }
        // The Int is widened and stored as a long.
        errorValue?.let { putLong("error_value", it.toLong()) }
    }
}
