/*
 * Runs one edit-screen action chosen by the code given at construction. Code 0 clears the
 * in-progress flag, 1 discards the draft and closes the screen, 2 and 3 step one page back or
 * forward, and 4 refits the page and redraws. Codes 5 and 6 open the text-size or stroke-width
 * picker, 7 and 8 undo or redo, and any other code applies the edits.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

public final class EditPdfClickAction implements Runnable {

	public final byte action;
	public final EditPdfActivity activity;

	public EditPdfClickAction(EditPdfActivity activity, byte action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				activity.actionInProgress = false;
				break;
			case 1:
				activity.editorView.discardDraft();
				activity.finish();
				break;
			case 2:
				activity.changePage(-1);
				break;
			case 3:
				activity.changePage(1);
				break;
			case 4:
				activity.pageView.fitPage();
				activity.editorView.viewport(1.0F, 0.5F, 0.5F);
				activity.refreshView();
				break;
			case 5:
				// The current value is passed as the preselected size. Listener code 0 here and
				// code 1 in the stroke-width case let one listener class tell the two pickers
				// apart.
				activity.showSizePicker(R.string.pdf_edit_text_size,
						new float[] {8f, 10f, 12f, 14f, 16f, 20f, 24f, 32f, 48f},
						activity.textSize, new SizePickedListener(activity, (byte) 0));
				break;
			case 6:
				activity.showSizePicker(R.string.pdf_edit_stroke_width,
						new float[] {1f, 2f, 3f, 4f, 6f, 8f},
						activity.strokeWidth, new SizePickedListener(activity, (byte) 1));
				break;
			case 7:
				activity.editorView.undo();
				break;
			case 8:
				activity.editorView.redo();
				break;
			default:
				activity.applyEdits(true);
				break;
		}
	}
}
