/*
 * Lifecycle observer that dismisses one dialog through the shared DialogUtils helper when its
 * owner is destroyed; the other lifecycle callbacks keep their no-op defaults.
 */
package net.telrario.officereader.ui;

import net.telrario.officereader.utils.DialogUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import unnamed.Dialog2;
import androidx.lifecycle.LifecycleOwner;

/** 호스트가 파괴되면 대화상자를 닫는다. */
public final class DialogDismissOnDestroy implements DefaultLifecycleObserver {
    public final Dialog2 dialog;

    public DialogDismissOnDestroy(final Dialog2 dialog) { this.dialog = dialog; }

    @Override
    public void onDestroy(final LifecycleOwner owner) { DialogUtils.dismiss(dialog); }
}
