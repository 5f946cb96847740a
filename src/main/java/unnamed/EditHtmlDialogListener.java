/*
 * Handles a pick in the HTML editor's style or font-size dialog by sending the matching command to
 * the editor and showing the picked option in the bound text view.
 */
package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;

public final class EditHtmlDialogListener implements DialogInterface.OnClickListener {
	public final byte mode;
	public final EditHtmlActivity editor;
	public final String[] options;

	public EditHtmlDialogListener(EditHtmlActivity editHtmlActivity, String[] strArr, byte mode) {
		this.mode = mode;
		this.editor = editHtmlActivity;
		this.options = strArr;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (this.mode) {
			case 0:
				// Mode 0 maps indexes 0, 1 and 2 to p, h1 and h2, so a higher index throws
				// ArrayIndexOutOfBoundsException.
				this.editor.sendCommand("style", new String[]{"p", "h1", "h2"}[i]);
				this.editor.binding.htmlEditorPanelStyle.setText(this.options[i]);
				return;
			default:
				this.editor.sendCommand("fontSize", this.options[i]);
				this.editor.binding.htmlEditorFontSize.setText(this.options[i]);
				return;
		}
	}
}
