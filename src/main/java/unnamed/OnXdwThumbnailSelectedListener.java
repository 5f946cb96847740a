// Thumbnail pick in the XDW viewer: closes the thumbnail sheet and jumps to the 0-based page.
package unnamed;

import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

public final class OnXdwThumbnailSelectedListener implements OnItemClickListener {
    private final ViewXdwActivity activity;

    public OnXdwThumbnailSelectedListener(ViewXdwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void clicked(int position) {
        activity.dismissThumbnailDialog();
        new ViewerIntCallback(activity, (byte) 0).accept(position);
    }
}
