/*
 * Shows one feedback message at a time as a styled card inside a Snackbar on the activity behind a
 * context, and falls back to StyleToastUtils.showFeedbackFallback when there is no usable
 * lifecycle-aware activity or attached content view. show moves to the main thread, cancels any
 * pending or visible message, then posts showWhenActive, which checks the activity again and calls
 * showCard only when it is at least STARTED. showCard builds the card, registers a FeedbackCard as
 * both lifecycle observer and Snackbar callback, and stores it in currentCard. The shared state in
 * pendingShow and currentCard is only changed from main-thread code.
 */
package net.telrario.common.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.IdentityHashMap

import kotlin.math.roundToInt

import net.telrario.officereader.R

object FeedbackMessages {

    /**
     * Bound to the main looper; used both to re-dispatch calls made off the main thread and to
     * defer presentation by one message.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Cleared by FeedbackCard.release only while it still holds that card, so releasing an older
     * card cannot clear a newer one.
     */
    private var currentCard: FeedbackCard? = null

    /**
     * The posted runnable that has not run yet, kept so the next show can remove it from the
     * queue.
     */
    private var pendingShow: Runnable? = null

    fun show(context: Context, message: String, isLongDuration: Boolean, isError: Boolean) {
        // Off-main calls repost themselves with the same arguments, so everything below runs on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { show(context, message, isLongDuration, isError) }
            return
        }

        // Prioritize the newest message. If the activity still has not reached STARTED,
        // superseding the pending presentation prevents an older error from appearing later.
        pendingShow?.let(handler::removeCallbacks)
        pendingShow = null
        // Dismissing releases the old card, which also clears currentCard, before any new card is
        // built.
        currentCard?.dismiss()

        val activity = context.findActivity()
        // Without an activity that is a LifecycleOwner, such as a plain application context, the
        // card cannot follow a lifecycle, so the fallback shows the message.
        if (activity !is LifecycleOwner) {
            StyleToastUtils.showFeedbackFallback(context, message, isLongDuration, isError)
            return
        }
        // During a configuration change the message is dropped rather than shown.
        if (activity.isChangingConfigurations) return

        if (activity.isFinishing) {
            // A destroyed activity is not used as a context; the application context carries the
            // fallback instead.
            val fallbackContext = if (activity.isDestroyed) context.applicationContext else context
            StyleToastUtils.showFeedbackFallback(fallbackContext, message, isLongDuration, isError)
            return
        }
        if (activity.isDestroyed) return

        // Held weakly so the queued runnable does not keep a finished activity alive.
        val activityReference = WeakReference<Activity>(activity)
        val applicationContext = context.applicationContext

