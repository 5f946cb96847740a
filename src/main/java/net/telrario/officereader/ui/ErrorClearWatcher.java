/* Text typed into a PDF form dialog's input: the shown error goes away with the edit. */
package net.telrario.officereader.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class ErrorClearWatcher implements TextWatcher {
    public final TextView error;

    public ErrorClearWatcher(TextView error) {
        this.error = error;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        error.setVisibility(View.GONE);
    }
}
