/*
 * A click listener that dismisses its dialog through DialogUtils; every contextId, 0 or any other,
 * takes the same path.
 */
package unnamed;

import android.view.View;

import java.util.regex.Pattern;

import net.telrario.officereader.ui.ConvertFormatDialog;
import net.telrario.officereader.utils.DialogUtils;

public final class DismissDialogClickListener implements View.OnClickListener {
	public final ConvertSheetDialog dialog;
	public final byte contextId;
    
	/**
	 * contextId is stored, but as onClick stands it changes nothing about what a click does.
	 */
	public DismissDialogClickListener(ConvertSheetDialog dialog, byte contextId) {
		this.contextId = contextId;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch (this.contextId) {
			case 0:
			default:
				Pattern pattern = ConvertFormatDialog.CONVERSION_PATTERN;
				DialogUtils.dismiss(dialog);
		}
	}
}
