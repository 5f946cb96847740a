/*
 * Hides the soft keyboard from the window of the view that lost focus, using the system
 * InputMethodManager.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;


// A reading WebView that loses focus takes the keyboard down with it.
public final class WebViewFocusListener implements View.OnFocusChangeListener {
    public final BaseViewerActivity activity;

    public WebViewFocusListener(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus || activity.isFinishing()) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
