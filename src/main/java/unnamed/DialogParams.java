/*
 * A mutable set of fields that callers fill in before a dialog is built from them. Nothing here
 * checks or combines the values, and every field except context and inflater can be changed after
 * construction.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/** What an alert dialog is built from: texts, content view or list, buttons and listeners. */
public final class DialogParams {
    public final Context context;
    /**
     * The inflater is made once from the same context, so views inflated through it use that
     * context's theme.
     */
    public final LayoutInflater inflater;
    public CharSequence title;
    public View customTitleView;
    public Drawable icon;
    public CharSequence message;
    public View view;
    public CharSequence[] items;
    public ListAdapter adapter;
    public boolean isSingleChoice;
    /**
     * -1 means no item starts checked in a single-choice list.
     */
    public int checkedItem = -1;
    /** Whether choosing a list item leaves the dialog open. */
    public boolean keepOpen;
    public DialogInterface.OnClickListener onClickListener;
    public DialogInterface.OnClickListener itemClickListener;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
    /**
     * Dialogs can be cancelled unless a caller sets this to false; the cancel listener fires only
     * on a cancelable dialog.
     */
    public boolean cancelable = true;
    public DialogInterface.OnCancelListener onCancelListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public DialogInterface.OnKeyListener onKeyListener;

    public DialogParams(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}
