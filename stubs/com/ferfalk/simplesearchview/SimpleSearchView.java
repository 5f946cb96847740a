// Stand-in for the simplesearchview library as the app carries it (not served): a search bar with query text,
// clear, previous/next and a result count; the app's SearchViewTextWatcher and SearchViewClickListener drive it.
package com.ferfalk.simplesearchview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.SearchQueryListener;
import unnamed.SearchViewClickListener;
import unnamed.SearchViewListener;
import unnamed.SearchViewTextWatcher;

public class SimpleSearchView extends FrameLayout {

    /** Current text, and the text last reported to the query listener. */
    public CharSequence d;
    public String e = "";
    /** Open state; the other open flags mirror it for the app's callers. */
    public boolean g, isSearchOpen, searchOpen, expanded, opened, visible;
    public final EditText k;
    public final ImageButton n, o, p;
    /** Document viewer search: previous/next follow the result count. */
    public boolean s;
    /** Height of the tab row below the bar, kept by the app's tab listener. */
    public int S;
    public SearchQueryListener T;
    public SearchViewListener U;

    private final ImageButton back;
    private final TextView count;
    private final Point revealCenter = new Point();
    private View navigationToolbar;
    private boolean singleResultNavigable = true;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        back = button(context, android.R.drawable.ic_menu_revert, "Back", (byte) 0);
        k = new EditText(context);
        k.setSingleLine(true);
        k.setInputType(InputType.TYPE_CLASS_TEXT);
        k.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        k.setBackground(null);
        k.addTextChangedListener(new SearchViewTextWatcher(this, (byte) 0));
        k.setOnEditorActionListener((v, actionId, event) -> {
            hideSoftKeyboard();
            return T != null && T.onQueryTextSubmit(k.getText().toString());
        });
        count = new TextView(context);
        count.setPadding(8, 0, 8, 0);
        n = button(context, android.R.drawable.ic_menu_close_clear_cancel, "Clear", (byte) 1);
        o = button(context, android.R.drawable.arrow_up_float, "Previous", (byte) 2);
        p = button(context, android.R.drawable.arrow_down_float, "Next", (byte) 3);
        // The app looks previous/next up under these ids (ViewMarkDownActivity).
        o.setId(net.telrario.officereader.R.id.mic);
        p.setId(net.telrario.officereader.R.id.search_edit_frame);
        k.setId(net.telrario.officereader.R.id.search_src_text);
        row.addView(back);
        row.addView(k, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(count);
        row.addView(n);
        row.addView(o);
        row.addView(p);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        n.setVisibility(GONE);
        showNavigation(false);
        a();
        setVisibility(GONE);
    }

