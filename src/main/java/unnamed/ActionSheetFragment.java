/*
 * Shows a bottom-sheet dialog of menu items and fills it in one of three ways, chosen by flags on
 * the ActionMenuDialog held in sheetConfig. The settings flag gives quick-toggle cards, switches,
 * two-button toggles and plain rows; the modern flag gives a list, grid, labeled or quick-options
 * pane; otherwise a GridView is backed by an adapter. onCreateDialog builds the themed dialog,
 * onCreateView picks the layout resource and onViewCreated fills it. Clicks go through
 * handleItemClick, which runs the action, notifies the SheetListener and then either dismisses or
 * rebinds the existing settings rows in place through refreshContent and bindMenuItems, which find
 * rows by a tag holding each item id. onDestroyView strips listeners and children from every
 * filled container, and onDismiss reports selectedResult to the listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.kennyc.bottomsheet.QuickOptionsGrid;

import androidx.fragment.app.FragmentActivity;

import net.telrario.officereader.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Callers must set sheetConfig, and usually sheetCallback, before the dialog is created. Each
 * lifecycle method checks for a null config and falls back to an empty dialog, an empty view or
 * self-dismissal.
 */
public final class ActionSheetFragment extends ThemedDialogFragment implements AdapterView.OnItemClickListener, MenuHost {
    /**
     * Every layout choice is read from this config. onDestroy clears it only for the settings
     * layout, and later calls such as onDismiss and refreshContent then do nothing.
     */
    public ActionMenuDialog sheetConfig;
    /**
     * Receives onSheetShown once the views are filled, onSheetItemSelected for each accepted
     * click, and onSheetDismissed with selectedResult. If it also implements SheetRefreshCallback,
     * refreshContent calls onSheetRefresh before rebinding.
     */
    public SheetListener sheetCallback;
    /**
     * gridView and itemAdapter are set only on the plain adapter path, and onDestroyView sets both
     * back to null.
     */
    public GridView gridView;
    public BaseAdapter itemAdapter;
    public TextView titleView;
    public LinearLayout contentLayout;
    /**
     * Set true while a click is handled and in onDismiss. It makes handleItemClick and refreshList
     * refuse work. It is reset only after a click that keeps the sheet open, and when
     * onViewCreated builds a settings or modern view.
     */
    public boolean isDismissing;
    /**
     * True only while bindMenuItems pushes item state into views. It is reset in a finally block,
     * so an exception cannot leave it set.
     */
    public boolean isBinding;
    /**
     * Re-entry guard for refreshContent: a nested call made while the refresh callback or the
     * rebinding runs returns without doing anything.
     */
    public boolean isRefreshing;
    /**
     * Starts at -5 and becomes -6 when an item is selected, either through the plain grid or
     * through a click on a sheet that dismisses on select. onDismiss passes whatever value is held
     * at that moment.
     */
    public int selectedResult = -5;

    /**
     * Its applyNightModeTheme is called when quick toggles exist and the sheet stays open on
     * select. In bindMenuItems its boolean result decides whether the window appearance and
     * divider colours are reapplied.
     */
    public final ViewThemeHelper checkableHelper = new ViewThemeHelper((byte) 7);
    /**
     * Maps item id to secondary text for plain settings rows. Keys must be boxed Integer ids,
     * because lookups box getItemId to Integer. An absent id shows no secondary line.
     */
    public final LinkedHashMap itemDescriptions = new LinkedHashMap();
    /**
     * Maps item id to the Boolean selection of a two-button toggle row. An absent key or a null
     * value leaves both buttons unchecked, as setToggleState shows.
     */
    public final LinkedHashMap checkStates = new LinkedHashMap();

    /**
     * The behaviour and callback are kept as a pair, so removeBehaviorCallback can unregister the
     * callback from the exact behaviour it was added to.
     */
    public BottomSheetBehavior sheetBehavior;
    public SheetBehaviorCallback behaviorCallback;
    /**
     * The layout target and its listener are also kept as a pair. adjustSheetHeight ignores any
     * view that is no longer the stored layoutTarget.
     */
    public View layoutTarget;
    public LayoutChangeListener layoutChangeListener;

