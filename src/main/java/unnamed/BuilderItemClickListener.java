/*
 * Item-click handler for a dialog list that forwards the clicked position to the params' click
 * listener, then closes the dialog unless keepOpen is set.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public final class BuilderItemClickListener implements AdapterView.OnItemClickListener
{
    public final DialogParams builder;
    public final DialogHolder dialogHolder;
    
    public BuilderItemClickListener(final DialogParams builder, final DialogHolder dialogHolder) {
        this.builder = builder;
        this.dialogHolder = dialogHolder;
    }
    
    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long rowId) {
        final DialogInterface.OnClickListener listener = this.builder.onClickListener;
        listener.onClick(this.dialogHolder.dialog, position);
        // The listener runs before dismissal, so it still sees an open dialog, and onClickListener
        // must be non-null.
        if (!this.builder.keepOpen) {
            this.dialogHolder.dialog.dismiss();
        }
    }
}
