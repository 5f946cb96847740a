/*
 * Sets the activity's isTextSelected flag to false whenever the watched view loses focus; gaining
 * focus leaves the flag unchanged.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

/**
 * Clears the text selection flag when the view loses focus.
 */
public final class TextSelectionFocusListener implements View.OnFocusChangeListener {

    public final BaseViewerActivity activity;

    public TextSelectionFocusListener(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            activity.isTextSelected = false;
        }
    }
}
