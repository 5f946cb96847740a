/*
 * Wraps an AppCompatTextView and passes each int callback, together with the view, to its static
 * methods e and d.
 */
package unnamed;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewAutoSizeHelper extends MultiWrapper {

    public final AppCompatTextView textView;

    public TextViewAutoSizeHelper(AppCompatTextView textview) {
        super(textview);
        textView = textview;
    }

    @Override
    public final void onIntValue(int enable) {
        AppCompatTextView.e(textView, enable);
    }

    @Override
    public final void onIntChange(int change) {
        AppCompatTextView.d(textView, change);
    }
}
