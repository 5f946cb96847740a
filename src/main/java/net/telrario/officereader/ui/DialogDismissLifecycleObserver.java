package net.telrario.officereader.ui;

import net.telrario.officereader.utils.DialogUtils;

import unnamed.sh1;
import unnamed.w04;
import unnamed.xg;

public final class DialogDismissLifecycleObserver implements sh1 {
    public final xg dialog;

    public DialogDismissLifecycleObserver(xg dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(w04 owner) {
        // On onDestroy the dialog is dismissed through DialogUtils, so it does not outlive the
        // owner.
        DialogUtils.dismiss(dialog);
    }
}
