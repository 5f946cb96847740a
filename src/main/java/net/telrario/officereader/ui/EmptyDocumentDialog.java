package net.telrario.officereader.ui;

import android.app.Activity;

/* Dialog helpers for documents with nothing to show: an action runs only while its activity is usable. */
public final class EmptyDocumentDialog {
    private EmptyDocumentDialog() {
    }

    public static boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
