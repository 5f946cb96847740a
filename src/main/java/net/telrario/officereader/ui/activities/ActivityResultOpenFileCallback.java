package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.tasks.ContentFileImportTask;

import unnamed.DispatchConsumer;
import unnamed.jo0;
import unnamed.r9;
import unnamed.s9;

public final class ActivityResultOpenFileCallback implements s9<r9> {
    public final jo0 activity;
    public ContentFileImportTask importTask;

    public ActivityResultOpenFileCallback(jo0 activity) {
        this.activity = (jo0) Objects.requireNonNull(activity);
    }

    @Override
    public void onActivityResult(r9 result) {
        Objects.requireNonNull(result);
        // Only RESULT_OK with intent data and a resolvable URI starts an import. Everything else
        // is ignored without feedback.
        if (result.a == Activity.RESULT_OK) {
            Intent data = result.b;
            if (data != null) {
                Uri uri = ContentPathFinder.getIntentFileUri(data);
                if (uri != null) {
                    jo0 activity = this.activity;
                    // Persist the offered read permission before the import starts reading the
                    // URI.
                    ImportedDocumentStore.persistOfferedReadPermission(activity, data);
                    // A previous import still running is cancelled, so only the latest pick is
                    // imported.
                    if (importTask != null) {
                        importTask.cancel();
                    }
                    // cancelOnDestroy ties the task to the activity's lifetime.
                    importTask = ContentFileImportTask
                            .start(activity, uri, data.getType(), new DispatchConsumer((byte) 1, this))
                            .cancelOnDestroy(activity);
                }
            }
        }
    }
}
