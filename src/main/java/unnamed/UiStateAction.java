/*
 * The Markdown editor page's toolbar state, applied on the main thread: bits 1 heading, 2 bold, 4 italic,
 * 8 list, 16 link mark the formats at the caret; bit 32 says there is something to undo; bit 64 that the page
 * is in reading mode (it switches itself on toggleReading()), which the view model keeps for the header.
 */
package unnamed;

import android.view.View;

import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;

public final class UiStateAction implements Consumer {
    public static final int[] FORMAT_BUTTONS = {
            R.id.md_editor_heading, R.id.md_editor_bold, R.id.md_editor_italic, R.id.md_editor_list, R.id.md_editor_link};
    public final int bits;
    public final int selStart;
    public final boolean dirty;

    public UiStateAction(int bits, int selStart, boolean dirty) {
        this.bits = bits;
        this.selStart = selStart;
        this.dirty = dirty;
    }

    @Override
    public final void accept(Object target) {
        EditMdActivity activity = (EditMdActivity) target;
        if (activity.destroyed || activity.binding == null) return;
        for (int i = 0; i < FORMAT_BUTTONS.length; i++) {
            View button = activity.findViewById(FORMAT_BUTTONS[i]);
            if (button != null) button.setActivated((bits & (1 << i)) != 0);
        }
        View undo = activity.findViewById(R.id.md_editor_undo);
        if (undo != null) undo.setEnabled((bits & 32) != 0);
        if (activity.viewModel.isReady()) {
            activity.viewModel.updatePosition(activity.viewModel.getActiveStart(), activity.viewModel.getScrollY(), (bits & 64) != 0);
        }
    }
}
