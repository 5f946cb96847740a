/*
 * Binds chapter_list_item, a layout whose root is itself a CompatLineHeightTextView, so there are
 * no child lookups. inflate creates the view and bind wraps it.
 */
package net.telrario.officereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kennyc.bottomsheet.widget.CompatLineHeightTextView;

import net.telrario.officereader.R;

import unnamed.FlagLogger;
import androidx.viewbinding.ViewBinding;

public final class ChapterListItemBinding implements ViewBinding {
    public final CompatLineHeightTextView rootView;

    public ChapterListItemBinding(CompatLineHeightTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public CompatLineHeightTextView getRoot() {
        return rootView;
    }

    public static ChapterListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChapterListItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.chapter_list_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The only check is that the root is non-null. A non-null root of a different class throws
     * ClassCastException at the cast.
     */
    public static ChapterListItemBinding bind(View rootView) {
        if (rootView != null) {
            return new ChapterListItemBinding((CompatLineHeightTextView) rootView);
        } else {
            // On a null root, the report carries the literal text rootView rather than a resource
            // name, and null is returned.
            FlagLogger.report("rootView");
            return null;
        }
    }
}
