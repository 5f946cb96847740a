/*
 * Records the activity's file path and launching intent at one moment, so later code can tell
 * whether either has changed. The constructor copies the intent and reads its flags, file URI and
 * its filePath and dbFilePath extras. isSameIntent then compares these against the activity's
 * current state.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import net.telrario.officereader.global.ContentPathFinder;

public final class IntentSnapshot {
    public final BaseViewerActivity activity;

    /**
     * intentFilePath and intentDbFilePath hold the intent extras at capture time, separate from
     * filePath, which is the activity's own field.
     */
    public final String filePath;
    public final String intentFilePath;
    public final String intentDbFilePath;

    public final Intent intent;
    /**
     * A copy taken at capture time, so filterEquals can later detect changes made to the live
     * intent object.
     */
    public final Intent intentCopy;
    public final String intentAction;
    public final Uri intentFileUri;
    public final int intentFlags;

    public IntentSnapshot(BaseViewerActivity activity) {
        this.activity = activity;

        this.filePath = activity.filePath;
        this.intent = activity.getIntent();
        // A null intent leaves every intent field null, or 0 for the flags.
        this.intentCopy = intent == null ? null : new Intent(intent);
        this.intentAction = intent == null ? null : intent.getAction();
        this.intentFileUri = ContentPathFinder.getIntentFileUri(intent);
        this.intentFilePath = intent == null ? null : intent.getStringExtra("filePath");
        this.intentDbFilePath = intent == null ? null : intent.getStringExtra("dbFilePath");
        this.intentFlags = intent == null ? 0 : intent.getFlags();
    }

    public boolean isSameIntent() {
        String currentFilePath = activity.filePath;
        if (!Objects.equals(this.filePath, currentFilePath)) {
            return false;
        }

        Intent currentIntent = activity.getIntent();
        // This compares references, so a new but equal Intent set on the activity still counts as
        // a change.
        if (this.intent != currentIntent) {
            return false;
        }

        try {
            // With a null intent at both times, matching file paths are enough to return true.
            if (intent != null) {
                // filterEquals compares action, data, type, class and categories but not extras or
                // flags, so flags and the two extras are checked separately below.
                if (!intent.filterEquals(intentCopy)
                        || intent.getFlags() != intentFlags) {
                    return false;
                }

                if (!Objects.equals(intentFileUri, ContentPathFinder.getIntentFileUri(intent))) {
                    return false;
                }

                if (!Objects.equals(intentFilePath, intent.getStringExtra("filePath")) ) {
                    return false;
                }

                if (!Objects.equals(intentDbFilePath, intent.getStringExtra("dbFilePath")) ) {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure while reading the intent counts as a change.
            return false;
        }

        return true;
    }
}
