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
    public CharSequence currentQuery;
    public String reportedQuery = "";
    /** Open state; the other open flags mirror it for the app's callers. */
    public boolean searchShown, isSearchOpen, searchOpen, expanded, opened, visible;
    public final EditText searchEditText;
    public final ImageButton clearButton, previousButton, nextButton;
    /** Document viewer search: previous/next follow the result count. */
    public boolean documentSearchMode;
    /** Height of the tab row below the bar, kept by the app's tab listener. */
    public int tabRowHeight;
    public SearchQueryListener queryListener;
    public SearchViewListener viewListener;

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
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setBackground(null);
        searchEditText.addTextChangedListener(new SearchViewTextWatcher(this, (byte) 0));
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            hideSoftKeyboard();
            return queryListener != null && queryListener.onQueryTextSubmit(searchEditText.getText().toString());
        });
        count = new TextView(context);
        count.setPadding(8, 0, 8, 0);
        clearButton = button(context, android.R.drawable.ic_menu_close_clear_cancel, "Clear", (byte) 1);
        previousButton = button(context, android.R.drawable.arrow_up_float, "Previous", (byte) 2);
        nextButton = button(context, android.R.drawable.arrow_down_float, "Next", (byte) 3);
        // The app looks previous/next up under these ids (ViewMarkDownActivity).
        previousButton.setId(net.telrario.officereader.R.id.mic);
        nextButton.setId(net.telrario.officereader.R.id.search_edit_frame);
        searchEditText.setId(net.telrario.officereader.R.id.search_src_text);
        row.addView(back);
        row.addView(searchEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(count);
        row.addView(clearButton);
        row.addView(previousButton);
        row.addView(nextButton);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        clearButton.setVisibility(GONE);
        showNavigation(false);
        clearResultCount();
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
        searchShown = isSearchOpen = searchOpen = expanded = opened = visible = open;
    }

    private void open() {
        if (searchShown) return;
        setOpen(true);
        setVisibility(VISIBLE);
        if (navigationToolbar != null) navigationToolbar.setVisibility(INVISIBLE);
        if (viewListener != null) viewListener.onSearchViewShownAnimation();
        searchEditText.requestFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) imm.showSoftInput(searchEditText, 0);
        if (viewListener != null) viewListener.onSearchViewShown();
    }

    /** Closes the search; animation is not played by the stand-in either way. */
    public void close(boolean animate) {
        if (!searchShown) return;
        setOpen(false);
        searchEditText.clearFocus();
        hideSoftKeyboard();
        setVisibility(GONE);
        if (navigationToolbar != null) navigationToolbar.setVisibility(VISIBLE);
        if (viewListener != null) {
            viewListener.onSearchViewClosedAnimation();
            viewListener.onSearchViewClosed();
        }
    }

    /** Back handling: closes an open search and reports whether it did. */
    public boolean closeOnBack() {
        if (!searchShown) return false;
        close(true);
        return true;
    }

    public boolean closeSearch() {
        return closeOnBack();
    }

    public void closeSearch(boolean animate) {
        close(animate);
    }

    public boolean closeIfOpen() {
        return closeOnBack();
    }

    public boolean closeSearchIfOpen() {
        return closeOnBack();
    }

    public boolean handleBack() {
        return closeOnBack();
    }

    /**
     * In the public SimpleSearchView library the boolean of showSearch only chooses whether to
     * animate, and the search always opens; in this stub false closes the search instead.
     */
    public void showSearch(boolean show) {
        if (show) open();
        else close(false);
    }

    /** Clears the result count and disables previous/next. */
    public void clearResultCount() {
        count.setText("");
        count.setVisibility(GONE);
        setNavigable(false);
    }

    /** Shows that a search is running. */
    public void showCountPending() {
        count.setText("\u2026");
        count.setVisibility(VISIBLE);
        setNavigable(false);
    }

    /** Shows the result at the zero-based index among total results. */
    public void showResultPosition(int index, int total) {
        count.setText(Math.max(index + 1, 0) + " / " + Math.max(total, 0));
        count.setVisibility(VISIBLE);
        setNavigable(total > 1 || (total == 1 && singleResultNavigable));
    }

    public void updateResultPosition(int index, int total) {
        showResultPosition(index, total);
    }

    public void applyQuery(String query, boolean submit) {
        searchEditText.setText(query);
        searchEditText.setSelection(searchEditText.length());
        if (submit && queryListener != null) queryListener.onQueryTextSubmit(query);
    }

    public void setQuery(String query, boolean submit) {
        applyQuery(query, submit);
    }

    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (numberOfMatches == 0 && !isDoneCounting) showCountPending();
        else showResultPosition(activeMatchOrdinal, numberOfMatches);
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
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        previousButton.setAlpha(enabled ? 1f : 0.4f);
        nextButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void clearSearchCount() {
        clearResultCount();
    }

    public void resetSearchCount() {
        clearResultCount();
    }

    public void resetResults() {
        clearResultCount();
    }

    public void clearResults() {
        clearResultCount();
    }

    public void clearMatches() {
        clearResultCount();
    }

    public void reset() {
        clearResultCount();
    }

    public void resetSearchState() {
        clearResultCount();
    }

    public void clearSearchStatus() {
        clearResultCount();
    }

    public void clearQuery() {
        clearResultCount();
        if (searchEditText.length() > 0) searchEditText.setText(null);
    }

    public void showSearchStatus() {
        count.setVisibility(VISIBLE);
    }

    public void showSearching() {
        showCountPending();
    }

    public void showPending() {
        showCountPending();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public EditText getSearchEditText() {
        return searchEditText;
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
        searchEditText.setHint(hint);
    }

    public void setBackIconColor(int color) {
        back.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setOnQueryTextListener(SearchQueryListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        viewListener = listener;
    }

    /** Previous/next are shown only in the document search modes. */
    private void showNavigation(boolean show) {
        previousButton.setVisibility(show ? VISIBLE : GONE);
        nextButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDocumentViewerSearchEnabled(boolean enabled) {
        documentSearchMode = enabled;
        showNavigation(enabled);
    }

    public void setCompactDocumentSearchEnabled(boolean enabled) {
        documentSearchMode = enabled;
        showNavigation(enabled);
    }

    public void setRefinedSeparatedDocumentSearchEnabled(boolean enabled) {
        showNavigation(enabled || documentSearchMode);
    }

    public void setSingleSearchResultNavigable(boolean navigable) {
        singleResultNavigable = navigable;
    }
}
