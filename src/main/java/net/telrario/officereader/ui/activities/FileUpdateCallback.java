/*
 * Keeps a viewer activity in step with file changes made elsewhere. A deletion notifies and closes
 * the viewer, and a rename moves it onto the new path and title. Updates for items that are not
 * DocItem instances are ignored.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;

import unnamed.ActionBarUtils;

public final class FileUpdateCallback implements OnUpdateCallback {
    public final BaseViewerActivity activity;

    public FileUpdateCallback(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int action, AbsItem item) {
        if (item instanceof DocItem) {
            DocItem updateItem = (DocItem) item;
            // 2: deleted, 1: renamed
            if (action == 2) {
                // Listeners are told of the deletion before the activity finishes.
                activity.notifyFileDeleted(activity.filePath);
                activity.finish();
            } else if (action == 1) {
                // notifyFileRenamed is given the old path, so it must run before filePath is
                // overwritten. Action values other than 1 and 2 do nothing.
                activity.notifyFileRenamed(activity.filePath, updateItem.data);
                activity.filePath = updateItem.data;
                ActionBarUtils.setTitle(activity.getSupportActionBar(), updateItem.fileName);
            }
        }
    }
}
