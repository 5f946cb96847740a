/*
 * Callback for renamed and removed items; by default, a batch removal arrives as one FUNC_REMOVE
 * update per item.
 */
package net.telrario.officereader.ui.listeners;

import java.util.List;

import net.telrario.officereader.model.AbsItem;

public interface OnUpdateCallback {
    int FUNC_REMOVE = 2;
    int FUNC_RENAME = 1;

    void onUpdate(final int func, final AbsItem newItem);

    default void onItemsRemoved(final List<? extends AbsItem> itemList) {
        for (final AbsItem item : itemList) {
            onUpdate(FUNC_REMOVE, item);
        }
    }
}
