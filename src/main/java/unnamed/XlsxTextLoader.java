/*
 * Loads the plain text of an XLSX file for a preview activity, in two steps run by the same class.
 * Mode 0 reads the file and posts a mode 1 instance to the UI thread, passing the text in the
 * filePath slot. Mode 1 shows that text. If the text is null, it shows an error toast and closes
 * the activity instead.
 */
package unnamed;

import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.telrario.office.fc.openxml4j.opc.XlsxUnrecognizedInput;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewXlsxTextPreviewActivity;

public final class XlsxTextLoader implements Runnable {
    public final TextView textView;
    public final byte mode;
    public final ViewXlsxTextPreviewActivity activity;
    public final String filePath;
    public XlsxTextLoader(ViewXlsxTextPreviewActivity activity, String filePath, TextView textView, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.filePath = filePath;
        this.textView = textView;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        TextView textView = this.textView;
        String filePath = this.filePath;
        ViewXlsxTextPreviewActivity activity = this.activity;
        switch (mode) {
            case 0:
                String text = null;
                try {
                    // An IO or security failure is swallowed and leaves text null, which mode 1
                    // turns into the error path.
                    text = XlsxUnrecognizedInput.readPlainText(new File(filePath));
                } catch (IOException | SecurityException e) {
                }
                // Mode 1 shows the loaded text on the UI thread.
                activity.runOnUiThread(new XlsxTextLoader(activity, text, textView, (byte) 1));
                break;
            default:
                // Nothing is touched once the activity is finishing or destroyed, because the file
                // read may finish after the activity has gone.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (filePath == null) {
                        ToastUtils.show(activity, R.string.err_msg_load_file);
                        activity.finish();
                    } else {
                        textView.setText(filePath);
                    }
                }
                break;
        }
    }
}
