/*
 * Shows a menu model as a list through a MenuItemAdapter, refreshing that adapter whenever a menu
 * is bound or updated and passing clicked items back to the menu. Opening a sub-menu builds a
 * second presenter of this class, gives it to a SubMenuDialog as that presenter's callback, and
 * shows the dialog. The optional callback hears about menu closes and sub-menu openings. State
 * saving stores the menu view's hierarchy state in a Bundle, and restoring reads it back from that
 * Bundle under the same key.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ExpandedMenuView;

public final class ExpandedMenuPresenter implements MenuPresenterBase, AdapterView.OnItemClickListener {
    /**
     * Set by k; onItemClick dereferences it, so a menu must be bound before any click arrives.
     */
    public MenuModel menu;
    public Context context;
    public LayoutInflater inflater;

    /**
     * Stays null until c creates it for a sub-menu presenter, so each refresh checks for null
     * first.
     */
    public MenuItemAdapter adapter;
    public PresenterCallback callback;
    public ExpandedMenuView menuView;

    public ExpandedMenuPresenter(ContextWrapper context2) {
        context = context2;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void b(MenuModel menu, boolean allMenusAreClosing) {
        PresenterCallback presenterCB = callback;
        if (presenterCB != null) {
            presenterCB.b(menu, allMenusAreClosing);
        }
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final void k(Context context, MenuModel menu) {
        if (this.context != null) {
            this.context = context;

            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
        }
        this.menu = menu;
        MenuItemAdapter adapter = this.adapter;
        if (adapter != null) {
            // Rebinding to a new menu means the list rows must be rebuilt from it.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void h(boolean z) {
        MenuItemAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean i() {
        return false;
    }

    @Override
    public final boolean c(SubMenuModel subMenu) {
        // An empty sub-menu returns false, so no dialog is shown and no callback is notified.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }
        final SubMenuDialog subMenuDialog = new SubMenuDialog();
        subMenuDialog.subMenu = subMenu;
        TaggedWrapper builder = new TaggedWrapper(subMenu.context);
        sg configurator = (sg) builder.target;
        ExpandedMenuPresenter layoutManager = new ExpandedMenuPresenter(configurator.a);
        subMenuDialog.presenter = layoutManager;
        layoutManager.callback = subMenuDialog;
        // The child presenter is registered with the sub-menu before its adapter is made, and that
        // adapter is then handed to the dialog setup.
        subMenu.addPresenter(layoutManager, subMenu.context);
        ExpandedMenuPresenter layoutManager2 = subMenuDialog.presenter;
        MenuItemAdapter adapter = layoutManager2.adapter;
        if (adapter == null) {
            adapter = new MenuItemAdapter(layoutManager2);
            layoutManager2.adapter = adapter;
        }
        configurator.o = adapter;
        configurator.p = subMenuDialog;
        View headerView = subMenu.headerView;
        // A custom header view takes precedence; icon and title are used only when there is no
        // header view.
        if (headerView != null) {
            configurator.e = headerView;
        } else {
            configurator.c = subMenu.headerIcon;
            configurator.d = subMenu.headerTitle;
        }
        configurator.m = subMenuDialog;


        // The dialog is built only after every setup field above has been assigned, and its
        // dismissal is reported to the SubMenuDialog.
        subMenuDialog.dialog = builder.buildDialog();
        subMenuDialog.dialog.setOnDismissListener(subMenuDialog);
        WindowManager.LayoutParams params = subMenuDialog.dialog.getWindow().getAttributes();
        params.type = 1003;
        params.flags |= 131072;
        subMenuDialog.dialog.show();
        // The parent's callback learns of the sub-menu only after the dialog is shown; true marks
        // the request as handled.
        PresenterCallback callback2 = this.callback;
        if (callback2 != null) {
            callback2.i(subMenu);
        }
        return true;
    }

    @Override
    public final void f(PresenterCallback cb) {
        throw null;
    }

    @Override
    public final boolean j(MenuItemModel menuItem) {
        return false;
    }

    @Override
    public final boolean d(MenuItemModel menuItem) {
        return false;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked position is turned into an item through the adapter, and the menu acts on it
        // with this presenter passed as the source.
        menu.q(this.adapter.getItem(position), this, 0);
    }

    @Override
    public final Parcelable g() {
        // With no view there is nothing to save, so null is returned instead of an empty Bundle.
        if (menuView == null) {
            return null;
        }
        Bundle outState = new Bundle();
        SparseArray<Parcelable> array = new SparseArray<>();

        View recyclerView = menuView;
        if (recyclerView != null) {
            recyclerView.saveHierarchyState(array);
        }

        // e reads this same key back.
        outState.putSparseParcelableArray("android:menu:list", array);
        return outState;
    }

    @Override
    public final void e(Parcelable state) {
        // The cast assumes the Bundle that g produced.
        SparseArray<Parcelable> array = ((Bundle) state).getSparseParcelableArray("android:menu:list");
        if (array != null) {
            menuView.restoreHierarchyState(array);
        }
    }
}
