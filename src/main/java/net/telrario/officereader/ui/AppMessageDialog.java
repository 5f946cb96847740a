/*
 * Builds the app's standard message modal from a title, a body and one or two buttons, in blocking
 * and cancelable variants. Every entry point funnels into createDialog, which refuses to run off
 * the main thread or for a finishing activity, inflates a custom layout, adapts the button row to
 * the neutral button and the font scale, and then shows the dialog. One AtomicBoolean is shared by
 * both button listeners, the cancel listener, the lifecycle observer and the dismiss callback.
 * dismissOnce runs its callback only when it is the first to flip that flag.
 */
package net.telrario.officereader.ui;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.CancelListener;
import unnamed.DismissCallback;
import unnamed.DismissOnDestroyObserver;
import unnamed.ErrorLogger;

/**
 * Displays the shared theme-aware modal for short confirmations and messages.
 */
public final class AppMessageDialog {
    /**
     * Shows a modal whose body is already localized.  Use this overload when the text contains
     * a document title or another dynamic value; the resource overload delegates here.  When
     * invoked off the main thread the method becomes a no-op so callers cannot accidentally
     * violate Android's UI threading rules.
     */
    public static AlertDialog show(
        Activity activity, int title, CharSequence message,
        int positiveButton, Runnable onPositive,
        int neutralButton, Runnable onNeutral)
        {
            return createDialog(activity, title, message, positiveButton, onPositive,
                neutralButton, onNeutral, false, null);
        }

        /**
         * Resolves the message resource through activity.getText, which keeps any styling in the
         * CharSequence, before delegating; the null check comes first because getText needs the
         * activity.
         */
        public static AlertDialog show(
            Activity activity, int title, int message,
            int positiveButton, Runnable onPositive,
            int neutralButton, Runnable onNeutral)
            {
                if (activity == null) return null;
                return show(activity, title, activity.getText(message), positiveButton, onPositive,
                    neutralButton, onNeutral);
            }

            /**
             * Shows the message modal as a cancelable dialog.
             */
            public static AlertDialog showOptional(
                Activity activity, int title, CharSequence message,
                int positiveButton, Runnable onPositive,
                int neutralButton, Runnable onNeutral)
                {
                    return createDialog(activity, title, message, positiveButton, onPositive,
                        neutralButton, onNeutral, true, null);
                }

                /**
                 * Cancelable counterpart of the resource overload; it returns null for a null
                 * activity before resolving the text.
                 */
                public static AlertDialog showOptional(
                    Activity activity, int title, int message,
                    int positiveButton, Runnable onPositive,
                    int neutralButton, Runnable onNeutral)
                    {
                        if (activity == null) return null;
                        return showOptional(activity, title, activity.getText(message),
                            positiveButton, onPositive, neutralButton, onNeutral);
                    }

                    /**
                     * Adds a dismissal runnable that is passed through to the dismiss listener;
                     * the other overloads pass null there.
                     */
                    public static AlertDialog showOptional(
                        Activity activity, int title, int message,
                        int positiveButton, Runnable onPositive,
                        int neutralButton, Runnable onNeutral,
                        Runnable onDismissed)
                        {
                            if (activity == null) return null;
                            return createDialog(activity, title, activity.getText(message),
                                positiveButton, onPositive, neutralButton, onNeutral, true, onDismissed);
                        }