    /**
     * Returns a plain DialogHandle when there is no config; onViewCreated then dismisses it.
     * Otherwise it builds a SheetDialogImpl with the config theme and a surface colour, and sets
     * its height, keyboard and show-listener behaviour.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ActionMenuDialog config = sheetConfig;
        if (config == null) {
            var fallback = new DialogHandle(requireContext(), 0);
            var ta = fallback.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.enableEdgeToEdge});
            ta.recycle();
            return fallback;
        }

        int inflationTheme = config.theme;
        int surfaceColor;
        // Settings and modern sheets take colorSurface from the config theme, so the background
        // matches the theme their content is inflated with. Other sheets use a fixed colour
        // resource.
        boolean useDynamicColor = config.modernLayout || config.settingsLayout;
        if (!useDynamicColor) {
            surfaceColor = requireContext().getColor(R.color.bottom_sheet_surface);
        } else {
            // The attribute is resolved in a context wrapped with the config theme, not the
            // fragment's own theme.
            var styleCtx = new ContextThemeWrapper(requireContext(), inflationTheme);
            int attrRes = ThemeAttributes.requireAttr(styleCtx, R.attr.colorSurface, "action sheet");
            surfaceColor = ThemeColors.resolveColor(styleCtx, attrRes);
        }

        SheetDialogImpl dialog = new SheetDialogImpl(Objects.requireNonNull(requireActivity()),
                inflationTheme, surfaceColor);

        // With a header layout configured, the soft keyboard starts hidden and the window resizes,
        // rather than pans, when the keyboard opens.
        if (config.headerLayoutRes != 0) {
            Window win = dialog.getWindow();
            if (win != null) {
                win.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                );
            }
        }

        if (useDynamicColor) {
            // Caps the sheet at 85% of the screen height, truncated to int. For example, a 2400 px
            // tall display gives a 2040 px maximum.
            dialog.getBehavior().setMaxHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.85f));
        }

        // Starting expanded shows the whole sheet, up to the max height, instead of stopping at a
        // peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        ActionMenuDialog finalConfig = config;
        // onDestroyView removes this show listener again.
        dialog.setOnShowListener(new ShowListener(this, finalConfig, dialog));

        return dialog;
    }

    /**
     * Chooses the layout resource only; the views are filled in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionMenuDialog config = sheetConfig;
        // Without a config an empty view is returned with state saving disabled, and onViewCreated
        // then dismisses the fragment.
        if (config == null) {
            View empty = new View(inflater.getContext());
            empty.setSaveEnabled(false);
            return empty;
        }

        boolean useStyledLayout = config.modernLayout || config.settingsLayout;
        ActionMenuDialog cfgForInflation = null;
        if (useStyledLayout) {
            cfgForInflation = config;
        }
        ActionMenuDialog sheetConfig = cfgForInflation;

        // Sheets that are neither modern nor settings use the simple layout with the caller's
        // inflater, with no extra theme.
        if (sheetConfig == null) {
            return inflater.inflate(R.layout.action_sheet_simple, container, false);
        }

        // Cloning the inflater with the config theme makes theme attributes in the inflated layout
        // resolve against the sheet theme.
        var themedContext = new ContextThemeWrapper(requireContext(), sheetConfig.theme);
        var inflaterWithTheme = inflater.cloneInContext(themedContext);

        int layoutRes;
        // The order of the checks sets the precedence when several flags are set. For example,
        // gridLayout together with listLayout inflates the grid layout, and settingsLayout wins
        // over every other flag.
        if (sheetConfig.settingsLayout) {
            layoutRes = R.layout.action_sheet_settings;
        } else if (sheetConfig.gridLayout) {
            layoutRes = R.layout.action_sheet_grid;
        } else if (sheetConfig.labeledLayout) {
            layoutRes = R.layout.action_sheet_labeled;
        } else if (sheetConfig.listLayout) {
            layoutRes = R.layout.action_sheet_list;
        } else if (sheetConfig.quickOptionsLayout) {
            layoutRes = R.layout.action_sheet_quick_options;
        } else {
            layoutRes = R.layout.action_sheet;
        }

        return inflaterWithTheme.inflate(layoutRes, container, false);
    }

    /**
     * Follows one of three paths: settings (returns at the end of its block), modern (returns
     * after bindGridLayout), or the plain GridView path below them. Each path calls onSheetShown
     * before filling, or at the end.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        var config = sheetConfig;
        // sheetConfig is a plain field, so a fragment recreated by the framework arrives here with
        // null and removes itself.
        if (config == null) {
            dismissAllowingStateLoss();
            return;
        }

        int sheetTheme = config.theme;

        java.util.List listItems = config.fallbackItems;
        java.util.List<android.view.MenuItem> menuItems = config.items;

        contentLayout = view.findViewById(R.id.sheet_content);
        titleView = view.findViewById(R.id.sheet_title);
        gridView = view.findViewById(R.id.sheet_grid);
        View handleView = view.findViewById(R.id.sheet_handle);

        // The handle is shown only on request. Its click listener is cleared in onDestroyView.
        if (config.showHandle) {
            handleView.setVisibility(View.VISIBLE);
            handleView.setOnClickListener(new DispatchingClickListener((byte) 3, this));
        } else {
            handleView.setVisibility(View.GONE);
        }

        if (config.settingsLayout) {
            // Reset here so clicks on the freshly built views are accepted.
            isDismissing = false;
            TextView ttl = titleView;
            if (ttl != null) {
                ttl.setText(config.title);
            }
            // The pane title is what accessibility services announce for this window. The settings
            // path uses the title, while the modern path uses the message.
            ThemeUtils.setPaneTitle(view, config.title);

            TextView ttl2 = titleView;
            if (ttl2 != null) {
                ThemeUtils.setHeading(ttl2, true);
            }

            handleView.setContentDescription(config.closeContentDescription);
            setCancelable(true);

            SheetListener cb = sheetCallback;
            if (cb != null) {
                // The listener runs before any rows exist. It may change items or descriptions,
                // and it may remove the fragment, which the check below detects.
                cb.onSheetShown(this, null);
            }

            // The rows are built only if the callback left the fragment attached, not being
            // removed, and still showing this same view.
            if (isAdded() && !isRemoving() && getView() == view) {
                boolean hasQuickToggles = !config.quickToggleIds.isEmpty();

                // Same condition as in bindMenuItems, so the theme is applied once here and
                // compared again on each refresh.
                if (hasQuickToggles && !config.dismissOnSelect) {
                    int[] themedLayouts = new int[]{R.layout.action_sheet_settings};
                    checkableHelper.applyNightModeTheme(view, themedLayouts);
                }

                LinearLayout grid = view.findViewById(R.id.sheet_settings_container);
                LayoutInflater inf = LayoutInflater.from(view.getContext());

                // filter to the items that will actually be rendered
                Iterable visibleSource = (Iterable) menuItems;
                java.util.ArrayList visibleList = new java.util.ArrayList();
                // Hidden items get no view at all. bindMenuItems only updates views it finds by
                // tag, so an item hidden now has no row for a later refresh to show.
                for (Object key : visibleSource) {
                    android.view.MenuItem visItem = (android.view.MenuItem) key;
                    if (visItem.isVisible()) visibleList.add(key);
                }
                java.util.List visible = visibleList;

                // pick out the checkable items listed for the quick-toggle strip
                Iterable checkedIds = (Iterable) config.quickToggleIds;
                java.util.ArrayList checkedItemsList = new java.util.ArrayList();
                // For each id, in the order of quickToggleIds, takes the first visible item with
                // that id that is checkable and has no toggleOptions entry. Ids without a match
                // are skipped, and a repeated id adds the same item twice. Example: ids [3, 7]
                // where item 7 is not checkable give a strip holding only item 3.
                for (Object idObj : checkedIds) {
                    int itemId = ((Number) idObj).intValue();
                    int iterIdx = 0;
                    int count = visible.size();
                    android.view.MenuItem match = null;
                    while (iterIdx < count) {
                        Object candidateObj = visible.get(iterIdx);
                        iterIdx += 1;
                        android.view.MenuItem candidate = (android.view.MenuItem) candidateObj;
                        if (candidate.getItemId() == itemId && candidate.isCheckable()
                                && !config.toggleOptions.containsKey(itemId)) {
                            match = candidate;
                            break;
                        }
                    }
                    if (match != null) {
                        checkedItemsList.add(match);
                    }
                }
                java.util.List checkedItems = checkedItemsList;

                if (!checkedItems.isEmpty()) {
                    // The strip is inflated against the container for its layout params but
                    // attached only after all of its cards are added.
                    View stripRaw = inf.inflate(R.layout.action_sheet_strip, grid, false);
                    ViewGroup stripContainer = (QuickOptionsGrid) stripRaw;

                    Iterable iterable1 = (Iterable) checkedItems;
                    for (Object stripObj : iterable1) {
                        MenuItem stripItem = (MenuItem) stripObj;
                        View cardContainerRaw = inf.inflate(R.layout.item_markdown_reading_quick_option, stripContainer, false);
                        MaterialCardView cv = (MaterialCardView) cardContainerRaw;

                        // Label precedence: the quickToggleLabels entry for the id, then the item
                        // title, then an empty string.
                        String opt = (String) config.quickToggleLabels.get(stripItem.getItemId());
                        if (opt == null) {
                            CharSequence mtTitle = stripItem.getTitle();
                            String mtStr = mtTitle != null ? mtTitle.toString() : null;
                            opt = mtStr != null ? mtStr : "";
                        }

                        // The boxed id tag lets bindMenuItems find this card again with
                        // findViewWithTag, which compares tags with equals.
                        cv.setTag(stripItem.getItemId());
                        cv.setCheckable(true);
                        // Disabled items are drawn at 38% opacity here and in every other row
                        // type, so a refresh keeps the same look.
                        cv.setAlpha(stripItem.isEnabled() ? 1.0f : 0.38f);
                        cv.setContentDescription(opt);
                        ThemeUtils.setScreenReaderFocusable(cv, true);

                        TextView label = (TextView) cv.findViewById(R.id.md_reading_quick_label);
                        label.setText(opt);
                        ImageView iconView = (ImageView) cv.findViewById(R.id.md_reading_quick_icon);
                        Drawable iconSource = stripItem.getIcon();
                        // A copy is shown, so state changes on the displayed drawable do not reach
                        // the MenuItem's own drawable. A missing icon hides the icon view.
                        iconView.setImageDrawable(iconSource != null ? copyDrawable(iconSource) : null);
                        iconView.setVisibility(stripItem.getIcon() == null ? View.GONE : View.VISIBLE);

                        SheetViews.styleSwitch((MaterialSwitch) cv.findViewById(R.id.md_reading_quick_switch));
                        // Sets the checked look, the inner switch and the state description before
                        // the enabled state is applied.
                        styleCard(cv, stripItem.isChecked(), config);
                        cv.setEnabled(stripItem.isEnabled());
                        cv.setClickable(stripItem.isEnabled());
                        ((MaterialSwitch) cv.findViewById(R.id.md_reading_quick_switch)).setEnabled(stripItem.isEnabled());
                        cv.setOnClickListener(new RowClickListener(this, stripItem, config, cv, (byte) 2));
                        cv.setClickable(stripItem.isEnabled());
                        stripContainer.addView(cv);
                    }
                    grid.addView(stripContainer);
                }

                // Every visible item not placed in the strip becomes a row below it, keeping menu
                // order. The check uses List.contains, so it relies on MenuItem equality.
                List normalItems = new ArrayList();
                Iterable normalIn = visible;
                for (Object normalObj : normalIn) {
                    MenuItem item = (MenuItem) normalObj;
                    if (!checkedItems.contains(item)) {
                        normalItems.add(normalObj);
                    }
                }

                // The divider is drawn only when both the strip and the rows are present, so it
                // always separates two sections.
                if (!checkedItems.isEmpty() && !normalItems.isEmpty()) {
                    View div = new View(view.getContext());
                    int dividerAttr = ThemeAttributes.resolveAttr(div, R.attr.colorOutline);
                    int dividerColor = ThemeColors.resolveColor(div.getContext(), dividerAttr);
                    div.setBackgroundColor(dividerColor);
                    div.setAlpha(0.18f);
                    div.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    float density = getResources().getDisplayMetrics().density;
                    // Margins and height follow the display density. At density 2.0 this gives 48
                    // px side, 16 px top and 8 px bottom margins and a 2 px line. Heights below 1
                    // are raised to 1, so the line never vanishes.
                    int margin24 = MathHelper.roundToInt(24f * density);
                    int topMargin = MathHelper.roundToInt(8f * density);
                    int botMargin = MathHelper.roundToInt(4f * density);
                    int heightDp = MathHelper.roundToInt(density);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            heightDp < 1 ? 1 : heightDp);
                    lp.setMargins(margin24, topMargin, margin24, botMargin);
                    grid.addView(div, lp);
                }

                Iterable iterable = (Iterable) normalItems;
                for (Object rowObj : iterable) {
                    MenuItem item = (MenuItem) rowObj;
                    View row;
                    // Row type precedence: a toggleOptions entry gives a two-button row, a
                    // checkable item gives a switch, and anything else gives a plain row. Items
                    // with toggleOptions were kept out of the strip, so they always land here.
                    ButtonOption bo = (ButtonOption) config.toggleOptions.get(item.getItemId());
                    if (bo != null) {
                        String optionTitle = bo.title;
                        View toggleRow = inf.inflate(R.layout.action_sheet_setting_toggle, grid, false);
                        TextView tv = (TextView) toggleRow.findViewById(R.id.sheet_row_title);
                        tv.setText(optionTitle);
                        applyIconPadding(tv, item);

                        MaterialButton btnOn = (MaterialButton) toggleRow.findViewById(R.id.sheet_toggle_on);
                        MaterialButton btnOff = (MaterialButton) toggleRow.findViewById(R.id.sheet_toggle_off);
                        MaterialButtonToggleGroup toggle = (MaterialButtonToggleGroup) toggleRow.findViewById(R.id.sheet_toggle_group);
                        SheetViews.bindToggleButton(btnOn, optionTitle, bo.onLabel);
                        SheetViews.bindToggleButton(btnOff, optionTitle, bo.offLabel);

                        Integer itemId = item.getItemId();
                        // The initial selection comes from checkStates. An id with no entry starts
                        // with neither button checked.
                        setToggleState(toggleRow, (Boolean) checkStates.get(itemId));

                        // The row, the group and both buttons all follow the item's enabled state,
                        // so a disabled row cannot be clicked through either button.
                        toggleRow.setEnabled(item.isEnabled());
                        toggle.setEnabled(item.isEnabled());
                        btnOn.setEnabled(item.isEnabled());
                        btnOff.setEnabled(item.isEnabled());
                        btnOn.setClickable(item.isEnabled());
                        btnOff.setClickable(item.isEnabled());

                        // Each button gets its own listener built over the same row, item and
                        // config.
                        btnOn.setOnClickListener(new ToggleButtonClickListener(this, toggleRow, item, config, (byte) 0));
                        btnOff.setOnClickListener(new ToggleButtonClickListener(this, toggleRow, item, config, (byte) 1));
                        row = toggleRow;
                    } else if (item.isCheckable()) {
                        View switchRaw = inf.inflate(R.layout.action_sheet_setting_switch, grid, false);
                        // The switch layout's root is the MaterialSwitch itself, so it serves both
                        // as the row and as the tag target.
                        final MaterialSwitch sw = (MaterialSwitch) switchRaw;
                        row = sw;
                        SheetViews.styleSwitch(sw);

                        CharSequence switchTitle = item.getTitle();
                        String switchText;
                        if (switchTitle != null) {
                            switchText = switchTitle.toString();
                        } else {
                            switchText = null;
                        }
                        if (switchText == null) {
                            switchText = "";
                        }

                        sw.setText(switchText);
                        applyIconPadding(sw, item);
                        // The checked state is set before the listener is attached, so this
                        // initial setChecked does not report a change.
                        sw.setChecked(item.isChecked());
                        row.setEnabled(item.isEnabled());
                        row.setClickable(item.isEnabled());
                        sw.setOnCheckedChangeListener(new SwitchCheckListener(this, item, config));
                    } else {
                        View itemRow = inf.inflate(R.layout.action_sheet_setting_row, grid, false);
                        TextView text = (TextView) itemRow.findViewById(R.id.sheet_row_title);
                        CharSequence rowTitle = item.getTitle();
                        String rowText;
                        if (rowTitle != null) {
                            rowText = rowTitle.toString();
                        } else {
                            rowText = null;
                        }

                        if (rowText == null) {
                            rowText = "";
                        }

                        text.setText(rowText);
                        applyIconPadding(text, item);
                        // Fills the secondary text from itemDescriptions and sets the combined
                        // content description.
                        bindItemDescription(itemRow, item);
                        itemRow.setEnabled(item.isEnabled());
                        itemRow.setOnClickListener(new RowClickListener(this, item, config, (byte) 0));
                        itemRow.setClickable(item.isEnabled());
                        ThemeUtils.setScreenReaderFocusable(itemRow, true);
                        row = itemRow;
                    }

                    // Every row is tagged with its item id, so bindMenuItems can update it in
                    // place later.
                    row.setTag(item.getItemId());
                    row.setAlpha(item.isEnabled() ? 1.0f : 0.38f);
                    grid.addView(row);
                }
            }
            // The settings path ends here, so none of the modern or plain setup below applies to
            // it.
            return;
        }

        // Modern path: fills title, description and optional header or footer, then builds the
        // item list and quick grid through bindGridLayout.
        if (config.modernLayout) {
            isDismissing = false;
            TextView ttl3 = titleView;
            if (ttl3 != null) {
                ttl3.setText(config.title);
            }

            // The description view is optional, so layouts without it are skipped.
            TextView desc = (TextView) view.findViewById(R.id.sheet_description);
            if (desc != null) {
                desc.setText(config.message);
            }

            if (config.listLayout) {
                TextView ttl4 = titleView;
                if (ttl4 != null) {
                    ThemeUtils.setHeading(ttl4, true);
                }
            }

            // The quick-options header shows a copy of headerIcon, or hides the icon view when it
            // is null, and hides the subtitle when it is blank.
            if (config.quickOptionsLayout) {
                TextView ttl5 = titleView;
                if (ttl5 != null) {
                    ttl5.setContentDescription(config.title);
                }
                TextView ttl6 = titleView;
                if (ttl6 != null) {
                    ThemeUtils.setHeading(ttl6, true);
                }

                ImageView icon = (ImageView) view.findViewById(R.id.sheet_title_icon);
                Drawable iconDrawable = config.headerIcon;
                icon.setImageDrawable(iconDrawable != null ? copyDrawable(iconDrawable) : null);
                icon.setVisibility(config.headerIcon == null ? View.GONE : View.VISIBLE);

                TextView subt = (TextView) view.findViewById(R.id.sheet_subtitle);
                subt.setText(config.subtitle);
                subt.setVisibility(StringSearch.isBlank(config.subtitle) ? View.GONE : View.VISIBLE);
            }

            ThemeUtils.setPaneTitle(view, config.message);
            handleView.setContentDescription(config.closeContentDescription);
            setCancelable(true);

            LayoutInflater inf = LayoutInflater.from(view.getContext());

            // Header layouts are inflated and attached only for labeled or list sheets. The footer
            // is inflated and attached only for labeled sheets.
            if (config.labeledLayout || config.listLayout) {
                int headerRes = config.headerLayoutRes;
                if (headerRes != 0) {
                    inf.inflate(headerRes, (ViewGroup) view.findViewById(R.id.sheet_header_container), true);
                }
            }

            if (config.labeledLayout && config.footerLayoutRes != 0) {
                ViewGroup overflowContainer = (ViewGroup) view.findViewById(R.id.sheet_footer_container);
                inf.inflate(config.footerLayoutRes, overflowContainer, true);
            }

            SheetListener cb = sheetCallback;
            if (cb != null) {
                cb.onSheetShown(this, null);
            }

            // Same guard as in the settings path: items are bound only if onSheetShown left this
            // view in place.
            if (isAdded() && !isRemoving() && getView() == view) {
                bindGridLayout(view, config);
            }
            return;
        }

        // Plain path: an empty title hides the title view and moves top padding onto the grid
        // instead.
        boolean titleEmpty = TextUtils.isEmpty(config.title);
        TextView ttlV = titleView;
        if (!titleEmpty) {
            if (ttlV != null) {
                ttlV.setText(config.title);
            }
        } else if (ttlV != null) {
            ttlV.setVisibility(View.GONE);
        }

        // The same dimension is used for the bottom padding and, when there is no title, for the
        // top padding too.
        int padding = getResources().getDimensionPixelSize(R.dimen.abc_text_size_menu_material);
        View paddingTarget = gridView;
        int topPadding;
        if (!titleEmpty) {
            topPadding = 0;
        } else {
            topPadding = padding;
        }
        if (paddingTarget != null) {
            paddingTarget.setPadding(0, topPadding, 0, padding);
        }

        GridView gv = gridView;
        if (gv != null) {
            // Two columns are used only when the resource flag is true and there are at least 6
            // items. For example, 5 items give 1 column and 6 give 2; when the flag is false the
            // grid always has 1 column.
            boolean largeQual = getResources().getBoolean(R.bool.bottom_sheet_two_columns);
            int itemCount = menuItems.size();
            int cols;
            if (largeQual) {
                if (itemCount < 6) {
                    cols = 1;
                } else {
                    cols = 2;
                }
            } else {
                cols = 1;
            }
            gv.setNumColumns(cols);
        }

        BaseAdapter newAdapter;
        // Menu items take priority. The fallback list is used only when there are no menu items,
        // and if both are empty the sheet dismisses itself.
        if (!menuItems.isEmpty()) {
            var themedContext = new ContextThemeWrapper(requireActivity(), sheetTheme);
            newAdapter = new MenuItemAdapter(themedContext, menuItems);
        } else {
            if (listItems.isEmpty()) {
                dismissAllowingStateLoss();
                return;
            }

            var themedContext = new ContextThemeWrapper(requireActivity(), sheetTheme);
            newAdapter = new ListItemAdapter(themedContext, listItems);
        }

        itemAdapter = newAdapter;
        GridView gv2 = gridView;
        if (gv2 != null) {
            // onItemClick reads items back through itemAdapter, so the adapter field is set before
            // the grid uses it.
            gv2.setOnItemClickListener(this);
        }
        GridView gv3 = gridView;
        if (gv3 != null) {
            gv3.setAdapter(itemAdapter);
        }

        SheetListener cb2 = sheetCallback;
        if (cb2 != null) {
            // In this path the listener is notified only after the adapter is attached.
            cb2.onSheetShown(this, null);
        }

        setCancelable(true);
        final Dialog currentDialog = getDialog();
        if (currentDialog != null) {
            FrameLayout bsFrame = (FrameLayout) currentDialog.findViewById(R.id.design_bottom_sheet);
            if (bsFrame != null) {
                BottomSheetBehavior.from(bsFrame);
            }
        }
    }

    /**
     * Only settings sheets drop their config, callback and maps here. Other layouts keep them past
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionMenuDialog config = sheetConfig;
        if (config != null && config.settingsLayout) {
            sheetCallback = null;
            sheetConfig = null;
            itemDescriptions.clear();
            checkStates.clear();
        }
    }

    /**
     * Order matters: listeners are cleared before each container's children are removed, so
     * detached views keep no callbacks. The view references are nulled before super runs.
     */
    @Override
    public void onDestroyView() {
        // These methods can run more than once, since onDismiss calls them too; each clears its
        // own fields.
        removeBehaviorCallback();
        removeLayoutListener();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(null);
        }
        GridView gv = gridView;
        if (gv != null) {
            gv.setOnItemClickListener(null);
        }
        GridView gv2 = gridView;
        if (gv2 != null) {
            gv2.setAdapter(null);
        }
        // detach listeners from every dynamically filled container before dropping its children
        View root = getView();
        if (root != null) {
            LinearLayout listGroup = root.findViewById(R.id.sheet_list_container);
            if (listGroup != null) {
                clearListeners(listGroup);
                listGroup.removeAllViews();
            }
        }
        View root1 = getView();
        if (root1 != null) {
            ViewGroup headerGroup = root1.findViewById(R.id.sheet_header_container);
            if (headerGroup != null) {
                clearListeners(headerGroup);
                headerGroup.removeAllViews();
            }
        }
        View root2 = getView();
        if (root2 != null) {
            ViewGroup footerGroup = root2.findViewById(R.id.sheet_footer_container);
            if (footerGroup != null) {
                clearListeners(footerGroup);
                footerGroup.removeAllViews();
            }
        }
        View root3 = getView();
        if (root3 != null) {
            ViewGroup quickGroup = root3.findViewById(R.id.sheet_quick_options);
            if (quickGroup != null) {
                clearListeners(quickGroup);
                quickGroup.removeAllViews();
            }
        }
        View root4 = getView();
        if (root4 != null) {
            View handleView = root4.findViewById(R.id.sheet_handle);
            if (handleView != null) {
                handleView.setOnClickListener(null);
            }
        }
        View root5 = getView();
        if (root5 != null) {
            LinearLayout settingsGroup = root5.findViewById(R.id.sheet_settings_container);
            if (settingsGroup != null) {
                clearListeners(settingsGroup);
                settingsGroup.removeAllViews();
            }
        }
        // Drops the view references, so later calls such as refreshContent and refreshList see no
        // views and do nothing.
        gridView = null;
        itemAdapter = null;
        titleView = null;
        contentLayout = null;
        super.onDestroyView();
    }

    /**
     * isDismissing is set first, so clicks that arrive while the dialog closes are refused by
     * handleItemClick.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        isDismissing = true;
        removeBehaviorCallback();
        removeLayoutListener();
        // There is no notification once the config has been cleared.
        if (sheetConfig != null) {
            SheetListener cb = sheetCallback;
            if (cb != null) {
                cb.onSheetDismissed(this, null, selectedResult);
            }
        }
        super.onDismiss(dialog);
    }

    /**
     * Handles clicks only for the plain GridView path; settings and modern rows use their own
     * listeners.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (sheetConfig == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Marks the result before notifying, so the onDismiss that follows
        // dismissAllowingStateLoss reports -6.
        selectedResult = -6;
        BaseAdapter adapter = itemAdapter;
        if (adapter instanceof MenuItemAdapter) {
            // The position indexes directly into the adapter's menu item list, so the adapter must
            // not be replaced while the grid is showing.
            MenuItem item = (MenuItem) ((MenuItemAdapter) adapter).menuItems.get(position);
            SheetListener cb = sheetCallback;
            if (cb != null) {
                cb.onSheetItemSelected(this, item, null);
            }
            dismissAllowingStateLoss();
            return;
        }
        if (adapter instanceof ListItemAdapter && ((ListItemAdapter) adapter).items.get(position) != null) {
            Failures.fail("An operation is not implemented.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sheetConfig != null) {
            View root = getView();
            if (root != null) {
                LinearLayout itemsLayout = (LinearLayout) root.findViewById(R.id.sheet_items);
            }
        }
    }

    /**
     * Builds the modern list. Quick-option items go into the optional quick grid and all other
     * visible items go into the list container, with dividers inserted before chosen ids. Nothing
     * is removed first, so callers must clear the containers before calling again, as refreshList
     * does.
     */
    public final void bindGridLayout(View sheetView, ActionMenuDialog config) {
        ViewGroup grid = (LinearLayout) sheetView.findViewById(R.id.sheet_list_container);
        LayoutInflater inf = LayoutInflater.from(sheetView.getContext());
        Iterable eIn = (Iterable) config.items;
        java.util.ArrayList eFiltered = new java.util.ArrayList();
        for (Object oe : eIn) {
            MenuItem item = (MenuItem) oe;
            if (item.isVisible()) {
                eFiltered.add(oe);
            }
        }
        java.util.List visible = eFiltered;

        java.util.List quickItems;
        List qItems;
        // Quick items follow the order of quickOptionIds, using the first visible item with each
        // id and skipping ids with no match. Without quickOptionsLayout this list is empty.
        if (config.quickOptionsLayout) {
            Iterable qIdsIter = (Iterable) config.quickOptionIds;
            java.util.ArrayList qIdsFiltered = new java.util.ArrayList();
            for (Object idObj : qIdsIter) {
                int id = ((Number) idObj).intValue();
                Iterable qIn = visible;
                MenuItem foundItem = null;
                for (Object oq : qIn) {
                    MenuItem qItem = (MenuItem) oq;
                    if (qItem.getItemId() == id) {
                        foundItem = qItem;
                        break;
                    }
                }
                if (foundItem != null) {
                    qIdsFiltered.add(foundItem);
                }
            }
            qItems = qIdsFiltered;
        } else {
            qItems = java.util.Collections.emptyList();
        }

        quickItems = qItems;

        // The quick grid is optional in the layout. Values 8 and 0 are View.GONE and View.VISIBLE,
        // so the grid hides when it has no items.
        QuickOptionsGrid quickGrid = (QuickOptionsGrid) sheetView.findViewById(R.id.sheet_quick_options);
        if (quickGrid != null) {
            Iterable qItemsIter = (Iterable) quickItems;
            for (Object o : qItemsIter) {
                MenuItem mi = (MenuItem) o;
                View inflated = inf.inflate(R.layout.action_sheet_quick_item, quickGrid, false);
                bindGridItem(inflated, mi, config);
                quickGrid.addView(inflated);
            }
            int visVal;
            if (quickItems.isEmpty()) {
                visVal = 8;
            } else {
                visVal = 0;
            }
            quickGrid.setVisibility(visVal);
        }

        Iterable remIn = (Iterable) visible;
        java.util.ArrayList remFiltered = new java.util.ArrayList();
        for (Object or : remIn) {
            MenuItem rem = (MenuItem) or;
            // Items already placed in the quick grid are left out of the main list.
            if (!quickItems.contains(rem)) {
                if (config.labeledLayout && config.footerLayoutRes != 0) {
                    rem.getItemId();
                }
                remFiltered.add(or);
            }
        }
        java.util.List remaining = remFiltered;

        List orderedItems;
        // Ids listed in trailingItemIds move to the end, and both groups keep their original
        // relative order. Example: remaining A(1), B(2), C(3) with trailingItemIds [1] gives B, C,
        // A.
        if (config.quickOptionsLayout) {
            // items listed in trailingItemIds move to the end, keeping their order
            java.util.ArrayList exclIn = new java.util.ArrayList();
            for (Object ore : remaining) {
                MenuItem exclItem = (MenuItem) ore;
                List excludeList = config.trailingItemIds;
                if (!excludeList.contains(exclItem.getItemId())) {
                    exclIn.add(ore);
                }
            }
            java.util.ArrayList included = new java.util.ArrayList();
            for (Object ori : remaining) {
                MenuItem incItem = (MenuItem) ori;
                List includeList = config.trailingItemIds;
                if (includeList.contains(incItem.getItemId())) {
                    included.add(ori);
                }
            }
            orderedItems = CollectionUtils.plus(exclIn, included);
        } else {
            orderedItems = remaining;
        }

        for (Object orderedObj : orderedItems) {
            MenuItem item = (MenuItem) orderedObj;
            // A divider goes before an item whose id is in dividerBeforeIds, but never in grid
            // layouts and never before the first row of the list container.
            if (!config.gridLayout && grid.getChildCount() > 0 && config.dividerBeforeIds.contains(item.getItemId())) {
                View divider = new View(sheetView.getContext());
                int dividerAttr = ThemeAttributes.resolveAttr(divider, R.attr.colorOutline);
                int dividerColor = ThemeColors.resolveColor(divider.getContext(), dividerAttr);
                divider.setBackgroundColor(dividerColor);
                divider.setAlpha(0.18f);
                divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                float density = getResources().getDisplayMetrics().density;
                // Margins are truncated, not rounded. At density 2.75 the side margin is 22 px,
                // the vertical margin is 13 px for lists (5 × 2.75) and 5 px otherwise, and the
                // line is 2 px.
                int sideMargin = (int) (8f * density);
                int verticalMargin;
                if (config.listLayout) {
                    verticalMargin = 5;
                } else {
                    verticalMargin = 2;
                }
                int vertMarginPx = (int) (verticalMargin * density);
                int heightDp = (int) density;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        heightDp < 1 ? 1 : heightDp);
                lp.setMargins(sideMargin, vertMarginPx, sideMargin, vertMarginPx);
                grid.addView(divider, lp);
            }

            // The item layout follows the same precedence as the sheet layout: grid, then labeled,
            // then list, then the default.
            int gridItemVar;
            if (config.gridLayout) {
                gridItemVar = R.layout.action_sheet_grid_item;
            } else if (config.labeledLayout) {
                gridItemVar = R.layout.action_sheet_labeled_item;
            } else if (config.listLayout) {
                gridItemVar = R.layout.action_sheet_list_item;
            } else {
                gridItemVar = R.layout.action_sheet_item;
            }
            View itemV = inf.inflate(gridItemVar, grid, false);
            bindGridItem(itemV, item, config);
            grid.addView(itemV);
        }
    }

    /**
     * Binds one modern or quick item. The tag, enabled state, 38% disabled opacity and content
     * description follow the same rules as the settings rows. A null icon only clears the image
     * and does not hide the view.
     */
    public final void bindGridItem(View container, MenuItem item, ActionMenuDialog config) {
        TextView text = (TextView) container.findViewById(R.id.sheet_grid_item_text);
        ImageView icon = (ImageView) container.findViewById(R.id.sheet_grid_item_icon);
        text.setText(item.getTitle());
        Drawable d = item.getIcon();
        if (d != null) {
            d = copyDrawable(d);
        } else {
            d = null;
        }
        icon.setImageDrawable(d);

        item.getItemId();

        container.setTag(item.getItemId());
        container.setEnabled(item.isEnabled());

        float alpha;
        if (item.isEnabled()) {
            alpha = 1.0f;
        } else {
            alpha = 0.38f;
        }
        container.setAlpha(alpha);

        container.setContentDescription(item.getTitle());
        ThemeUtils.setScreenReaderFocusable(container, true);
        container.setOnClickListener(new RowClickListener(this, item, config, (byte) 1));
    }

    /**
     * Hides the secondary line when the description is empty. The content description joins the
     * non-empty parts of the title and description with a comma and space. For example, title Font
     * with description Large gives "Font, Large", and with no description it gives "Font".
     */
    public final void bindItemDescription(View row, MenuItem item) {
        Integer itemId = item.getItemId();
        String desc = (String) itemDescriptions.get(itemId);
        if (desc == null) {
            desc = "";
        }

        TextView tv = (TextView) row.findViewById(R.id.sheet_secondary);
        tv.setText(desc);
        tv.setVisibility(desc.length() == 0 ? View.GONE : View.VISIBLE);

        CharSequence titleSeq = item.getTitle();
        String titleStr = null;
        if (titleSeq != null) {
            titleStr = titleSeq.toString();
        }

        Iterable filtered = (Iterable) CollectionUtils2.listOf(new String[]{titleStr != null ? titleStr : "", desc});

        java.util.ArrayList accum = new java.util.ArrayList();
        for (Object part : filtered) {
            if (((String) part).length() > 0) {
                accum.add(part);
            }
        }
        row.setContentDescription(CollectionUtils.joinToString(accum, ", ", null, null, 0, null, 62));
    }

    /**
     * Does nothing when the new choice equals the stored one. Otherwise it asks handleItemClick to
     * apply the choice, and if that refuses, the buttons snap back to the stored selection. For
     * example, a stored null and a refused click on the on button clear both buttons again.
     */
    public final void onToggleChoice(View view, MenuItem item, ActionMenuDialog config, boolean checked) {
        Integer itemId = item.getItemId();
        Boolean current = (Boolean) checkStates.get(itemId);
        // restore the previous selection when the click could not be delivered
        if (!Equality.areEqual(current, checked)
                && !handleItemClick(item, config, new ToggleChoiceAction(this, item, checked, view))) {
            setToggleState(view, current);
        }
    }

    /**
     * Returns false, and runs nothing, unless the item is enabled and visible, the fragment is
     * attached and not dismissing, the dialog is showing, the activity is at least STARTED and not
     * finishing, and the parent FragmentManager has not saved state or been destroyed. When it
     * accepts, it runs the task, then notifies the listener, then dismisses or refreshes.
     */
    public final boolean handleItemClick(MenuItem item, ActionMenuDialog config, Runnable task) {
        FragmentActivity activity = this.getActivity();
        if (activity != null && !this.isDismissing && item.isEnabled() && item.isVisible()
                && this.isAdded() && !this.isRemoving()) {
            Dialog dialog = this.getDialog();
            if (dialog != null && dialog.isShowing()
                    && ((ActivityLifecycle) activity.getLifecycle()).currentState.compareTo(LifecycleState.STARTED) >= 0
                    && !this.getParentFragmentManager().isStateSaved() && !this.getParentFragmentManager().isDestroyed()
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                // Blocks further clicks while the action runs. When the sheet dismisses on select,
                // the flag stays true, because the sheet is closing.
                this.isDismissing = true;
                if (config.dismissOnSelect) {
                    this.selectedResult = -6;
                }
                try {
                    if (task != null) {
                        task.run();
                    }
                    SheetListener cb = this.sheetCallback;
                    if (cb != null) {
                        cb.onSheetItemSelected(this, item, null);
                    }
                    // The task or listener may have removed the fragment or finished the activity,
                    // so these are checked again before dismissing or refreshing.
                    if (this.isAdded() && !this.isRemoving() && !activity.isFinishing() && !activity.isDestroyed()) {
                        if (config.dismissOnSelect) {
                            this.dismissAllowingStateLoss();
                        } else {
                            this.refreshContent();
                        }
                    }
                } finally {
                    // For sheets that stay open, the flag is released even if the task or listener
                    // throws.
                    if (!config.dismissOnSelect) {
                        this.isDismissing = false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unregisters the listener from the exact view it was added to, then clears both fields
     * whether or not anything was registered.
     */
    public final void removeLayoutListener() {
        LayoutChangeListener lc = layoutChangeListener;
        if (lc != null) {
            View target = layoutTarget;
            if (target != null) {
                target.removeOnLayoutChangeListener(lc);
            }
        }
        layoutChangeListener = null;
        layoutTarget = null;
    }

    /**
     * Same pattern as removeLayoutListener: unregister when both fields are present, then clear
     * both.
     */
    public final void removeBehaviorCallback() {
        SheetBehaviorCallback bcb = behaviorCallback;
        if (bcb != null) {
            BottomSheetBehavior sb = sheetBehavior;
            if (sb != null) {
                sb.removeBottomSheetCallback(bcb);
            }
        }
        behaviorCallback = null;
        sheetBehavior = null;
    }

    /**
     * Does nothing when there is no view or the layout has no header text view. Blank text hides
     * the view.
     */
    public final void setHeaderText(String text) {
        View root = this.getView();
        if (root != null) {
            TextView headerTv = root.findViewById(R.id.sheet_header_text);
            if (headerTv != null) {
                headerTv.setText(text);
                headerTv.setVisibility(StringSearch.isBlank(text) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Acts only for settings sheets that are showing in an activity at least STARTED, with no
     * refresh already running. It lets a SheetRefreshCallback update items first, then rebinds the
     * existing rows if the same view is still attached.
     */
    public final void refreshContent() {
        ActionMenuDialog config = this.sheetConfig;
        if (config != null) {
            if (!config.settingsLayout) {
                config = null;
            }
            if (config != null) {
                FragmentActivity a = this.getActivity();
                if (a != null) {
                    View sheetView = this.getView();
                    if (sheetView != null && !this.isRefreshing && this.isAdded() && !this.isRemoving()) {
                        Dialog dialogV = this.getDialog();
                        if (dialogV != null && dialogV.isShowing() && !a.isFinishing() && !a.isDestroyed()
                                && ((ActivityLifecycle) a.getLifecycle()).currentState.compareTo(LifecycleState.STARTED) >= 0
                                && !this.getParentFragmentManager().isStateSaved() && !this.getParentFragmentManager().isDestroyed()) {
                            this.isRefreshing = true;
                            try {
                                SheetListener listener = this.sheetCallback;
                                SheetRefreshCallback refreshCallback = null;
                                if (listener instanceof SheetRefreshCallback) {
                                    refreshCallback = (SheetRefreshCallback) listener;
                                }
                                if (refreshCallback != null) {
                                    refreshCallback.onSheetRefresh(this);
                                }
                                // The refresh callback may have removed the fragment or replaced
                                // its view, so this is checked again before rebinding.
                                if (this.isAdded() && !this.isRemoving() && this.getView() == sheetView
                                        && !a.isFinishing() && !a.isDestroyed()) {
                                    this.bindMenuItems(sheetView, config);
                                }
                            } finally {
                                this.isRefreshing = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates rows that already exist in the settings container, and never adds or removes any.
     * Items whose tagged view cannot be found are skipped, so items hidden when the sheet was
     * built stay absent.
     */
    public final void bindMenuItems(View root, ActionMenuDialog config) {
        LinearLayout row = root.findViewById(R.id.sheet_settings_container);
        if (row == null) {
            return;
        }

        if (!config.quickToggleIds.isEmpty()) {
            if (!config.dismissOnSelect) {
                int[] themedLayouts = new int[]{R.layout.action_sheet_settings};
                boolean themeChanged = checkableHelper.applyNightModeTheme(root, themedLayouts);
                // Only when the night-mode theme actually changed are the window appearance and
                // the divider colours reapplied.
                if (themeChanged) {
                    ViewThemeHelper.applyWindowAppearance(this.getDialog(), root);
                    int childCount = row.getChildCount();
                    int childIdx = 0;
                    // plain View children without an id are the dividers
                    while (childIdx < childCount) {
                        View child = row.getChildAt(childIdx);
                        // Dividers are recognised as plain View instances with no id (-1 is
                        // View.NO_ID), which matches the dividers onViewCreated creates.
                        if (child.getClass().equals(View.class) && child.getId() == -1) {
                            int tintAttr = ThemeAttributes.resolveAttr(root, R.attr.colorOutline);
                            child.setBackgroundColor(ThemeColors.resolveColor(root.getContext(), tintAttr));
                        }
                        childIdx += 1;
                    }
                }
            }
        }

        LinearLayout items = (LinearLayout) row.findViewById(R.id.sheet_items);
        isBinding = true;
        try {
            // Loops over all config items, not only visible ones, so a row that exists can be
            // hidden or shown again.
            for (android.view.MenuItem mi : config.items) {
                View tagged = row.findViewWithTag(mi.getItemId());
                if (tagged != null) {
                    boolean itemVisible = mi.isVisible();
                    int visibility;
                    if (itemVisible) {
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.GONE;
                    }
                    tagged.setVisibility(visibility);
                    tagged.setEnabled(mi.isEnabled());
                    tagged.setClickable(mi.isEnabled());
                    tagged.setAlpha(mi.isEnabled() ? 1.0f : 0.38f);

                    // The branch is picked from the view's class first and from toggleOptions
                    // second, matching how onViewCreated chose each row type.
                    if (tagged instanceof MaterialCardView) {
                        String label = ((String) config.quickToggleLabels.get(mi.getItemId()));
                        if (label == null) {
                            CharSequence itemTitle = mi.getTitle();
                            label = itemTitle != null ? itemTitle.toString() : null;
                            if (label == null) {
                                label = "";
                            }
                        }
                        ((MaterialCardView) tagged).setContentDescription(label);
                        ((TextView) tagged.findViewById(R.id.md_reading_quick_label)).setText(label);
                        ImageView iconOut = (ImageView) tagged.findViewById(R.id.md_reading_quick_icon);
                        Drawable icIn = mi.getIcon();
                        Drawable iconCopy;
                        if (icIn != null) {
                            iconCopy = copyDrawable(icIn);
                        } else {
                            iconCopy = null;
                        }
                        iconOut.setImageDrawable(iconCopy);
                        iconOut.setVisibility(mi.getIcon() != null ? View.VISIBLE : View.GONE);

                        MaterialCardView card = (MaterialCardView) tagged;
                        card.setEnabled(true);
                        // Restyles the card from the item's current checked state, including its
                        // inner switch and state description.
                        styleCard(card, mi.isChecked(), config);

                        ((MaterialCardView) tagged).setEnabled(mi.isEnabled());
                        ((MaterialSwitch) tagged.findViewById(R.id.md_reading_quick_switch)).setEnabled(mi.isEnabled());
                    } else if (tagged instanceof MaterialSwitch) {
                        CharSequence switchTitle = mi.getTitle();
                        String switchText = null;
                        if (switchTitle != null) {
                            switchText = switchTitle.toString();
                        }
                        if (switchText == null) {
                            switchText = "";
                        }

                        ((MaterialSwitch) tagged).setText(switchText);
                        applyIconPadding((TextView) tagged, mi);
                        MaterialSwitch sw = (MaterialSwitch) tagged;
                        boolean swChecked = mi.isChecked();
                        // This setChecked runs with the switch's listener still attached, while
                        // isBinding is true.
                        sw.setChecked(swChecked);
                    } else if (config.toggleOptions.containsKey(mi.getItemId())) {
                        ButtonOption choice = (ButtonOption) config.toggleOptions.get(mi.getItemId());
                        TextView rowTitleV = (TextView) tagged.findViewById(R.id.sheet_row_title);
                        rowTitleV.setText(choice.title);
                        applyIconPadding(rowTitleV, mi);

                        Integer itemIdKey = mi.getItemId();
                        Boolean savedChoice = ((Boolean) checkStates.get(itemIdKey));
                        setToggleState(tagged, savedChoice);
                        // The row itself stays unclickable; only its two buttons take input.
                        tagged.setClickable(false);

                        ((MaterialButtonToggleGroup) tagged.findViewById(R.id.sheet_toggle_group)).setEnabled(mi.isEnabled());
                        int[] btnIds = new int[]{R.id.sheet_toggle_on, R.id.sheet_toggle_off};
                        int bi = 0;
                        while (bi < btnIds.length) {
                            int resId = btnIds[bi];
                            MaterialButton btn = (MaterialButton) tagged.findViewById(resId);
                            btn.setEnabled(mi.isEnabled());
                            btn.setClickable(mi.isEnabled());
                            bi = bi + 1;
                        }
                    } else {
                        TextView rowTitle = (TextView) tagged.findViewById(R.id.sheet_row_title);
                        CharSequence itemTitle = mi.getTitle();
                        String titleText;
                        if (itemTitle != null) {
                            titleText = itemTitle.toString();
                        } else {
                            titleText = null;
                        }
                        if (titleText == null) {
                            titleText = "";
                        }
                        rowTitle.setText(titleText);

                        applyIconPadding(rowTitle, mi);

                        // Plain rows also refresh their secondary text and content description
                        // from itemDescriptions.
                        bindItemDescription(tagged, mi);
                    }
                }
            }
        } finally {
            isBinding = false;
        }
    }

    /**
     * TRUE checks the on button, FALSE checks the off button, and null clears both.
     */
    public static void setToggleState(View v, Boolean state) {
        MaterialButtonToggleGroup toggle = (MaterialButtonToggleGroup) v.findViewById(R.id.sheet_toggle_group);
        if (Equality.areEqual(state, Boolean.TRUE)) {
            toggle.check(R.id.sheet_toggle_on);
            return;
        }
        if (Equality.areEqual(state, Boolean.FALSE)) {
            toggle.check(R.id.sheet_toggle_off);
            return;
        }
        if (state == null) {
            toggle.clearChecked();
            return;
        }
        Preconditions2.noWhenBranchMatched();
    }

    /**
     * Puts a copy of the item icon at the start of the text, which follows layout direction. The
     * copy is sized to a dimension resource and tinted with colorOnSurfaceVariant, with a 10 dp
     * gap (30 px at density 3). Without an icon the gap is 0 and any earlier start drawable is
     * removed, so rebinding clears a stale icon.
     */
    public final void applyIconPadding(TextView textView, MenuItem item) {
        Drawable leadingRaw = item.getIcon();
        Drawable leadingIcon;
        if (leadingRaw != null) {
            leadingIcon = copyDrawable(leadingRaw);
        } else {
            leadingIcon = null;
        }

        int padding;
        if (leadingIcon == null) {
            padding = 0;
        } else {
            Drawable iconObj = leadingIcon;
            int iconSizePx = getResources().getDimensionPixelSize(R.dimen.tooltip_y_offset_touch);
            Rect bounds = new Rect(0, 0, iconSizePx, iconSizePx);
            iconObj.setBounds(bounds);
            int defaultTint = ThemeAttributes.resolveAttr(textView, R.attr.colorOnSurfaceVariant);
            iconObj.setTint(ThemeColors.resolveColor(textView.getContext(), defaultTint));
            padding = MathHelper.roundToInt(10f * getResources().getDisplayMetrics().density);
        }

        textView.setCompoundDrawablePadding(padding);
        textView.setCompoundDrawablesRelative(leadingIcon, null, null, null);
    }

    /**
     * Returns a drawable the caller can change freely. With a constant state it makes a new
     * instance and mutates it, so changes to tint or bounds do not reach other instances that
     * share that state.
     */
    public final Drawable copyDrawable(Drawable src) {
        Drawable.ConstantState cs = src.getConstantState();
        if (cs != null) {
            Resources resources = getResources();
            return cs.newDrawable(resources).mutate();
        }

        // drawables without a constant state are rendered into a bitmap copy
        float density = getResources().getDisplayMetrics().density;
        // Drawables with no constant state are drawn into a 24 dp square bitmap, for example 48 ×
        // 48 px at density 2, with a minimum of 1 px.
        int dp24 = MathHelper.roundToInt(24f * density);
        int iconSz = dp24 < 1 ? 1 : dp24;
        Bitmap.Config bcfg = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(iconSz, iconSz, bcfg);

        Rect savedBounds = src.copyBounds();
        try {
            src.setBounds(0, 0, iconSz, iconSz);
            src.draw(new Canvas(bmp));
        } finally {
            // The source's own bounds are restored even if drawing throws, so the MenuItem's
            // drawable keeps its size.
            src.setBounds(savedBounds);
        }

        Resources res = getResources();
        return new BitmapDrawable(res, bmp);
    }

    /**
     * Returns the config's own item list, not a copy, or an empty list when there is no config.
     */
    public final List getMenuItems() {
        ActionMenuDialog config = this.sheetConfig;
        if (config != null) {
            return config.items;
        }
        return java.util.Collections.emptyList();
    }

    /**
     * Rebuilds only plain modern list sheets. With quickOptionsLayout off, bindGridLayout adds
     * nothing to the quick grid, so clearing the list container alone is enough to avoid duplicate
     * rows.
     */
    public final void refreshList() {
        ActionMenuDialog config = this.sheetConfig;
        if (config != null) {
            View root = getView();
            if (root != null && config.listLayout && !config.quickOptionsLayout && !config.labeledLayout
                    && !config.gridLayout && !isDismissing && !isRemoving()) {
                Dialog dialog = getDialog();
                if (dialog != null && dialog.isShowing()) {
                    LinearLayout listGroup = root.findViewById(R.id.sheet_list_container);
                    if (listGroup != null) {
                        listGroup.removeAllViews();
                        bindGridLayout(root, config);
                    }
                }
            }
        }
    }

    /**
     * Checked cards get a background blended at 0.1 between the surface-container and primary
     * colours, a primary stroke at alpha 64 of 255, and a primary icon tint. Unchecked cards get
     * the plain background, a fully transparent stroke and an icon in colorOnSurfaceVariant.
     */
    public static void styleCard(MaterialCardView cv, boolean checked, ActionMenuDialog config) {
        Context ctx = cv.getContext();
        int backgroundAttr = ThemeAttributes.resolveAttr(cv, R.attr.colorSurfaceContainerHigh);
        int backgroundColor = ThemeColors.resolveColor(ctx, backgroundAttr);
        int accentAttr = ThemeAttributes.resolveAttr(cv, R.attr.colorPrimary);
        int accentColor = ThemeColors.resolveColor(ctx, accentAttr);
        int textColorAttr = ThemeAttributes.resolveAttr(cv, R.attr.colorOnSurfaceVariant);
        int textColor = ThemeColors.resolveColor(ctx, textColorAttr);
        int iconTint = checked ? accentColor : textColor;
        cv.setChecked(checked);
        int bgColor = checked ? ThemeColors.blend(0.1f, backgroundColor, accentColor) : backgroundColor;
        cv.setCardBackgroundColor(bgColor);
        int strokeAlpha = checked ? 64 : 0;
        int strokeColor = ColorUtils.setAlphaComponent(accentColor, strokeAlpha);
        cv.setStrokeColor(strokeColor);
        MaterialSwitch sw = (MaterialSwitch) cv.findViewById(R.id.md_reading_quick_switch);
        sw.setChecked(checked);
        ImageView iv = (ImageView) cv.findViewById(R.id.md_reading_quick_icon);
        ColorStateList tintList = ColorStateList.valueOf(iconTint);
        iv.setImageTintList(tintList);
        // The config supplies the spoken checked and unchecked state text.
        ThemeUtils.setStateDescription(cv, checked ? config.checkedStateDescription : config.uncheckedStateDescription);
    }

    /**
     * Walks the whole view tree. It clears click and check listeners, and the button checked
     * listeners of toggle groups, so removed views hold no callbacks to this fragment.
     */
    public static void clearListeners(View v) {
        v.setOnClickListener(null);
        MaterialSwitch sw = null;
        if (v instanceof MaterialSwitch) {
            sw = (MaterialSwitch) v;
        }
        if (sw != null) {
            sw.setOnCheckedChangeListener(null);
        }
        MaterialButtonToggleGroup toggle = null;
        if (v instanceof MaterialButtonToggleGroup) {
            toggle = (MaterialButtonToggleGroup) v;
        }
        if (toggle != null) {
            toggle.clearOnButtonCheckedListeners();
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int childCount = group.getChildCount();
            int i = 0;
            while (i < childCount) {
                View child = group.getChildAt(i);
                clearListeners(child);
                i += 1;
            }
        }
    }

    /**
     * Sets the sheet's max height to 85% of the available height, at least 1 px; for example, 1000
     * px gives 850 px. It does nothing for a non-positive height, for a view that is no longer the
     * stored layoutTarget, or when the fragment or dialog is gone.
     */
    public static final void adjustSheetHeight(ActionSheetFragment frag, View contentView,
                                               DialogHandle dialogV, int availHeight) {
        if (availHeight <= 0) return;
        if (frag.layoutTarget != contentView) return;
        if (!frag.isAdded()) return;
        if (frag.isRemoving()) return;
        if (!dialogV.isShowing()) return;

        int target = MathHelper.roundToInt(availHeight * 0.85f);
        if (target < 1) target = 1;

        // The behaviour is updated and the sheet relaid out only when the value changes, so
        // repeated calls with the same height do not request a layout each time.
        if (dialogV.getBehavior().getMaxHeight() != target) {
            dialogV.getBehavior().setMaxHeight(target);
            View sheetView = dialogV.findViewById(R.id.design_bottom_sheet);
            if (sheetView != null) {
                sheetView.requestLayout();
            }
        }
    }
}
