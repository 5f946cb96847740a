/*
 * Turns a WebView callback value into a copy-saved flag and reports it to EditHwpActivity,
 * together with the index and flag fixed at construction.
 */
package unnamed;

import android.webkit.ValueCallback;

import net.telrario.officereader.ui.activities.edit.EditHwpActivity;

public final class CopySavedCallback implements ValueCallback {

    public final EditHwpActivity activity;
    public final int index;
    public final boolean flag;

    public CopySavedCallback(EditHwpActivity activity, int index, boolean flag) {
        this.activity = activity;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public void onReceiveValue(Object value) {
        // Only the exact string "true" counts; null or any other string reports false.
        boolean copySaved = "true".equals((String) value);
        activity.onTransientUiClosed(index, flag, copySaved);
    }
}