                        public static AlertDialog createDialog(
                            Activity activity, int title, CharSequence message,
                            int positiveButton, Runnable onPositive,
                            int neutralButton, Runnable onNeutral,
                            boolean cancelable, Runnable onDismissed)
                            {
                                if (Looper.myLooper() != Looper.getMainLooper()) return null;
                                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;

                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.AppMessageDialogTheme);
                                View root = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_app_message, null);
                                builder.setView(root);
                                // The cancelable argument is stored in the builder params, while
                                // outside touches are switched off for every variant just below.
                                builder.setCancelable(cancelable);
                                AlertDialog dialog = builder.create();
                                dialog.setOwnerActivity(activity);
                                dialog.setCanceledOnTouchOutside(false);

                                ((TextView)root.findViewById(R.id.app_message_title)).setText(title);
                                ((TextView)root.findViewById(R.id.app_message_body)).setText(message);
                                TextView positive = root.findViewById(R.id.app_message_confirm);
                                TextView neutral = root.findViewById(R.id.app_message_cancel);
                                positive.setText(positiveButton);
                                // The neutral button appears only when both its label and its
                                // action are given, so a label id of 0 or a null runnable hides
                                // it.
                                boolean showNeutral = neutralButton != 0 && onNeutral != null;
                                neutral.setVisibility(showNeutral ? View.VISIBLE : View.GONE);
                                if (showNeutral) {
                                    neutral.setText(neutralButton);
                                } else {
                                    // Without a neutral button the confirm button needs no start margin.
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)positive
                                        .getLayoutParams();
                                    // Without a neutral button, the confirm button's start margin
                                    // is cleared.
                                    params.setMarginStart(0);
                                    positive.setLayoutParams(params);
                                }

                                // At a font scale of 1.3 or more the buttons are stacked, each
                                // with fresh full-width params that replace the margin change made
                                // above.
                                if (root.getResources().getConfiguration()
                                    .fontScale >= 1.3f) {
                                    LinearLayout actions = root.findViewById(R.id.app_message_actions);
                                    actions.setOrientation(LinearLayout.VERTICAL);
                                    for (int i = 0; i < actions.getChildCount(); i++) {
                                        View action = actions.getChildAt(i);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // The 8dp gap goes only to buttons after the first, and
                                        // only when the neutral button is visible; at density 2.75
                                        // it rounds to 22 px.
                                        if (i > 0 && showNeutral) params.topMargin = Math.round(
                                            8f * root.getResources()
                                            .getDisplayMetrics().density);
                                    action.setLayoutParams(params);
                                    }
                                }

                                ViewCompat.setAccessibilityPaneTitle(root, activity.getString(title));
                                // Shared once-only flag that all listeners and the observer
                                // receive; see dismissOnce.
                                AtomicBoolean dismiss = new AtomicBoolean();
                                final AlertDialog shown = dialog;
                                positive.setOnClickListener(v -> dismissOnce(activity, shown, dismiss, onPositive));
                                neutral.setOnClickListener(v -> dismissOnce(activity, shown, dismiss, onNeutral));
                                // Only cancelable dialogs get a cancel listener, and it receives
                                // onNeutral, so canceling is routed to the same runnable as the
                                // neutral button.
                                if (cancelable) dialog.setOnCancelListener(new CancelListener(dismiss, activity, onNeutral, (byte) 0));
                                DismissOnDestroyObserver lifecycle = new DismissOnDestroyObserver(dismiss, dialog, (byte) 0);
                                dialog.setOnDismissListener(new DismissCallback(dismiss, activity, lifecycle, onDismissed));
                                // Lifecycle registration is skipped for activities that are not
                                // u14, and this flag tells the failure path whether it must undo
                                // the registration.
                                boolean registered = activity instanceof LifecycleOwner;
                                if (registered) ((LifecycleOwner) activity).getLifecycle()
                                    .addObserver(lifecycle);
                                try {
                                    DialogUtils.showGuarded(dialog);
                                    return dialog;
                                } catch (RuntimeException failure) {
                                    // Setting the flag first makes every later dismissOnce call on
                                    // this flag do nothing, so no button callback fires while the
                                    // dialog is torn down.
                                    dismiss.set(true);
                                    if (registered) ((LifecycleOwner) activity).getLifecycle()
                                        .removeObserver(lifecycle);
                                    DialogUtils.dismiss(dialog);
                                    ErrorLogger.log(failure);
                                    return null;
                                }
                            }

                            /**
                             * For an activity that is not a u14, only the finishing and destroyed
                             * states are checked; otherwise its lifecycle state must also compare
                             * at or after i14.STARTED.
                             */
                            public static boolean isActive(Activity activity) {
                                return !activity.isFinishing()
                                && !activity.isDestroyed()
                                && (!(activity instanceof LifecycleOwner)
                                    || ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
                            }

                            public static void dismissOnce(
                                Activity activity, AlertDialog dialog,
                                AtomicBoolean dismiss, Runnable callback)
                                {
                                    // compareAndSet is tested last, so a call rejected for an
                                    // inactive activity or a hidden dialog leaves the
                                    // flag unset for a later attempt; a second tap after a
                                    // successful one sees true and stops.
                                    if (isActive(activity)
                                        && dialog.isShowing()
                                        && dismiss.compareAndSet(false, true)) {
                                            DialogUtils.dismiss(dialog);
                                            if (callback != null) callback.run();
                                        }
                                }
}
