/*
 * Shows a remove-from-favorites bottom sheet by passing everything to RemoveDialogs with
 * RemoveAction.FAVORITE. The shorter overloads default the close delay to -1 and the taskbar-icon
 * flag to false.
 */
package net.telrario.officereader.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import unnamed.RemoveAction;
import unnamed.RemoveDialogs;

public final class RemoveFavoriteDialog {

  public interface OnRemoveListener {
    boolean onRemove();
  }

  public static BottomSheetDialog show(final @NonNull Context context, final @NonNull String title, final @NonNull String message, final long closeDelayMillis,
      final @Nullable OnRemoveListener onRemove) {
    return show(context, title, message, closeDelayMillis, false, onRemove);
  }

  public static BottomSheetDialog show(final @NonNull Context context, final @NonNull String title, final @NonNull String message, final long closeDelayMillis,
      final boolean useSystemTaskbarIcon, final @Nullable OnRemoveListener onRemove) {
    // A null listener is passed on as null; otherwise the method reference adapts onRemove to the
    // type RemoveDialogs expects and keeps its boolean result.
    return RemoveDialogs.showRemoveDialog(context, title, message, closeDelayMillis, useSystemTaskbarIcon, RemoveAction.FAVORITE,
        onRemove == null ? null : onRemove::onRemove);
  }

  public static BottomSheetDialog show(final @NonNull Context context, final @NonNull String title, final @NonNull String message, final @Nullable OnRemoveListener onRemove) {
    // This overload goes straight to the full form with the defaults, skipping the five-argument
    // overload.
    return show(context, title, message, -1L, false, onRemove);
  }
}
