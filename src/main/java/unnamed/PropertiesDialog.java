// The file and folder properties sheet (a bottom action dialog).
package unnamed;

import android.content.Context;

public final class PropertiesDialog extends ActionDialog {
    public PropertiesDialog(Context context) {
        super(context);
    }
}
