/* Bottom action/details dialog whose close button dismisses it. */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class ActionDialog extends AppCompatDialog {
    public ActionDialog(Context context) {
        super(context);
    }
}
