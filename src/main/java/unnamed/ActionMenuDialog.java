package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Describes an action sheet (its items, header, layout and listener) and shows it as an
 * ActionSheetFragment, which reads the description back while it builds its rows.
 */
public final class ActionMenuDialog {
    public final Context context;
    public final int theme;

    /** The rows; a menu resource given to setMenu adds its visible items. */
    public final List<MenuItem> items = new ArrayList<>();
    public List fallbackItems = new ArrayList();
    public CharSequence title;
    public CharSequence subtitle;
    public CharSequence message;
    public CharSequence closeContentDescription;
    public CharSequence checkedStateDescription;
    public CharSequence uncheckedStateDescription;
    public Drawable headerIcon;
    public int headerLayoutRes;
    public int footerLayoutRes;
    public int layoutResId;
    public boolean settingsLayout;
    public boolean listLayout;
    public boolean labeledLayout;
    public boolean quickOptionsLayout;
    public boolean gridLayout;
    public boolean modernLayout;
    public boolean showHandle;
    public boolean dismissOnSelect = true;
    public final Map toggleOptions = new LinkedHashMap();
    public final Map quickToggleLabels = new LinkedHashMap();
    public Collection quickToggleIds = new ArrayList();
    public Collection quickOptionIds = new ArrayList();
    /** Items moved after the others (in the quick-options layout), with a divider before them. */
    public List trailingItemIds = new ArrayList();
    public Collection dividerBeforeIds = new LinkedHashSet();

    /** The sheet's listener; screens set it under one of these names. */
    public Object listener;
    public Object callback;
    public Object menuListener;
    public Object itemListener;
    public Object itemClickListener;
    /** Items kept apart at the end of the sheet (properties, star …). */
    public Collection visibleIds;
    public Collection specialItemIds;
    public Collection pinnedItemIds;
    /** Items of the menu that this sheet leaves out. */
    public Collection hiddenItemIds;

    private ActionSheetFragment sheet;

    public ActionMenuDialog(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    @SuppressLint("RestrictedApi")
    public ActionMenuDialog setMenu(int menuRes) {
        MenuBuilder menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
            }
        }
        return this;
    }

    public ActionMenuDialog setTitle(int titleRes) {
        title = context.getText(titleRes);
        return this;
    }

    /** A header with its title and a close button described by closeDescription. */
    public ActionMenuDialog setButtons(String header, String closeDescription) {
        if (title == null) {
            title = header;
        }
        closeContentDescription = closeDescription;
        showHandle = true;
        modernLayout = true;
        return this;
    }

    public ActionMenuDialog setHeader(String header, String closeDescription) {
        return setButtons(header, closeDescription);
    }

    public ActionMenuDialog setLabels(String header, String closeDescription) {
        return setButtons(header, closeDescription);
    }

    public ActionMenuDialog setTabbedButtons(int iconRes, String header, String closeDescription) {
        if (iconRes != 0) {
            headerIcon = context.getDrawable(iconRes);
        }
        return setButtons(header, closeDescription);
    }

    /** Builds the sheet fragment for this description (hidden items left out, pinned ones last). */
    public ActionSheetFragment build() {
        if (hiddenItemIds != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (hiddenItemIds.contains(items.get(i).getItemId())) {
                    items.remove(i);
                }
            }
        }
        for (Collection ids : new Collection[]{visibleIds, specialItemIds, pinnedItemIds}) {
            if (ids != null) {
                trailingItemIds.addAll(ids);
                dividerBeforeIds.addAll(ids);
            }
        }
        if (layoutResId != 0 && footerLayoutRes == 0) {
            footerLayoutRes = layoutResId;
            labeledLayout = true;
        }
        // Only the labeled layout has room for a footer view (ActionSheetFragment).
        labeledLayout |= footerLayoutRes != 0;
        ActionSheetFragment fragment = new ActionSheetFragment();
        fragment.sheetConfig = this;
        fragment.sheetCallback = (SheetListener) firstListener();
        sheet = fragment;
        return fragment;
    }

    public ActionSheetFragment create() {
        return build();
    }

    public void show(FragmentManager manager, String tag) {
        build().show(manager, tag);
    }

    public void showSheet(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void dismiss() {
        if (sheet != null && sheet.isAdded()) {
            sheet.dismissAllowingStateLoss();
        }
    }

    private Object firstListener() {
        for (Object candidate : new Object[]{listener, callback, menuListener, itemListener, itemClickListener}) {
            if (candidate != null) {
                return candidate;
            }
        }
        return null;
    }
}
