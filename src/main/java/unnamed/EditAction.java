/* An edit reported by the Markdown editor page, applied to the view model on the main thread. */
package unnamed;

import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;

/**
 * Its target must be an EditMdActivity; any other object fails the cast in accept.
 */
public final class EditAction implements Consumer {
    public final EditorJsBridge bridge;
    public final int cursor;
    public final int generation;
    public final int nextRev;
    public final String newText;

    public EditAction(EditorJsBridge bridge, int cursor, int generation, int nextRev, String newText) {
        this.bridge = bridge;
        this.cursor = cursor;
        this.generation = generation;
        this.nextRev = nextRev;
        this.newText = newText;
    }

    @Override
    public final void accept(Object target) {
        EditMdActivity activity = (EditMdActivity) target;
        MarkdownEditorViewModel model = activity.viewModel;
        // Nothing is applied once the activity is destroyed, before the model is ready, or when
        // the text is missing.
        if (activity.destroyed || model == null || !model.isReady() || newText == null) return;
        String old = model.getSource();
        // Only the changed span is replaced: the common prefix and suffix stay untouched.
        int start = 0;
        int max = Math.min(old.length(), newText.length());
        while (start < max && old.charAt(start) == newText.charAt(start)) start++;
        int oldEnd = old.length();
        int newEnd = newText.length();
        // Both ends stay at or above start, so the suffix never overlaps the prefix. For old "aa"
        // and new "aaa", start is 2 and the result is an insertion of "a" at 2.
        while (oldEnd > start && newEnd > start && old.charAt(oldEnd - 1) == newText.charAt(newEnd - 1)) {
            oldEnd--;
            newEnd--;
        }
        // Identical texts leave nothing to replace, so the model is not called.
        if (start == oldEnd && start == newEnd) return;
        if (model.applyEdit(start, oldEnd, newText.substring(start, newEnd))) {
            // The bridge's cursor and dirty flag change only when the model accepted the edit.
            bridge.cursor = cursor;
            bridge.dirty = model.isDirty();
        }
    }
}
