/* The keyboard's done or enter key on a one-line field: kind 5 submits a password prompt, kind 3 taps the given confirm view. */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.telrario.officereader.ui.PasswordDialog;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final byte kind;
    public final Object target;

    public EditorActionHandler(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO && !enter) return false;
        // A hardware enter key sends a down and an up event; only the down acts.
        if (enter && event.getAction() != KeyEvent.ACTION_DOWN) return true;
        if (kind == 5) ((PasswordDialog) target).submit();
        else ((View) target).performClick();
        return true;
    }
}
