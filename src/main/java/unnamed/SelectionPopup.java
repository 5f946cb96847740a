/*
 * Builds the review dialog around a plain RecyclerView owned by the controller's activity and
 * fills it with the controller's current selected files. setFiles lets the controller push later
 * selections into the same adapter, and opening the dialog resets the controller's review chevron
 * rotation to 0.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.telrario.officereader.ui.selection.FileSelectionController;

// Review popup of the selected files; removing a row takes the file out of the selection.
public final class SelectionPopup extends AppCompatDialog {
    public final SelectedFilesAdapter adapter;

    public SelectionPopup(FileSelectionController controller) {
        super(controller.activity);
        RecyclerView list = new RecyclerView(controller.activity);
        list.setLayoutManager(new LinearLayoutManager(controller.activity));
        // With no item animator, adapter updates redraw without animation.
        list.setItemAnimator(null);
        adapter = new SelectedFilesAdapter(new ControllerSupplier(controller, (byte) 0));
        list.setAdapter(adapter);
        // The list fills the dialog's width, while its height wraps the rows.
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setTitle(net.telrario.officereader.R.string.file_selection_review_title);
        setFiles(controller.getSelectedFiles());
        controller.reviewChevron.setRotation(0f);
    }

    public void setFiles(List files) {
        adapter.updateItems(files);
    }
}
