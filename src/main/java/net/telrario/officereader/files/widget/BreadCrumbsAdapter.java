/*
 * Binds a list of breadcrumb tabs to RecyclerView rows, inflating one breadcrumbs_tab layout per
 * tab. A row shows a storage icon when the tab's storage_type value is "0", "1" or "2", and a
 * folder icon otherwise. The label and separator are styled by whether the tab is current. Only
 * the visible icon of a non-current tab gets a click listener. The label's maximum width is
 * recomputed on every bind from the current width of the breadcrumbs tabs view.
 */
package net.telrario.officereader.files.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import net.telrario.officereader.R;

import unnamed.DispatchingClickListener2;
import unnamed.TabViewHolder;

public final class BreadCrumbsAdapter extends RecyclerView.Adapter {

    public final BreadCrumbsView breadCrumbsView;
    public final Context context;
    public final LinkedList<BreadCrumbsView.Tab> tabs;
    public final Typeface regularTypeface;
    public final Typeface mediumTypeface;

    /**
     * Both typefaces are created once here and shared by every bind.
     */
    public BreadCrumbsAdapter(BreadCrumbsView breadCrumbsView, Context context, LinkedList<BreadCrumbsView.Tab> tabs) {
        this.regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        this.mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        this.breadCrumbsView = breadCrumbsView;
        this.context = context;
        this.tabs = tabs;

    }

    @Override
    public final int getItemCount() {
        // A null tab list counts as empty, so no rows are shown.
        return this.tabs == null ? 0 : this.tabs.size();
    }

    @Override
    public final TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View tabLayout = LayoutInflater.from(this.context).inflate(R.layout.breadcrumbs_tab, viewGroup, false);
        return new TabViewHolder(tabLayout);
    }

    /**
     * Sets selection and content description from the tab. When tappable is false, the listener is
     * cleared and the view is made neither clickable nor focusable. This matters because
     * RecyclerView reuses holders, and an earlier bind may have left the view tappable.
     */
    public final void applyTabState(View control, BreadCrumbsView.Tab tab, boolean tappable) {
        control.setSelected(tab.isCurrent());
        control.setContentDescription(tab.getContent());
        control.setOnClickListener(tappable
                ? new DispatchingClickListener2(this, tab, (byte) 1)
                : null);
        control.setClickable(tappable);
        control.setFocusable(tappable);
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TabViewHolder v = (TabViewHolder) holder;
        BreadCrumbsView.Tab tab = tabs.get(position);
        String tabText = tab.getContent();
        // Storage roots ("0", "1", "2") show a storage icon instead of the folder icon
        final String folderType = tab.getValue() == null
                ? null
                : (String) tab.getValue().get("storage_type");
        // A tab with no value map, or with no storage_type entry, gets a null folderType and is
        // shown as a plain folder.
        final boolean isStorageType = "0".equals(folderType)
                || "1".equals(folderType)
                || "2".equals(folderType);
        final boolean tabIsCurrent = tab.isCurrent();

        v.storageIcon.setVisibility(isStorageType ? View.VISIBLE : View.GONE);
        v.folderIcon.setVisibility(isStorageType ? View.GONE : View.VISIBLE);

        if (isStorageType) {
            // "0" shows the phone icon and "2" the USB icon; inside this branch the else case is
            // reached only for "1", which shows the SD card icon.
            if ("0".equals(folderType)) {
                v.storageIcon.setImageResource(R.drawable.ic_storage_phone_24dp);
            } else if ("2".equals(folderType)) {
                v.storageIcon.setImageResource(R.drawable.ic_storage_usb_24dp);
            } else {
                v.storageIcon.setImageResource(R.drawable.ic_storage_sdcard_24dp);
            }
        }

        v.label.setText(tabText);
        v.label.setTextColor(breadCrumbsView.getResources().getColor(tabIsCurrent ? R.color.breadcrumb_current_text : R.color.textColorSecondary, null));
        v.label.setTypeface(tabIsCurrent ? mediumTypeface : regularTypeface);
        v.label.setSelected(tabIsCurrent);
        // No separator is drawn after the current tab.
        v.separator.setVisibility(tabIsCurrent ? View.GONE : View.VISIBLE);

        // Both icons are passed through applyTabState on every bind, so the hidden icon never
        // keeps a listener from a previous tab.
        applyTabState(v.folderIcon, tab, !isStorageType && !tabIsCurrent);
        applyTabState(v.storageIcon, tab, isStorageType && !tabIsCurrent);

        // Before the first layout, the tabs view reports width 0, so the screen width is used
        // instead.
        int breadcrumbsWidth = breadCrumbsView.tabsView.getWidth() > 0 ?
                breadCrumbsView.tabsView.getWidth() :
                breadCrumbsView.getResources().getDisplayMetrics().widthPixels;
        int availableWidth = breadcrumbsWidth - breadCrumbsView.tabsView.getPaddingLeft() - breadCrumbsView.tabsView.getPaddingRight()
                - BreadCrumbsView.dip2px(context, 24.0F);
        // The current tab may use up to 260dp of the whole width, while other tabs get at most
        // 160dp or half the width. For example, if availableWidth is 600px and 160dp converts to
        // 440px, a non-current tab gets min(440, 300) = 300px.
        int availableTextMaxWidth = tabIsCurrent
                ? Math.min(BreadCrumbsView.dip2px(context, 260.0F), availableWidth)
                : Math.min(BreadCrumbsView.dip2px(context, 160.0F), availableWidth / 2);

        // The 48dp floor keeps the label visible even when availableWidth is small or negative.
        v.label.setMaxWidth(Math.max(BreadCrumbsView.dip2px(context, 48.0F), availableTextMaxWidth));
    }
}
