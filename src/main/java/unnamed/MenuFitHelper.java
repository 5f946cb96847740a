package unnamed;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import net.telrario.officereader.R;

// Fits a viewer toolbar's menu next to its page number. "Compact" items are the ones shown as
// actions only if there is room; fit mode 0 shows them all, mode 1 moves the later half into the
// overflow menu, mode 2 moves all of them. Also measures and scales the page number text.
public final class MenuFitHelper {
    /** The own show-as-action flags of compact items, kept while a fit mode overrides them. */
    static final WeakHashMap<MenuItem, Integer> ORIGINAL_FLAGS = new WeakHashMap<>();

    /** Items whose placement a fit mode changed, with the flags applied to them. */
    public final HashMap<MenuItem, Integer> fittedItems = new HashMap<>();
    public final WeakHashMap<View, ViewPaddingSnapshot> paddingSnapshots = new WeakHashMap<>();

    static boolean isEditItem(MenuItem item) {
        for (int id : EditActionButton.editMenuIds) if (id == item.getItemId()) return true;
        return false;
    }

    static boolean isCompact(MenuItem item) {
        if (ORIGINAL_FLAGS.containsKey(item)) return true;
        if (!(item instanceof MenuItemImpl) || item.getItemId() == R.id.menu_page_number || isEditItem(item)) return false;
        MenuItemImpl impl = (MenuItemImpl) item;
        return impl.requestsActionButton() && !impl.requiresActionButton();
    }

    static List<MenuItem> compactItems(Menu menu) {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && isCompact(item)) items.add(item);
        }
        return items;
    }

    public static boolean hasCompactItems(Menu menu) {
        return menu != null && !compactItems(menu).isEmpty();
    }

    /** Whether the item sits in the bar (not the overflow menu) in the given fit mode. */
    static boolean shownAsAction(MenuItem item, int mode, List<MenuItem> compact) {
        int index = compact.indexOf(item);
        if (index >= 0) return mode == 0 || (mode == 1 && index < (compact.size() + 1) / 2);
        if (!(item instanceof MenuItemImpl)) return false;
        MenuItemImpl impl = (MenuItemImpl) item;
        return impl.requiresActionButton() || impl.requestsActionButton();
    }

    /** Applies the fit mode to the compact items; true when any item moved. */
    public boolean applyFitMode(int mode, Menu menu) {
        boolean changed = false;
        List<MenuItem> compact = compactItems(menu);
        for (MenuItem item : compact) {
            if (!ORIGINAL_FLAGS.containsKey(item)) ORIGINAL_FLAGS.put(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            int original = ORIGINAL_FLAGS.get(item);
            int flags = shownAsAction(item, mode, compact) ? original : MenuItem.SHOW_AS_ACTION_NEVER;
            Integer applied = fittedItems.get(item);
            if (applied == null ? flags != original : applied != flags) {
                item.setShowAsAction(flags);
                changed = true;
            }
            if (flags == original) fittedItems.remove(item); else fittedItems.put(item, flags);
        }
        return changed;
    }

    /** Width the bar's actions take in a fit mode, leaving out one item (the page number). */
    public int measureActionsWidth(Menu menu, ActionMenuView menuView, MenuItem exclude, int mode, boolean showEditText) {
        List<MenuItem> compact = compactItems(menu);
        int width = menuView.getPaddingLeft() + menuView.getPaddingRight();
        boolean overflow = false;
        int buttonWidth = dp(menuView, 48);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible() || item == exclude) continue;
            if (!shownAsAction(item, mode, compact)) {
                overflow = true;
                continue;
            }
            View actionView = item.getActionView();
            if (actionView instanceof EditActionButton) {
                EditActionButton button = (EditActionButton) actionView;
                int w = button.getPaddingLeft() + button.getPaddingRight() + button.getIconSize();
                if (showEditText && button.title != null) {
                    w += button.getIconPadding() + (int) Math.ceil(Layout.getDesiredWidth(button.title, button.getPaint()));
                }
                width += Math.max(w, buttonWidth);
            } else if (actionView != null) {
                actionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                width += actionView.getMeasuredWidth();
            } else {
                width += buttonWidth;
            }
        }
        return overflow ? width + buttonWidth : width;
    }

    /** Room for the menu: the toolbar's width without its padding and the content insets. */
    public static int availableWidth(Toolbar toolbar) {
        return Math.max(0, toolbar.getMeasuredWidth() - toolbar.getPaddingLeft() - toolbar.getPaddingRight()
                - toolbar.getCurrentContentInsetStart() - toolbar.getCurrentContentInsetEnd());
    }

    public static int dp(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    /** The text at the given size (and condensed face); remembers the source text for rescaling. */
    public static CharSequence scaledText(float scale, CharSequence text, boolean condensed) {
        SpannableString scaled = new SpannableString(text);
        scaled.setSpan(new CondensedSizeSpan(scale, text, condensed), 0, scaled.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return scaled;
    }

    /** Whether the text at this scale fits on one line in the given width and height. */
    public static boolean fits(CharSequence text, TextView view, float scale, int maxWidth, int maxHeight, boolean condensed) {
        CharSequence scaled = scaledText(scale, text, condensed);
        TextPaint paint = view.getPaint();
        float width = Layout.getDesiredWidth(scaled, paint);
        if (width > maxWidth) return false;
        StaticLayout layout = StaticLayout.Builder.obtain(scaled, 0, scaled.length(), paint, Math.max(1, (int) Math.ceil(width) + 1))
                .setMaxLines(1).setIncludePad(view.getIncludeFontPadding()).build();
        return layout.getHeight() <= maxHeight;
    }
}
