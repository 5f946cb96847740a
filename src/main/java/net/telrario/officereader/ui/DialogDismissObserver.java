package net.telrario.officereader.ui;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import net.telrario.officereader.utils.DialogUtils;

public final class DialogDismissObserver implements DefaultLifecycleObserver {
    public final Dialog dialog;

    public DialogDismissObserver(Dialog dialog) {
        this.dialog = dialog;
    }

    /** The form the convert and page-jump dialogs use; every kind dismisses on destroy alike. */
    public DialogDismissObserver(byte kind, Dialog dialog) {
        this(dialog);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Dismisses through DialogUtils on onDestroy, so the dialog does not outlive its owner.
        DialogUtils.dismiss(dialog);
    }
}
