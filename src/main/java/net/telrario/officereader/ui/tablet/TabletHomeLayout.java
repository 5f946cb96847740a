/*
 * Rebuilds the home screen for wide windows. The constructor lifts the view pager out of the
 * coordinator root and puts a horizontal row in its place; the row holds a navigation rail, the
 * pager and a content frame with two stacked panes. updateLayout decides from the measured width,
 * or from the configuration, whether to split. It then sets visibility, pager width and padding,
 * toolbar flags and the margins of the dock and floating buttons to match. It runs at
 * construction, on selection and ad-button changes, and is registered with a global layout
 * listener. The original padding, flags and margins are captured up front so that the single-pane
 * layout can restore them.
 */
package net.telrario.officereader.ui.tablet;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityMainBinding;
import net.telrario.officereader.ui.AdaptivePaneLayout;

import unnamed.AccessibilityUtils;
import unnamed.AdParams;
import unnamed.ClickActionListener;
import unnamed.DispatchingClickListener2;
import unnamed.LayoutChangeListener;
import unnamed.NavItemView;
import com.google.android.material.appbar.AppBarLayout;

/** Wide-screen Home layout: a navigation rail, the pager as list pane, and a preview pane beside it. */
public final class TabletHomeLayout implements AutoCloseable {

    /**
     * Parallel arrays indexed by rail position 0 to 4; they must keep the same length as the
     * five-entry view arrays and the constructor loop.
     */
    public static final int[] labels = { R.string.lbl_home, R.string.lbl_word, R.string.lbl_excel,
            R.string.lbl_powerpoint_short, R.string.lbl_pdf };
    public static final int[] icons = { R.drawable.ic_home_24dp, R.drawable.ic_word_24dp,
            R.drawable.ic_excel_24dp, R.drawable.ic_powerpoint_24dp, R.drawable.ic_pdf_24dp };
    /**
     * Tint for the selected item at each position; unselected items all use the secondary text
     * color.
     */
    public static final int[] iconTints = { R.color.home_bottom_nav_selected_icon,
            R.color.file_search_category_word_selected_foreground, R.color.file_search_category_excel_selected_foreground,
            R.color.file_search_category_powerpoint_selected_foreground,
            R.color.file_search_category_pdf_selected_foreground };

    public final ActivityMainBinding b;
    public final FrameLayout previewContainer;
    public final LinearLayout selectionContent;
    public final FrameLayout contentFrame;
    public final FrameLayout selectionPanelContainer;
    public final LinearLayout rail;
    public final View firstDivider, secondDivider;
    public final LinearLayout[] navItems = new LinearLayout[5];
    public final ImageView[] navIcons = new ImageView[5];
    public final TextView[] navLabels = new TextView[5];
    /**
     * Original end and bottom margins of the dock and floating buttons, keyed by view, so
     * updateLayout always works from the starting values rather than its own earlier output.
     */
    public final LinkedHashMap<View, Integer> endMargins = new LinkedHashMap<>(), bottomMargins = new LinkedHashMap<>();
    public final BooleanSupplier previewing;
    /**
     * selectedPosition starts at -1 so the first selection repaints every item; expanded holds the
     * last split decision and previewing_ the last previewing flag, so updateLayout can tell when
     * either flips.
     */
    public final int viewPagerPaddingBottom, toolbarScrollFlags; public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updateLayout; public int selectedPosition = -1, adFabVisibility; public boolean closed, expanded, previewing_;