        val runnable = Runnable {
            showWhenActive(
                activityReference,
                applicationContext,
                message,
                isLongDuration,
                isError
            )
        }
        pendingShow = runnable
        handler.post(runnable)
    }

    /**
     * Re-resolves the activity after posting and shows the card only once it is started.
     */
    private fun showWhenActive(
        activityReference: WeakReference<Activity>,
        applicationContext: Context,
        message: String,
        isLongDuration: Boolean,
        isError: Boolean
    ) {
        // Cleared first so a later show does not try to cancel a runnable that is already running.
        pendingShow = null
        // If the activity has been collected, the message is dropped without a fallback.
        val activity = activityReference.get() ?: return
        if (activity.isChangingConfigurations) return

        // A finishing activity gets the fallback instead of the card.
        if (activity.isFinishing) {
            val fallbackContext = if (activity.isDestroyed) applicationContext else activity
            StyleToastUtils.showFeedbackFallback(fallbackContext, message, isLongDuration, isError)
            return
        }
        // The cast holds because show only posts for LifecycleOwner activities. An activity that
        // is created but not yet started gets nothing, and the message is not retried.
        if (activity.isDestroyed ||
            !(activity as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        ) return

        showCard(activity, message, isLongDuration, isError)
    }

    private fun showCard(
        activity: Activity,
        message: String,
        isLongDuration: Boolean,
        isError: Boolean
    ) {
        // Only an attached content root is used as the Snackbar parent; otherwise the fallback
        // shows the message.
        val container = activity.findViewById<View?>(android.R.id.content)?.takeIf(ViewCompat::isAttachedToWindow)
            ?: run {
                StyleToastUtils.showFeedbackFallback(activity, message, isLongDuration, isError)
                return
            }

        // The text is empty because the stock content is hidden below; long messages last 6000 ms,
        // others 4000 ms.
        val snackbar = Snackbar.make(
            container,
            "",
            if (isLongDuration) 6000 else 4000
        ).setAction(R.string.lbl_close) { }
        val layout = snackbar.view as ViewGroup
        // Hides the stock Snackbar content at index 0 so only the inflated card is visible.
        layout.getChildAt(0).visibility = View.GONE
        layout.setPadding(0, 0, 0, 0)
        // Clearing the tint lets the GradientDrawable below keep its own colors.
        snackbar.setBackgroundTintList(null)

        val density = activity.resources.displayMetrics.density
        layout.background = GradientDrawable().apply {
            setColor(
                ContextCompat.getColor(
                    activity,
                    if (isError) R.color.feedback_error_surface else R.color.feedback_warning_surface
                )
            )
            // The stroke is one dp rounded to whole pixels, never below 1: density 2.75 gives 3
            // px, and density 0.75 gives 1 px.
            setStroke(
                density.roundToInt().coerceAtLeast(1),
                ContextCompat.getColor(
                    activity,
                    if (isError) R.color.feedback_error_outline else R.color.feedback_warning_outline
                )
            )
            // A 12 dp radius in pixels; at density 3 this is 36.
            cornerRadius = 12f * density
        }

        val content = LayoutInflater.from(activity)
            .inflate(R.layout.feedback_message_card, layout, false)
        // An offline message is recognised by exact text match and gets the offline title, text
        // and icon, while its colors still follow isError.
        val isOffline = message == activity.getString(R.string.err_msg_offline)
        val title = content.findViewById<TextView>(R.id.feedback_title)
        title.setText(
            when {
                isOffline -> R.string.feedback_offline_title
                isError -> R.string.feedback_error_title
                else -> R.string.feedback_warning_title
            }
        )
        title.setTextColor(
            ContextCompat.getColor(
                activity,
                if (isError) R.color.feedback_error_text else R.color.feedback_warning_text
            )
        )
        ViewCompat.setAccessibilityHeading(title, true)
        val secondaryText = ContextCompat.getColor(
            activity,
            if (isError) R.color.feedback_error_secondary_text
            else R.color.feedback_warning_secondary_text
        )
        content.findViewById<TextView>(R.id.feedback_message).apply {
            text = if (isOffline) activity.getString(R.string.feedback_offline_message) else message
            setTextColor(secondaryText)
        }
        content.findViewById<View>(R.id.feedback_icon_container).backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    activity,
                    if (isError) R.color.feedback_error_icon_surface
                    else R.color.feedback_warning_icon_surface
                )
            )
        content.findViewById<ImageView>(R.id.feedback_icon).apply {
            setImageResource(
                when {
                    isOffline -> R.drawable.ic_feedback_offline_20dp
                    isError -> R.drawable.ic_feedback_error_20dp
                    else -> R.drawable.ic_feedback_warning_20dp
                }
            )
            ImageViewCompat.setImageTintList(
                this,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        activity,
                        if (isError) R.color.feedback_error_icon else R.color.feedback_warning_icon
                    )
                )
            )
        }

        // Created before the close button is wired, so the click dismisses this specific card.
        val card = FeedbackCard(activity, snackbar, message, isLongDuration, isError)
        val targetView = content.findViewById<ImageView>(R.id.feedback_close)
        ImageViewCompat.setImageTintList(targetView, ColorStateList.valueOf(secondaryText))
        targetView.setOnClickListener { card.dismiss() }

        layout.addView(content, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        // The card is anchored above bottom_buttons only when that view is shown and attached; the
        // layout listener keeps it placed as the anchor moves.
        val anchor = activity.findViewById<View?>(R.id.bottom_buttons)?.takeIf {
            it.isShown && ViewCompat.isAttachedToWindow(it)
        }
        if (anchor != null) {
            snackbar.setAnchorView(anchor)
            snackbar.setAnchorViewLayoutListenerEnabled(true)
        }
        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE)
        // Expiry is measured from when the Snackbar is actually shown. Releasing on every
        // dismissal keeps currentCard and the observer registration in step with the Snackbar.
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onShown(transientBottomBar: Snackbar) { card.scheduleExpiry() }
            override fun onDismissed(transientBottomBar: Snackbar, event: Int) { card.release() }
        })
        // Registered before show, so onStop and onDestroy apply from the start.
        currentCard = card
        (activity as LifecycleOwner).lifecycle.addObserver(card)
        snackbar.show()
    }

    private fun Context.findActivity(): Activity? {
        // Compared by identity; a wrapper chain that loops back on itself ends the walk with null
        // instead of spinning.
        val visited = Collections.newSetFromMap(IdentityHashMap<Context, Boolean>())
        var current: Context? = this
        while (current != null && visited.add(current)) {
            if (current is Activity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    /**
     * Ties one shown card to its activity's lifecycle and tracks when its display time runs out;
     * the activity and Snackbar are held only weakly.
     */
    private class FeedbackCard(
        activity: Activity,
        snackbar: Snackbar,
        val message: String,
        val isLongDuration: Boolean,
        val isError: Boolean
    ) : DefaultLifecycleObserver {
        private val activityRef = WeakReference(activity)
        private val snackbarRef = WeakReference(snackbar)
        /**
         * Makes release run once, although both dismiss and the onDismissed callback call it.
         */
        private var closed = false
        /**
         * Stays at MAX_VALUE until the card is shown, so a card stopped before appearing counts as
         * unexpired.
         */
        private var expiresAt: Long = Long.MAX_VALUE

        fun dismiss() {
            // Releasing first means the onDismissed callback fired by the Snackbar's dismissal
            // finds the card already closed.
            release()
            snackbarRef.get()?.dismiss()
        }

        fun scheduleExpiry() {
            val snackbar = snackbarRef.get() ?: return
            val duration = snackbar.duration
            // An indefinite Snackbar never expires; otherwise, with a duration of 4000 shown at
            // uptime 10000, expiresAt is 14000.
            expiresAt = if (duration == BaseTransientBottomBar.LENGTH_INDEFINITE) {
                Long.MAX_VALUE
            } else {
                SystemClock.uptimeMillis() + duration
            }
        }

        fun release() {
            if (closed) return
            closed = true
            (activityRef.get() as? LifecycleOwner)?.lifecycle?.removeObserver(this)
            if (currentCard === this) currentCard = null
        }

        /**
         * Destruction removes the card without any fallback.
         */
        override fun onDestroy(owner: LifecycleOwner) = dismiss()

        override fun onStop(owner: LifecycleOwner) {
            if (closed) return
            val activity = activityRef.get()
            // The message is handed over only while this card is current, the activity is
            // finishing and time remains: shown at 10000 for 4000 ms and stopped at 12500, it is
            // passed on, but stopped at 15000 it is not.
            val transferToCurrentActivity =
                currentCard === this &&
                    activity?.isFinishing == true &&
                    SystemClock.uptimeMillis() < expiresAt
            // Captured before dismiss, because dismiss clears currentCard, which the check above
            // reads.
            val fallbackActivity = activity.takeIf { transferToCurrentActivity }

            dismiss()

            // A finishing activity hands a message that has not yet expired over to the fallback.
            fallbackActivity?.let {
                StyleToastUtils.showFeedbackFallback(it, message, isLongDuration, isError)
            }
        }
    }
}
