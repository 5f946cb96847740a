/*
 * Finds a CheckedTextView under parent by id, sets its text and checked state, makes it visible
 * and routes its clicks to onClick through a RunnableClickListener of mode 1.
 */
package unnamed;

import android.view.View;
import android.widget.CheckedTextView;

public abstract class CheckedItemBinder {

    public static void bindCheckedItem(View parent, int viewId, String text, boolean checked, Runnable onClick) {
        CheckedTextView view1 = parent.findViewById(viewId);
        view1.setText(text);
        view1.setChecked(checked);
        view1.setVisibility(View.VISIBLE);

        view1.setOnClickListener(new RunnableClickListener(onClick, (byte) 1));
    }
}
