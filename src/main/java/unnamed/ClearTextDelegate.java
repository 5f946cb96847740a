/* Clear-text end icon of a text field: shown while the field holds text, a tap empties it. */
package unnamed;

import android.view.View;
import android.widget.EditText;

public class ClearTextDelegate {
    public EditText editText;
    public final View clearIcon;

    public ClearTextDelegate(EditText editText, View clearIcon) {
        this.editText = editText;
        this.clearIcon = clearIcon;
    }

    public void refreshState() {
        boolean hasText = editText != null && editText.getText() != null && editText.length() > 0;
        if (clearIcon != null) {
            clearIcon.setVisibility(hasText ? View.VISIBLE : View.GONE);
        }
    }
}
