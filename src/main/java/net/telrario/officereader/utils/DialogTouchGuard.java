package net.telrario.officereader.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guards the app's dialogs: their windows drop touches made while another window covers them, and
 * a text field's selection inside them is put away while the owning activity is paused.
 */
public final class DialogTouchGuard {
    private static final Map<Dialog, Boolean> installed = new WeakHashMap<>();
    private static final Map<Activity, TextView> pausedFocus = new WeakHashMap<>();

    private DialogTouchGuard() {
    }

    public static void install(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().getDecorView().setFilterTouchesWhenObscured(true);
        installed.put(dialog, Boolean.TRUE);
    }

    /** Installs the guard on the dialog of every dialog fragment that starts in this manager. */
    public static void registerFragmentDialogs(FragmentManager manager) {
        manager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof DialogFragment) {
                    install(((DialogFragment) f).getDialog());
                }
            }
        }, true);
    }

    /** Clears the focused text field of the activity's showing dialogs, hiding its handles. */
    public static void pauseOwnedTextHandles(Activity activity) {
        for (Dialog dialog : installed.keySet().toArray(new Dialog[0])) {
            if (dialog == null || !dialog.isShowing() || dialog.getOwnerActivity() != activity) {
                continue;
            }
            View focus = dialog.getCurrentFocus();
            if (focus instanceof TextView && ((TextView) focus).hasSelection()) {
                pausedFocus.put(activity, (TextView) focus);
                focus.clearFocus();
            }
        }
    }

    /** Gives focus back to the field that pauseOwnedTextHandles cleared, if it is still shown. */
    public static void restoreOwnedTextHandles(Activity activity) {
        TextView view = pausedFocus.remove(activity);
        if (view != null && view.isAttachedToWindow()) {
            view.requestFocus();
        }
    }
}