    private ImageButton button(Context context, int icon, String description, byte action) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackground(null);
        button.setContentDescription(description);
        button.setOnClickListener(new SearchViewClickListener(this, action));
        return button;
    }

    private void setOpen(boolean open) {
        g = isSearchOpen = searchOpen = expanded = opened = visible = open;
    }

    private void open() {
        if (g) return;
        setOpen(true);
        setVisibility(VISIBLE);
        if (navigationToolbar != null) navigationToolbar.setVisibility(INVISIBLE);
        if (U != null) U.onSearchViewShownAnimation();
        k.requestFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) imm.showSoftInput(k, 0);
        if (U != null) U.onSearchViewShown();
    }

    /** Closes the search; animation is not played by the stand-in either way. */
    public void b(boolean animate) {
        if (!g) return;
        setOpen(false);
        k.clearFocus();
        hideSoftKeyboard();
        setVisibility(GONE);
        if (navigationToolbar != null) navigationToolbar.setVisibility(VISIBLE);
        if (U != null) {
            U.onSearchViewClosedAnimation();
            U.onSearchViewClosed();
        }
    }

    /** Back handling: closes an open search and reports whether it did. */
    public boolean c() {
        if (!g) return false;
        b(true);
        return true;
    }

    public boolean closeSearch() {
        return c();
    }

    public void closeSearch(boolean animate) {
        b(animate);
    }

    public boolean closeIfOpen() {
        return c();
    }

    public boolean closeSearchIfOpen() {
        return c();
    }

    public boolean handleBack() {
        return c();
    }

    public void showSearch(boolean show) {
        if (show) open();
        else b(false);
    }

    /** Clears the result count and disables previous/next. */
    public void a() {
        count.setText("");
        count.setVisibility(GONE);
        setNavigable(false);
    }

    /** Shows that a search is running. */
    public void e() {
        count.setText("\u2026");
        count.setVisibility(VISIBLE);
        setNavigable(false);
    }

    /** Shows the result at the zero-based index among total results. */
    public void j(int index, int total) {
        count.setText(Math.max(index + 1, 0) + " / " + Math.max(total, 0));
        count.setVisibility(VISIBLE);
        setNavigable(total > 1 || (total == 1 && singleResultNavigable));
    }

    public void k(int index, int total) {
        j(index, total);
    }

    public void f(String query, boolean submit) {
        k.setText(query);
        k.setSelection(k.length());
        if (submit && T != null) T.onQueryTextSubmit(query);
    }

    public void setQuery(String query, boolean submit) {
        f(query, submit);
    }

    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (numberOfMatches == 0 && !isDoneCounting) e();
        else j(activeMatchOrdinal, numberOfMatches);
    }

    /** Shows a ready-made count such as "3 / 12"; previous/next follow the total after the slash. */
    public void setSearchCount(String text) {
        count.setText(text);
        count.setVisibility(VISIBLE);
        int total = 0;
        int slash = text.indexOf('/');
        if (slash >= 0) {
            try {
                total = Integer.parseInt(text.substring(slash + 1).replace("+", "").trim());
            } catch (NumberFormatException ignored) {
                total = 0;
            }
        }
        setNavigable(total > 1 || (total == 1 && singleResultNavigable));
    }

    private void setNavigable(boolean enabled) {
        o.setEnabled(enabled);
        p.setEnabled(enabled);
        o.setAlpha(enabled ? 1f : 0.4f);
        p.setAlpha(enabled ? 1f : 0.4f);
    }

    public void clearSearchCount() {
        a();
    }

    public void resetSearchCount() {
        a();
    }

    public void resetResults() {
        a();
    }

    public void clearResults() {
        a();
    }

    public void clearMatches() {
        a();
    }

    public void reset() {
        a();
    }

    public void resetSearchState() {
        a();
    }

    public void clearSearchStatus() {
        a();
    }

    public void clearQuery() {
        a();
        if (k.length() > 0) k.setText(null);
    }

    public void showSearchStatus() {
        count.setVisibility(VISIBLE);
    }

    public void showSearching() {
        e();
    }

    public void showPending() {
        e();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) imm.hideSoftInputFromWindow(k.getWindowToken(), 0);
    }

    public EditText getSearchEditText() {
        return k;
    }

    public Point getRevealAnimationCenter() {
        return revealCenter;
    }

    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(menuItem -> {
            open();
            return true;
        });
    }

    public void setNavigationToolbar(View toolbar) {
        navigationToolbar = toolbar;
    }

    public void setHint(CharSequence hint) {
        k.setHint(hint);
    }

    public void setBackIconColor(int color) {
        back.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setOnQueryTextListener(SearchQueryListener listener) {
        T = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        U = listener;
    }

    /** Previous/next are shown only in the document search modes. */
    private void showNavigation(boolean show) {
        o.setVisibility(show ? VISIBLE : GONE);
        p.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDocumentViewerSearchEnabled(boolean enabled) {
        s = enabled;
        showNavigation(enabled);
    }

    public void setCompactDocumentSearchEnabled(boolean enabled) {
        s = enabled;
        showNavigation(enabled);
    }

    public void setRefinedSeparatedDocumentSearchEnabled(boolean enabled) {
        showNavigation(enabled || s);
    }

    public void setSingleSearchResultNavigable(boolean navigable) {
        singleResultNavigable = navigable;
    }
}
