/* The contents dialog that owns a contents/bookmarks tab pager. */
package unnamed;

import net.telrario.officereader.ui.fragments.dialogs.ContentsDialogFragment;

public class ContentsTabHolder {
    public final ContentsDialogFragment dialog;

    public ContentsTabHolder(ContentsDialogFragment dialog) {
        this.dialog = dialog;
    }
}
