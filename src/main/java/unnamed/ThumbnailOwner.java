/* What a thumbnail loader asks for pages: the HWP thumbnail dialog, whose host renders them. */
package unnamed;

import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;

public class ThumbnailOwner {
    public final HwpThumbnailDialogFragment fragment;

    public ThumbnailOwner(HwpThumbnailDialogFragment fragment) {
        this.fragment = fragment;
    }
}
