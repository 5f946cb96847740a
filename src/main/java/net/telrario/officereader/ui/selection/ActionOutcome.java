package net.telrario.officereader.ui.selection;

import android.content.Intent;

/**
 * What a selection action produced: its per-file result and, for a share, the chooser to launch.
 */
public final class ActionOutcome {
    public final FileSelectionActions.Result result;
    public final Intent intent;

    public ActionOutcome(FileSelectionActions.Result result, Intent intent) {
        this.result = result;
        this.intent = intent;
    }
}
