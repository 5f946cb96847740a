package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

/**
 * Every call passes its input through unchanged until EmojiRegistry.instance exists (setEnabled
 * then only stores the flag), and only then forwards to the delegate.
 */
public final class EmojiTextViewHelperImpl extends TextViewHelperBase {
    public final EmojiHelperDelegate delegate;

    public EmojiTextViewHelperImpl(TextView textView) {
        delegate = new EmojiHelperDelegate(textView);
    }

    @Override
    public final boolean isEnabled() {
        return delegate.enabled;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Without a registry only the flag is stored; the delegate is not asked to act on it.
        if (EmojiRegistry.instance == null) {
            delegate.enabled = enabled;
            return;
        }
        delegate.setEnabled(enabled);
    }

    @Override
    public final void setAllCaps(boolean enabled) {
        if (EmojiRegistry.instance != null) {
            delegate.setAllCaps(enabled);
        }
    }

    @Override
    public final InputFilter[] getFilters(InputFilter[] filters) {
        // Without a registry the caller's filters come back unchanged.
        if (EmojiRegistry.instance == null) {
            return filters;
        }
        return delegate.getFilters(filters);
    }

    @Override
    public final TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
        if (EmojiRegistry.instance == null) {
            return transformationMethod;
        }
        return delegate.wrapTransformation(transformationMethod);
    }
}
