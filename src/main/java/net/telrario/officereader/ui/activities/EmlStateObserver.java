/*
 * Applies EML view-model state to ViewEmailEmlActivity, dropping null states, states that arrive
 * once the activity is finishing or destroyed, and states for another file, then shows either the
 * loading view or the result.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.viewmodels.EmlViewModel;

import unnamed.ValueObserver;

/**
 * Thin state observer that delegates rendering to {@link ViewEmailEmlActivity}.
 * Owns no business logic — only activity lifecycle guarding and state distribution.
 */
public final class EmlStateObserver implements ValueObserver {

    public final ViewEmailEmlActivity activity;

    public EmlStateObserver(ViewEmailEmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChanged(Object value) {
        EmlViewModel.State state = (EmlViewModel.State) value;
        if (state == null) return;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // Discards state whose path differs from the file the activity currently shows.
        if (!state.path.equals(activity.filePath)) return;

        if (state.loading()) {
            activity.showLoadingView(true);
        } else {
            // A finished state with a null result is passed to applyParsedModel as null.
            activity.applyParsedModel(state.result != null ? state.result.value : null);
        }
    }
}
