/*
 * Shows a remove-from-recents bottom sheet by passing everything to RemoveDialogs with
 * RemoveAction.RECENT; the short overload defaults the close delay to -1.
 */
package net.telrario.officereader.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import unnamed.RemoveAction;
import unnamed.RemoveDialogs;

public final class RemoveRecentDialog {

  public interface OnRemoveListener {
    boolean onRemove();
  }

  public static BottomSheetDialog show(final @NonNull Context context, final @NonNull String title, final @NonNull String message, final long closeDelayMillis,
      final @Nullable OnRemoveListener onRemove) {
    // Unlike the favorites dialog, the taskbar-icon flag is always false here, and a null listener
    // is passed on as null.
    return RemoveDialogs.showRemoveDialog(context, title, message, closeDelayMillis, false, RemoveAction.RECENT,
        onRemove == null ? null : onRemove::onRemove);
  }

  public static BottomSheetDialog show(final @NonNull Context context, final @NonNull String title, final @NonNull String message, final @Nullable OnRemoveListener onRemove) {
    return show(context, title, message, -1L, onRemove);
  }
}
