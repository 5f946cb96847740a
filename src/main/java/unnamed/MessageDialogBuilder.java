// The alert dialog builder under the name the editors and file dialogs use (the work is DialogBuilder's).
package unnamed;

import android.content.Context;

public class MessageDialogBuilder extends DialogBuilder {
    public MessageDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public MessageDialogBuilder setTitle(int titleRes) {
        super.setTitle(titleRes);
        return this;
    }
}
