package net.telrario.officereader.ui;

import net.telrario.officereader.utils.DialogUtils;

import unnamed.sh1;
import unnamed.w04;
import unnamed.xg;

public final class DialogDismissObserver implements sh1 {
    public final xg dialog;

    public DialogDismissObserver(xg dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(w04 owner) {
        // Dismisses through DialogUtils on onDestroy, so the dialog does not outlive its owner.
        DialogUtils.dismiss(dialog);
    }
}
