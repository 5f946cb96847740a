/*
 * Attaches an emoji helper to a TextView. The constructor builds an EmojiTextViewHelperImpl around
 * the view, and the input filter, all-caps and enabled calls are then handed to it. loadAttributes
 * reads one boolean from the styled attributes and applies it through setEnabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public final class TextViewHelper
{
    public final EmojiHelperHolder helper;

    public final TextView view;

    public TextViewHelper(TextView textview)
    {
        view = textview;
        helper = new EmojiHelperHolder();
        helper.impl = new EmojiTextViewHelperImpl(textview);
    }

    public final InputFilter[] filterInputs(InputFilter filters[])
    {
        return ((EmojiHelperBase)helper.impl).getFilters(filters);
    }

    public final void loadAttributes(AttributeSet attributeset, int style)
    {
        boolean flag = true;
        Context context = view.getContext();
        // The attribute at index 14 is read only if it is present; otherwise the flag stays true.
        TypedArray array = context.obtainStyledAttributes(attributeset, SeekBarStyleable.TEXT_VIEW, style, 0);
        try
        {
            if(array.hasValue(14))
                flag = array.getBoolean(14, true);
        } finally {
            // Recycled in finally, so the TypedArray is given back even if reading throws.
            array.recycle();
        }
        // Runs after recycling, so setEnabled is always called, with true as the default.
        setEnabled(flag);
    }

    public final void setAllCaps(boolean flag)
    {
        ((EmojiHelperBase)helper.impl).setAllCaps(flag);
    }

    public final void setEnabled(boolean flag)
    {
        ((EmojiHelperBase)helper.impl).setEnabled(flag);
    }
}
