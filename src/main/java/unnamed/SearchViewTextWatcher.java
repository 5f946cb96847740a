/*
 * Text watcher that acts only in onTextChanged and dispatches on kind between two search views:
 * kind 0 casts the frame to SimpleSearchView, any other kind to SimpleSearchViewExt. Both paths
 * record currentQuery and show or hide the clear button by emptiness. Both forward the text to
 * queryListener only when it differs from reportedQuery, and then store it as reportedQuery so the
 * same text is not reported twice. The Ext path also toggles the voice button and ignores changes
 * while suppressListener is set; the plain path marks a count as pending in document search mode.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.SimpleSearchViewExt;

public final class SearchViewTextWatcher
        implements TextWatcher
{
    public final byte kind;

    public final FrameLayout searchView;

    public SearchViewTextWatcher(FrameLayout searchView, byte kind)
    {
        this.kind = kind;
        this.searchView = searchView;
    }

    /**
     * The before and after hooks are deliberately empty; all behavior runs from onTextChanged.
     */
    @Override
    public final void afterTextChanged(Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int start, int before, int count)
    {
        byte currentKind = kind;
        FrameLayout framelayout = searchView;
        switch (currentKind)
        {
        default:
            // While suppressListener is true the change is dropped entirely: currentQuery and
            // reportedQuery keep their old values and no listener fires.
            if(!((SimpleSearchViewExt)framelayout).suppressListener)
            {
                ((SimpleSearchViewExt)framelayout).currentQuery = charsequence;
                boolean flag = TextUtils.isEmpty(charsequence);
                View view = ((SimpleSearchViewExt)framelayout).clearButton;
                // The view is shown for non-empty text and hidden when empty.
                if(!flag)
                {
                    view.setVisibility(View.VISIBLE);
                    ((SimpleSearchViewExt)framelayout).updateVoiceButton(false);
                } else
                {
                    view.setVisibility(View.GONE);
                    ((SimpleSearchViewExt)framelayout).updateVoiceButton(true);
                }
                // TextUtils.equals compares contents, so replacing "ab" with an equal "ab" raises
                // no onQueryTextChange.
                if(((SimpleSearchViewExt)framelayout).queryListener != null && !TextUtils.equals(charsequence, ((SimpleSearchViewExt)framelayout).reportedQuery))
                    ((SimpleSearchViewExt)framelayout).queryListener.onQueryTextChange(charsequence.toString());
                ((SimpleSearchViewExt)framelayout).reportedQuery = charsequence.toString();
            }
            return;

        case 0:
            break;
        }
        ((SimpleSearchView)framelayout).currentQuery = charsequence;
        boolean empty = TextUtils.isEmpty(charsequence);
        // This comparison runs before reportedQuery is refreshed below, so only text that has not
        // yet been reported marks the count as pending.
        if(((SimpleSearchView)framelayout).documentSearchMode && !TextUtils.equals(charsequence, ((SimpleSearchView)framelayout).reportedQuery))
            ((SimpleSearchView)framelayout).showCountPending();
        View clearButton = ((SimpleSearchView)framelayout).clearButton;
        // Same visibility rule as above: visible for non-empty text, gone for empty.
        if(!empty)
            clearButton.setVisibility(View.VISIBLE);
        else
            clearButton.setVisibility(View.GONE);
        // reportedQuery is refreshed even when no listener is set, so a listener attached later
        // hears only about text that differs from the last change.
        if(((SimpleSearchView)framelayout).queryListener != null && !TextUtils.equals(charsequence, ((SimpleSearchView)framelayout).reportedQuery))
            ((SimpleSearchView)framelayout).queryListener.onQueryTextChange(charsequence.toString());
        ((SimpleSearchView)framelayout).reportedQuery = charsequence.toString();
    }
}
