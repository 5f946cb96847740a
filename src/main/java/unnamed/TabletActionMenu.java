/*
 * Shows the first visible item of a menu resource as a quick action button in a reader footer,
 * next to the more button, and keeps that item out of the caller's own menu list while the button
 * shows. updateQuickAction inflates the menu afresh, lets menuConsumer adjust the items, picks the
 * first visible one and builds or updates the footer view. updateMenuItems then restores any items
 * it hid last time and hides the one now shown. Both methods and the click listener do nothing
 * once close() has run. refreshCallback runs after each quick-action update except during
 * updateMenuItems.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.telrario.common.views.ReaderFooterLayout;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.BaseViewerActivity;

public final class TabletActionMenu implements AutoCloseable {
    public final BaseViewerActivity activity;
    public final ReaderFooterLayout footerLayout;
    public final int menuResId;
    public final Consumer menuConsumer;
    public final BooleanSupplier enabledSupplier;
    public final IntConsumer selectedIdConsumer;
    /**
     * Items of menuItems set invisible because they match the quick action; updateMenuItems
     * restores and clears them before hiding again.
     */
    public final ArrayList hiddenItems = new ArrayList();
    public boolean closed;
    /**
     * True only while updateMenuItems runs updateQuickAction, so that nested call skips
     * refreshCallback.
     */
    public boolean refreshing;
    public List menuItems;
    /**
     * Items inflated fresh by the last updateQuickAction; their visibility is the reference used
     * when hidden items are restored.
     */
    public List inflatedItems = Collections.EMPTY_LIST;
    public ViewerActionRunnable refreshCallback;
    /**
     * Menu item id shown as the quick action, 0 when no item is visible or after close; 0 also
     * means there is nothing to hide in updateMenuItems.
     */
    public int quickActionId;

    public TabletActionMenu(BaseViewerActivity activity, ReaderFooterLayout footerLayout, int menuResId, Consumer consumer, BooleanSupplier enabledSupplier, IntConsumer selectedIdConsumer) {
        this.activity = activity;
        this.footerLayout = footerLayout;
        this.menuResId = menuResId;
        this.menuConsumer = consumer;
        this.enabledSupplier = enabledSupplier;
        this.selectedIdConsumer = selectedIdConsumer;
        // The footer holds this listener until close() replaces it with null.
        footerLayout.setTabletActionRefreshListener(new ActionRefreshListener((byte) 25, this));
        // Builds the quick action at once, so quickActionId and inflatedItems are set before the
        // first updateMenuItems call.
        this.updateQuickAction();
    }

    public final void updateMenuItems(List list) {
        if (this.closed) {
            return;
        }
        this.menuItems = list;
        // With refreshing set, the nested update skips refreshCallback; finally clears the flag
        // even if inflation throws.
        this.refreshing = true;
        try {
            this.updateQuickAction();
        }
        finally {
            this.refreshing = false;
        }
        // Restore items that were hidden because they were shown as the quick action.
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            MenuItem menuItem = (MenuItem) iterator.next();
            // Only items hidden by the previous call are touched; items the caller hid itself are
            // left alone.
            if (!this.hiddenItems.contains(menuItem)) continue;
            Iterator iterator2 = this.inflatedItems.iterator();
            MenuItem menuItem2 = null;
            while (iterator2.hasNext()) {
                MenuItem candidate = (MenuItem) iterator2.next();
                if (candidate.getItemId() != menuItem.getItemId()) continue;
                menuItem2 = candidate;
                break;
            }
            // Visibility comes from the freshly inflated item with the same id and stays false if
            // none matches. Example: item 7 was hidden as the quick action; if the new inflation
            // has it visible it returns, if it is now hidden or absent it stays hidden.
            menuItem.setVisible(menuItem2 != null && menuItem2.isVisible());
        }
        this.hiddenItems.clear();
        View actionView = this.footerLayout.tabletActionView;
        // No hiding when closed, when the view was never built or when the footer does not show
        // it, so the item stays in the menu whenever no button is visible in its place.
        int actionId = !this.closed && actionView != null && actionView.getVisibility() == View.VISIBLE ? this.quickActionId : 0;
        if (actionId == 0) return;
        // Hide the item already shown as the quick action.
        for (Object element : list) {
            MenuItem it = (MenuItem) element;
            // Already invisible items are skipped and not recorded, so the next call will not make
            // them visible.
            if (it.getItemId() != actionId || !it.isVisible()) continue;
            it.setVisible(false);
            this.hiddenItems.add(it);
        }
    }

    /**
     * A throwaway PopupMenu anchored on the footer is used only to inflate menuResId into real
     * MenuItems.
     */
    public final void updateQuickAction() {
        if (this.closed) {
            return;
        }
        ReaderFooterLayout footer = this.footerLayout;
        PopupMenu popupMenu = new PopupMenu(this.activity, footer);
        popupMenu.getMenuInflater().inflate(this.menuResId, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();
        ArrayList items = new ArrayList();
        for (int n = 0; n < menu.size(); n++) {
            items.add(menu.getItem(n));
        }
        // The consumer gets the items before the visibility scan, so any change it makes to them
        // affects which item is picked.
        this.menuConsumer.accept(items);
        this.inflatedItems = items;
        MenuItem menuItem = null;
        for (Object element : items) {
            MenuItem candidate = (MenuItem) element;
            // The first visible item in menu order wins.
            if (!candidate.isVisible()) continue;
            menuItem = candidate;
            break;
        }
        // With nothing to show, the view is disabled, loses its listener and is set GONE, but
        // stays in the layout for reuse.
        if (menuItem == null) {
            this.quickActionId = 0;
            View actionView = footer.tabletActionView;
            if (actionView != null) {
                footer.tabletActionEnabled = false;
                actionView.setOnClickListener(null);
                footer.tabletActionView.setEnabled(false);
                footer.tabletActionView.setVisibility(View.GONE);
            }
            if (this.refreshing) return;
            ViewerActionRunnable callback = this.refreshCallback;
            if (callback == null) return;
            callback.run();
            return;
        }
        this.quickActionId = menuItem.getItemId();
        View view = footer.findViewById(R.id.more_button);
        ArrayList paddingItems = footer.paddingItems;
        // Example: an enabled item with enabledSupplier true still gives a disabled button if the
        // more button is missing, disabled or not VISIBLE.
        boolean enabled = menuItem.isEnabled() && this.enabledSupplier.getAsBoolean() && view != null && view.isEnabled() && view.getVisibility() == View.VISIBLE;
        // Copied to a local so the listener reports the id chosen now, not a later value of
        // quickActionId.
        int actionId = this.quickActionId;
        Drawable icon = menuItem.getIcon();
        CharSequence title = menuItem.getTitle();
        View.OnClickListener clickListener = v -> { if (!this.closed) this.selectedIdConsumer.accept(actionId); };
        // Breaking out of this block skips all view work but still reaches the refreshCallback
        // step below.
        showAction: {
            // The view is built once; without a more button inside a LinearLayout it is never
            // built and nothing is shown.
            if (footer.tabletActionView == null) {
                // Insert the quick action view right before the more button.
                View moreButton = footer.findViewById(R.id.more_button);
                if (moreButton == null) break showAction;
                ViewParent parent = moreButton.getParent();
                if (!(parent instanceof LinearLayout)) break showAction;
                LinearLayout layout = (LinearLayout) parent;
                footer.tabletActionView = (LinearLayout) LayoutInflater.from(footer.getContext()).inflate(R.layout.reader_tablet_footer_action, layout, false);
                layout.addView(footer.tabletActionView, layout.indexOfChild(moreButton));
                ImageView iconView = (ImageView) footer.tabletActionView.findViewById(R.id.tablet_quick_action_icon);
                TextView labelView = (TextView) footer.tabletActionView.findViewById(R.id.tablet_quick_action_label);
                // Registers the new view, with its icon and label views, in footerItems.
                footer.footerItems.add(new FooterItem(footer.tabletActionView, iconView, labelView));
                // A FooterPadding is added for this LinearLayout only when none exists yet, so
                // repeated builds do not duplicate it.
                boolean hasPadding = false;
                for (Object element : paddingItems) {
                    if (((FooterPadding) element).layout != layout) continue;
                    hasPadding = true;
                    break;
                }
                if (!hasPadding) {
                    paddingItems.add(new FooterPadding(layout));
                }
                // Reapplies the footer's last configuration, or the current resource configuration
                // if none was recorded, now that the new view is in the layout.
                Configuration configuration = footer.lastConfiguration;
                footer.applyConfiguration(configuration == null ? footer.getResources().getConfiguration() : configuration);
            }
            ((ImageView) footer.tabletActionView.findViewById(R.id.tablet_quick_action_icon))
                    .setImageDrawable(icon != null
                    ? (icon.getConstantState() == null ? icon.mutate()
                    : icon.getConstantState().newDrawable(footer.getResources()).mutate()) : null);
            // The icon set above is a new drawable from the icon's constant state, mutated so its
            // state is not shared, or the icon itself mutated when it has none. The label is only
            // rewritten when its text differs.
            TextView labelView = (TextView) footer.tabletActionView.findViewById(R.id.tablet_quick_action_label);
            if (!TextUtils.equals(labelView.getText(), title)) {
                labelView.setText(title);
            }
            footer.tabletActionView.setContentDescription(title);
            footer.tabletActionView.setTooltipText(title);
            footer.tabletActionView.setEnabled(enabled);
            // Disabled buttons are dimmed to 38% opacity rather than hidden.
            footer.tabletActionView.setAlpha(enabled ? 1.0f : 0.38f);
            footer.tabletActionView.setOnClickListener(clickListener);
            // Final visibility is left to the footer after the flag and tint are applied.
            footer.tabletActionEnabled = true;
            footer.applyTabletActionTint();
            footer.updateTabletActionVisibility();
        }
        // Skipped during updateMenuItems, which sets refreshing.
        if (this.refreshing) return;
        ViewerActionRunnable callback = this.refreshCallback;
        if (callback == null) return;
        callback.run();
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.quickActionId = 0;
        this.inflatedItems = Collections.EMPTY_LIST;
        this.hiddenItems.clear();
        this.menuItems = null;
        this.refreshCallback = null;
        ReaderFooterLayout readerFooterLayout = this.footerLayout;
        readerFooterLayout.setTabletActionRefreshListener(null);
        View actionView = readerFooterLayout.tabletActionView;
        if (actionView == null) return;
        readerFooterLayout.tabletActionEnabled = false;
        actionView.setOnClickListener(null);
        readerFooterLayout.tabletActionView.setEnabled(false);
        readerFooterLayout.tabletActionView.setVisibility(View.GONE);
    }
}
