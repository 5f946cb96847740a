/*
 * Handles the result of a file-picking activity. On success it resolves the file Uri, persists any
 * read permission offered with the result, and starts an import whose output goes to an
 * ImportedFileConsumer. A newer pick cancels the import started by the previous one.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.tasks.ContentFileImportTask;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;


public final class ActivityResultOpenFileCallback implements ActivityResultCallback<ActivityResult> {
    public final ComponentActivity activity;
    public ContentFileImportTask importTask;

    public ActivityResultOpenFileCallback(ComponentActivity activity) {
        this.activity = Objects.requireNonNull(activity);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Objects.requireNonNull(result);
        // Cancelled picks, results without data and data with no resolvable Uri are ignored
        // without any feedback.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Uri uri = ContentPathFinder.getIntentFileUri(data);
                if (uri != null) {
                    ComponentActivity activity = this.activity;
                    ImportedDocumentStore.persistOfferedReadPermission(activity, data);
                    // Cancels an import still held from an earlier pick before it is replaced.
                    if (importTask != null) {
                        importTask.cancel();
                    }
                    importTask = ContentFileImportTask
                            .start(activity, uri, data.getType(), new ImportedFileConsumer(this))
                            .cancelOnDestroy(activity);
                }
            }
        }
    }
}
