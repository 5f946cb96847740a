// Stand-in for the styleabletoast library (not served): its Builder shows a real android.widget.Toast.
package io.github.muddz.styleabletoast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the text as a plain short Android Toast, without the library's custom styled view.
 */
public final class StyleableToast {

    public static final class Builder {
        private final Context context;
        private CharSequence text = "";
        private Toast toast;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public void show() {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }

        public void cancel() {
            if (toast != null) toast.cancel();
        }
    }
}
