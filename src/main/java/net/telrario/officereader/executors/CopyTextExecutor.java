/*
 * Copies the text to the system clipboard. On Android versions below 13 (Tiramisu), it also shows
 * a toast that quotes the text, shortened when it is longer than 36 characters.
 */
package net.telrario.officereader.executors;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import net.telrario.officereader.R;

import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class CopyTextExecutor extends AbsExecutor {
    public final String text;
    public final byte maxLength = 36;

    public CopyTextExecutor(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void execute() {
        // A null context, or null or blank text, does nothing at all, not even a clipboard write.
        if (this.context != null && this.text != null && !StringUtils2.isBlank(this.text)) {
            ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", this.text);
            clipboard.setPrimaryClip(clip);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                String newText = this.text;
                // A 40-character text goes through StringUtils2.truncate with 36 and gains "...".
                // A text of exactly 36 characters is shown whole.
                if (this.text.length() > this.maxLength) {
                    newText = StringUtils2.truncate(this.maxLength, this.text) + "...";
                }

                String msg = context.getString(R.string.msg_content_copied, newText);
                ToastHelper.showText(this.context, msg);
            }
        }
    }
}
