/*
 * Ties a delete-file dialog to its host's lifecycle: on onDestroy it dismisses the wrapper first,
 * then its inner dialog through the shared helper, so neither outlives the host.
 */
package net.telrario.officereader.ui;

import net.telrario.officereader.utils.DialogUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** 호스트가 파괴되면 삭제 대화상자를 정리하고 닫는다. */
public final class DeleteFileDialogDismissOnDestroy implements DefaultLifecycleObserver {
    public final DeleteFileDialog sfmDialog;

    public DeleteFileDialogDismissOnDestroy(final DeleteFileDialog dialog) {
        this.sfmDialog = dialog;
    }

    @Override
    public void onDestroy(final LifecycleOwner owner) {
        sfmDialog.dismiss();
        DialogUtils.dismiss(sfmDialog.dialog);
    }
}
