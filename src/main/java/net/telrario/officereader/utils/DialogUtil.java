/*
 * Shows and dismisses dialogs, logging any exception instead of letting it escape. Before a
 * MaterialDialog is shown, its window background is set to the rounded-corner drawable. The
 * orientation-lock variant, and onShow, lock the screen orientation first. onHide is the only call
 * here that unlocks it.
 */
package net.telrario.officereader.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ralderen.utils.LogUtil;
import com.ralderen.utils.OrientationUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Objects;

import net.telrario.officereader.R;

public class DialogUtil {

	public static void dismiss(Dialog dialog) {
		if (dialog == null) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	public static void showMaterialDialog(MaterialDialog materialDialog) {
		try {
			Window window = materialDialog.getWindow();
			// If there is no window, requireNonNull throws. The catch logs it and the dialog is
			// not shown.
			Objects.requireNonNull(window).setBackgroundDrawableResource(R.drawable.background_all_round_corner);
			materialDialog.show();
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	public static void showMaterialDialogWithOrientationLock(Context context, MaterialDialog dialog) {
		try {
			OrientationUtil.lock(context);
			showMaterialDialog(dialog);
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/** Called when a dialog fragment shows: holds the screen in its orientation while it is up. */
	public static void onShow(Context context) {
		OrientationUtil.lock(context);
	}

	/** Paired with onShow when the dialog goes away. */
	public static void onHide(Context context) {
		OrientationUtil.unlock(context);
	}
}
