package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.telrario.officereader.ui.SelectionOverlayLayout;

// A new read-aloud status text may change the overlay's height, so the overlay is laid out again.
public final class StatusTextWatcher implements TextWatcher {
    public final byte kind;
    public final SelectionOverlayLayout layout;

    public StatusTextWatcher(byte kind, SelectionOverlayLayout layout) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        layout.scheduleLayout();
    }
}
