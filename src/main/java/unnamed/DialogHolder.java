package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/** An alert dialog built by DialogBuilder (an AppDialog); dialog is the interface its list clicks report. */
public class DialogHolder extends AppDialog {
    public final DialogInterface dialog = this;

    public DialogHolder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
