/* A plain menu row (one attachment) for an action sheet built without a menu resource. */
package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.ActionMenuItem;

public final class AttachmentMenuItem extends ActionMenuItem {
    public AttachmentMenuItem(Context context, int groupId, int itemId, int order, CharSequence title) {
        super(context, groupId, itemId, 0, order, title);
    }
}
