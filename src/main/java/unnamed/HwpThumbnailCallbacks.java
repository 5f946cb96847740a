// The HWP thumbnail dialog's page source owner and grid click handler: a tapped page goes to the host viewer and closes the dialog.
package unnamed;

import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

public final class HwpThumbnailCallbacks extends ThumbnailOwner implements OnItemClickListener {
    public HwpThumbnailCallbacks(HwpThumbnailDialogFragment fragment) {
        super(fragment);
    }

    @Override
    public void clicked(int position) {
        if (fragment.dismissed) return;
        HwpThumbnailDialogFragment.Host host = fragment.findHost();
        if (host != null) host.onHwpThumbnailSelected(position);
        fragment.dismissAllowingStateLoss();
    }
}
