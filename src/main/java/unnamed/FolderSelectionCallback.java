/*
 * Does nothing once the fragment's activity is gone or finishing. A file with no viewer intent
 * shows a load-error toast. Otherwise its absolute path goes in the filePath extra and is stored
 * in the fragment's thumbnailPath before the viewer starts.
 */
package unnamed;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.files.FolderFragment;
import net.telrario.officereader.files.OnClickCallback;
import net.telrario.officereader.utils.ViewerActivityUtils;

// A tapped entry of a folder list: a folder opens as the next breadcrumb, a document opens in its viewer.
public final class FolderSelectionCallback implements OnClickCallback {
    public final FolderFragment fragment;

    public FolderSelectionCallback(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(File file) {
        FragmentActivity activity = fragment.getActivity();
        if (file == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (file.isDirectory()) {
            // A folder tapped while the fragment sits in any other activity is ignored.
            if (activity instanceof FolderActivity) {
                ((FolderActivity) activity).addTab(file.getName(), file.getAbsolutePath());
            }
            return;
        }
        String path = file.getAbsolutePath();
        Intent intent = ViewerActivityUtils.getViewerIntent(activity, path);
        // getViewerIntent returns null when it finds no viewer for the path.
        if (intent == null) {
            ToastHelper.show(activity, R.string.err_msg_load_file);
            return;
        }
        intent.putExtra("filePath", path);
        fragment.thumbnailPath = path;
        activity.startActivity(intent);
    }
}