    /**
     * Touches the view only when the value differs, since updateLayout reapplies every visibility
     * on each call.
     */
    public static void setVisibilityIfChanged(final View view, final int nextVisibility) { if (view.getVisibility() != nextVisibility) view.setVisibility(nextVisibility); }
    public final int color(final int resId) { return b.getRoot().getContext().getColor(resId); }
    /**
     * Converts dp to pixels with rounding; at density 2.625, dp(72) gives 189.
     */
    public final int dp(final int sideDp) { return Math.round(sideDp * b.getRoot().getResources().getDisplayMetrics().density); }
    public final View createDivider() { final View d = new View(b.getRoot().getContext()); d.setBackgroundColor(color(R.color.colorDivider)); d.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); return d; }

    public TabletHomeLayout(ActivityMainBinding b, IntConsumer onPositionSelected, BooleanSupplier isPreviewing, Runnable storages, Runnable about) {
        // The pager's bottom padding and the toolbar's position value are read before any change,
        // so the single-pane layout can put them back.
        this.b = b; previewing = isPreviewing; viewPagerPaddingBottom = b.viewpager.getPaddingBottom();
        toolbarScrollFlags = ((AppBarLayout.LayoutParams) b.appbar.toolbar.getLayoutParams()).getScrollFlags();
        CoordinatorLayout root = b.getRoot();
        CoordinatorLayout.LayoutParams pageParams = (CoordinatorLayout.LayoutParams) b.viewpager.getLayoutParams();
        // The row takes the pager's index and its coordinator layout params, so it fills the
        // pager's old place among the root's children.
        int pagerIndex = root.indexOfChild(b.viewpager); root.removeView(b.viewpager);
        selectionContent = new LinearLayout(root.getContext()); selectionContent.setOrientation(LinearLayout.HORIZONTAL); selectionContent.setBaselineAligned(false); selectionContent.setBackgroundColor(color(R.color.colorBackground)); selectionContent.setLayoutParams(pageParams); root.addView(selectionContent, pagerIndex);
        rail = new LinearLayout(root.getContext()); rail.setId(R.id.tablet_navigation_rail); rail.setOrientation(LinearLayout.VERTICAL); rail.setBackgroundColor(color(R.color.colorBackground));
        // The nav items sit in a ScrollView with weight 1, so the footer keeps its place at the
        // bottom of the rail when height is short.
        ScrollView primary = new ScrollView(root.getContext()); primary.setFillViewport(false); primary.setVerticalScrollBarEnabled(false);
        LinearLayout primaryItems = new LinearLayout(root.getContext()); primaryItems.setOrientation(LinearLayout.VERTICAL); primaryItems.setPadding(0, dp(8), 0, dp(8)); primary.addView(primaryItems, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rail.addView(primary, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        for (int i = 0; i < 5; i++) {
            // Each click carries this item's position, the previewing check and the selection
            // callback.
            final int position = i; NavItemView item = new NavItemView(root.getContext()); item.setOrientation(LinearLayout.VERTICAL); item.setGravity(Gravity.CENTER); item.setPadding(dp(4), dp(8), dp(4), dp(8)); item.setClickable(true); item.setFocusable(true); item.setContentDescription(root.getContext().getString(labels[i])); item.setOnClickListener(new ClickActionListener(this, isPreviewing, position, onPositionSelected)); AccessibilityUtils.setAccessibilityDelegate(item, new AdParams((byte) 2));
            ImageView icon = new ImageView(root.getContext()); icon.setImageResource(icons[i]); icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); item.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView label = new TextView(root.getContext()); label.setText(labels[i]); label.setTextSize(11f); label.setGravity(Gravity.CENTER); label.setMaxLines(2); label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); labelParams.topMargin = dp(4); item.addView(label, labelParams);
            final ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); params.setMargins(dp(4), dp(2), dp(4), dp(2)); item.setMinimumHeight(dp(64)); item.bindIcon(icon, color(iconTints[i]), color(R.color.textColorSecondary), true); primaryItems.addView(item, params); navItems[i] = item; navIcons[i] = icon; navLabels[i] = label;
        }
        LinearLayout footer = new LinearLayout(root.getContext()); footer.setOrientation(LinearLayout.VERTICAL); footer.setPadding(0, dp(8), 0, dp(8)); View divider = createDivider(); LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)); dividerParams.setMargins(dp(12), 0, dp(12), dp(6)); footer.addView(divider, dividerParams);
        footer.addView(createRailItem(R.id.tablet_rail_storages, R.string.lbl_storages, R.drawable.ic_storage_24dp, storages)); footer.addView(createRailItem(R.id.tablet_rail_about, R.string.lbl_about, R.drawable.ic_information_line_24dp, about));
        // Row order is rail (72dp), divider, pager, divider, content frame; the pager starts with
        // weight 1, and updateLayout gives it a fixed width in the split layout.
        rail.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); selectionContent.addView(rail, new LinearLayout.LayoutParams(dp(72), ViewGroup.LayoutParams.MATCH_PARENT)); firstDivider = createDivider(); selectionContent.addView(firstDivider, new LinearLayout.LayoutParams(dp(1), ViewGroup.LayoutParams.MATCH_PARENT)); selectionContent.addView(b.viewpager, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)); secondDivider = createDivider(); selectionContent.addView(secondDivider, new LinearLayout.LayoutParams(dp(1), ViewGroup.LayoutParams.MATCH_PARENT));
        // Both panes fill the content frame, and updateLayout shows at most one of them.
        previewContainer = new FrameLayout(root.getContext()); previewContainer.setBackgroundColor(color(R.color.colorBackground)); contentFrame = new FrameLayout(root.getContext()); contentFrame.addView(previewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); selectionPanelContainer = new FrameLayout(root.getContext()); contentFrame.addView(selectionPanelContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); selectionContent.addView(contentFrame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        // Margins and the ad button's visibility are recorded before updateLayout first changes
        // them.
        for (View view : new View[]{ b.fileActionDock, b.fabScan, b.fabOpenAd }) { ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams(); endMargins.put(view, params.getMarginEnd()); bottomMargins.put(view, params.bottomMargin); } adFabVisibility = b.fabOpenAd.getVisibility();
        // Selecting position 0 paints all five items, since nothing was selected before.
        setSelectedPosition(0); root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener); updateLayout();
    }

    /**
     * Idempotent; the listener is removed only while the observer is alive, and closed makes later
     * updateLayout calls return at once.
     */
    @Override public void close() { if (closed) return; closed = true; ViewTreeObserver observer = b.getRoot().getViewTreeObserver(); if (observer.isAlive()) observer.removeOnGlobalLayoutListener(layoutListener); }
    public FrameLayout getPreviewContainer() { return previewContainer; }
    public View getSelectionContent() { return selectionContent; }
    public FrameLayout getSelectionPanelContainer() { return selectionPanelContainer; }
    public View getRail() { return rail; }
    public boolean isExpanded() { return expanded; }
    /** Records the ad button's visibility, applied while no preview is shown. */
    public void setAdFabVisibility(int visibility) { adFabVisibility = visibility; updateLayout(); }

    /**
     * Footer items use the secondary color for both icon and text whatever their state, take a
     * tooltip from their label and run the given action when clicked.
     */
    public final NavItemView createRailItem(int id, int label, int icon, Runnable action) {
        NavItemView item = new NavItemView(b.getRoot().getContext()); item.setId(id); item.setOrientation(LinearLayout.VERTICAL); item.setGravity(Gravity.CENTER); item.setMinimumHeight(dp(64)); item.setPadding(dp(4), dp(8), dp(4), dp(8)); item.setClickable(true); item.setFocusable(true); item.setContentDescription(item.getContext().getString(label)); item.setTooltipText(item.getContentDescription()); item.setOnClickListener(new DispatchingClickListener2(this, action, (byte) 19)); AccessibilityUtils.setAccessibilityDelegate(item, new AdParams((byte) 3)); int fg = color(R.color.textColorSecondary); ImageView iconView = new ImageView(item.getContext()); iconView.setImageResource(icon); iconView.setImageTintList(ColorStateList.valueOf(fg)); iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); item.addView(iconView, new LinearLayout.LayoutParams(dp(24), dp(24))); TextView text = new TextView(item.getContext()); text.setText(label); text.setTextSize(11f); text.setTextColor(fg); text.setGravity(Gravity.CENTER); text.setMaxLines(2); text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); textParams.topMargin = dp(4); item.addView(text, textParams); item.bindIcon(iconView, fg, fg, false); LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); params.setMargins(dp(4), dp(2), dp(4), dp(2)); item.setLayoutParams(params); return item;
    }

    /**
     * Out-of-range or repeated positions are ignored. After the first call only the previous and
     * the new item are repainted; the first call, with previous at -1, paints all five. The
     * selected item gets its own tint and bold text, and the others get the secondary color.
     */
    public void setSelectedPosition(int position) { if (position < 0 || position >= navItems.length || position == selectedPosition) return; int previous = selectedPosition; selectedPosition = position; int inactive = color(R.color.textColorSecondary); for (int i = 0; i < navItems.length; i++) { if (previous >= 0 && i != previous && i != position) continue; boolean selected = i == position; int iconColor = selected ? color(iconTints[i]) : inactive; navItems[i].setSelected(selected); navIcons[i].setImageTintList(ColorStateList.valueOf(iconColor)); navLabels[i].setTextColor(iconColor); navLabels[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL); } updateLayout(); }

    public void updateLayout() {
        // usableContentWidth is zero or negative until the row has been measured.
        if (closed) return; ActivityMainBinding binding = b; Configuration configuration = binding.getRoot().getResources().getConfiguration(); int usableContentWidth = selectionContent.getWidth() - selectionContent.getPaddingLeft() - selectionContent.getPaddingRight();
        /* Use the measured content width once it is known; before the first layout pass decide from the configuration alone. */
        boolean expandedNext = selectionContent.getWidth() > 0 ? AdaptivePaneLayout.canSplit(configuration, usableContentWidth, selectionContent.getResources().getDisplayMetrics().density) : AdaptivePaneLayout.canSplit(configuration);
        // changed marks a flip of the split decision; together with a flip of previewing it
        // triggers a refresh of TabletPreviewSelection, using the path from the host found through
        // the context chain, or null when no host is found.
        boolean nextPreviewing = previewing.getAsBoolean(); boolean changed = expanded != expandedNext; expanded = expandedNext;
        // Rail, dividers and content frame show only in the split layout; inside the frame the
        // preview container shows when nothing is being previewed, and the selection panel shows
        // while previewing.
        setVisibilityIfChanged(rail, expandedNext ? View.VISIBLE : View.GONE); setVisibilityIfChanged(firstDivider, expanded ? View.VISIBLE : View.GONE); setVisibilityIfChanged(contentFrame, expanded ? View.VISIBLE : View.GONE); setVisibilityIfChanged(previewContainer, expanded && !nextPreviewing ? View.VISIBLE : View.GONE); setVisibilityIfChanged(selectionPanelContainer, expanded && nextPreviewing ? View.VISIBLE : View.GONE); setVisibilityIfChanged(secondDivider, expanded ? View.VISIBLE : View.GONE);
        // While previewing, every rail item, footer included, is disabled and unfocusable, and the
        // rail is dimmed to 55 percent; bottom navigation shows only in the single-pane layout
        // with no preview.
        for (View item : navItems) { item.setEnabled(!nextPreviewing); item.setFocusable(!nextPreviewing); } for (int id : new int[]{ R.id.tablet_rail_storages, R.id.tablet_rail_about }) { View item = rail.findViewById(id); item.setEnabled(!nextPreviewing); item.setFocusable(!nextPreviewing); } rail.setAlpha(nextPreviewing ? 0.55f : 1f); setVisibilityIfChanged(binding.bottomNavigation, expanded || nextPreviewing ? View.GONE : View.VISIBLE);
        // Swiping between pages is off in the split layout; the pager keeps its bottom padding
        // only in the single-pane layout with no preview.
        binding.viewpager.setUserInputEnabled(!expanded); int pagePadding = expanded || nextPreviewing ? 0 : viewPagerPaddingBottom; if (binding.viewpager.getPaddingBottom() != pagePadding) binding.viewpager.setPadding(binding.viewpager.getPaddingLeft(), binding.viewpager.getPaddingTop(), binding.viewpager.getPaddingRight(), pagePadding);
        // Page width is 30% of the content width, held between 260 and 320dp. At density 2, a
        // 2000px row gives 600px, within 520 to 640, while a 1000px row gives 300px, raised to
        // 520. Before measurement the configured screen width is used. The buttons' end margin
        // later becomes what lies right of rail, divider and pager plus 16dp: 2000 - 144 - 2 - 600
        // + 32 = 1286px.
        int contentWidth = usableContentWidth > 0 ? usableContentWidth : dp(configuration.screenWidthDp); int pageWidth = Math.min(dp(320), Math.max(dp(260), Math.round(contentWidth * 0.30f))); LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) binding.viewpager.getLayoutParams(); int nextWidth = expanded ? pageWidth : 0; float nextWeight = expanded ? 0f : 1f;
        // Params are reassigned only when something changed, since setLayoutParams requests a new
        // layout.
        if (pagerParams.width != nextWidth || pagerParams.weight != nextWeight) { pagerParams.width = nextWidth; pagerParams.weight = nextWeight; binding.viewpager.setLayoutParams(pagerParams); }
        // The toolbar's position value is zeroed in the split layout and restored from the
        // captured value otherwise; e(true, false, true) runs on the app bar root only on the pass
        // that enters the split layout.
        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) binding.appbar.toolbar.getLayoutParams(); int nextFlags = expanded ? 0 : toolbarScrollFlags; if (toolbarParams.getScrollFlags() != nextFlags) { toolbarParams.setScrollFlags(nextFlags); binding.appbar.toolbar.setLayoutParams(toolbarParams); } if (expanded && changed) binding.appbar.getRoot().setExpanded(true, false);
        /* In the split layout without a preview, keep the dock and floating buttons over the list pane;
           when expanded, lower them by the pager's bottom padding.
         */
        for (View view : endMargins.keySet()) { ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams(); int endMargin = expanded && !nextPreviewing ? Math.max(0, contentWidth - dp(72) - dp(1) - pageWidth) + dp(16) : endMargins.get(view); int bottomMargin = bottomMargins.get(view) - (expanded ? viewPagerPaddingBottom : 0); if (params.getMarginEnd() != endMargin || params.bottomMargin != bottomMargin) { params.setMarginEnd(endMargin); params.bottomMargin = bottomMargin; view.setLayoutParams(params); } } if (!nextPreviewing) setVisibilityIfChanged(binding.fabOpenAd, adFabVisibility); if (changed || nextPreviewing != previewing_) { DocumentPreviewHost previewHost = DocumentPreviewHost.find(binding.getRoot().getContext()); TabletPreviewSelection.refresh(binding.viewpager, previewHost == null ? null : previewHost.getDocumentPreviewPath()); } previewing_ = nextPreviewing;
    }
}
