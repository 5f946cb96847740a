package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;

// Opens the section named in the large-text editor's dialog (e.g. the one that failed to decode).
public final class JumpListener implements DialogInterface.OnClickListener {
    public final EditLargeTextActivity activity;
    public final int page;

    public JumpListener(EditLargeTextActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.seekAfterSnapshot(page, false);
    }
}
