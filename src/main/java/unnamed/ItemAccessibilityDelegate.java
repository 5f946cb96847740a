/*
 * Adds list-specific accessibility behaviour to a RecyclerView. Events, node info and actions are
 * first handled by the base delegate and then passed to the view's layout manager. Each hand-off
 * is skipped while adapter updates are pending or no layout manager is attached, so the layout
 * manager only describes a settled layout. The delegate also owns an AccessibilityHelper created
 * around itself.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemAccessibilityDelegate extends AccessibilityDelegateBase {
    public final RecyclerView recyclerView;
    public AccessibilityHelper accessibilityDelegate;


    public ItemAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The field has no value yet during construction, so this branch always creates a new
        // helper bound to this delegate.
        AccessibilityHelper accessibilityHelper = this.accessibilityDelegate;
        if (accessibilityHelper != null) {
            this.accessibilityDelegate = accessibilityHelper;
        } else {
            this.accessibilityDelegate = new AccessibilityHelper(this);
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // Only events from a RecyclerView host are extended, and only while this delegate's
        // RecyclerView has no pending adapter updates.
        if ((host instanceof RecyclerView) && !this.recyclerView.hasPendingAdapterUpdates()) {
            RecyclerView rv = (RecyclerView) host;
            if (rv.getLayoutManager() != null) {
                rv.getLayoutManager().X(event);
            }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        // The default delegate fills the wrapped node first, and then the layout manager adds its
        // part.
        defaultDelegate.onInitializeAccessibilityNodeInfo(host, info.nodeInfo);
        if (!this.recyclerView.hasPendingAdapterUpdates() && this.recyclerView.getLayoutManager() != null) {
            androidx.recyclerview.widget.e layoutManager = this.recyclerView.getLayoutManager();
            RecyclerView recyclerView = layoutManager.b;
            layoutManager.Y(recyclerView.c, recyclerView.i0, info);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // An action that the base delegate consumes is not passed on to the layout manager.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        if (this.recyclerView.hasPendingAdapterUpdates() || this.recyclerView.getLayoutManager() == null) {
            return false;
        }
        androidx.recyclerview.widget.e layoutManager = this.recyclerView.getLayoutManager();
        RecyclerView recyclerView = layoutManager.b;
        return layoutManager.l0(recyclerView.c, recyclerView.i0, action, args);
    }
}
