/*
 * Confirm handler for an encoding choice: it reads the spinner position, and when that position is
 * in range, the host activity is alive and the dialog is showing, it dismisses the dialog and
 * hands the chosen encoding string to the callback. The shared AtomicBoolean makes that delivery
 * happen at most once across repeated clicks.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.telrario.officereader.ui.XsvEncodingDialog;
import net.telrario.officereader.utils.DialogUtils;

public final class EncodingSelectClickListener implements View.OnClickListener {
	public final Spinner spinner;
	public final ArrayList encodings;
	public final HostActivity settings;
	public final Dialog2 dialog;
	public final AtomicBoolean handled;
	public final Consumer selectionCallback;

	public EncodingSelectClickListener(Spinner spinner, ArrayList encodings, HostActivity settings, Dialog2 dialog, AtomicBoolean handled, Consumer selectionCallback) {
		this.spinner = spinner;
		this.encodings = encodings;
		this.settings = settings;
		this.dialog = dialog;
		this.handled = handled;
		this.selectionCallback = selectionCallback;
	}

	@Override
	public final void onClick(View view) {
		Spinner selected = spinner;
		String[] encodingNames = XsvEncodingDialog.encodingNames;
		int selectedIndex = selected.getSelectedItemPosition();
		boolean valid = true;

		// getSelectedItemPosition returns a negative value when nothing is selected, which this
		// range check rejects.
		if (selectedIndex >= 0 && selectedIndex < encodings.size()) {
			HostActivity host = this.settings;

			if (XsvEncodingDialog.isActivityAlive(host)) {
				Dialog2 dialog = this.dialog;
				boolean showing = dialog.isShowing();

				if (showing) {
					AtomicBoolean wrapper = this.handled;
					boolean notExpected = false;

					// Only the first caller to flip handled from false to true goes on to dismiss
					// and deliver.
					if (wrapper.compareAndSet(notExpected, valid)) {
						Dialog target = this.dialog;
						DialogUtils.dismiss(target);

						String[] names = XsvEncodingDialog.encodingNames;
						ArrayList encodings = this.encodings;
						Object current = encodings.get(selectedIndex);
						// The cast fails with ClassCastException if the list holds a non-String.
						current = (String) current;

						Consumer callback = this.selectionCallback;
						callback.accept(current);
					}
				}
			}
		}
	}
}
