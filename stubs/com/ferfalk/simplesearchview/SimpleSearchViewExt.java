// Stand-in for the simplesearchview library's file-search bar as the app carries it (not served): query text,
// clear, voice search (request 735) and the sort button; the app's SearchViewTextWatcher drives the text.
package com.ferfalk.simplesearchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.SearchQueryListener;
import unnamed.SearchViewListener;
import unnamed.SearchViewTextWatcher;

public class SimpleSearchViewExt extends FrameLayout {

    /** Set while the text is changed by code that must not reach the listener. */
    public boolean suppressListener;
    public CharSequence currentQuery;
    public String reportedQuery = "";
    public final View clearButton;
    public SearchQueryListener queryListener;
    /** Sort button: its icon, or the label with its criterion and direction arrow. */
    public final LinearLayout sortButton;
    public final ImageView sortIcon;
    public final LinearLayout sortLabel;
    public final TextView sortCriterion;
    public final ImageView sortDirection;

    private final EditText query;
    private final ImageButton voice;
    private final boolean voiceAvailable;
    private SearchViewListener listener;

    public SimpleSearchViewExt(Context context) {
        this(context, null);
    }

    public SimpleSearchViewExt(Context context, AttributeSet attrs) {
        // The attributes go only to FrameLayout. None of the search view's own attributes are
        // read, unlike the library, which styles the bar from them, so the bar always gets the
        // fixed white background and platform icons set below.
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton back = new ImageButton(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setBackground(null);
        back.setContentDescription("Back");
        // Unlike the library's back button, which closes the bar, this one leaves the bar visible:
        // it only hides the keyboard and reports onSearchViewClosedAnimation, then
        // onSearchViewClosed. A listener that wants the bar gone must hide it itself.
        back.setOnClickListener(v -> {
            hideKeyboard();
            if (listener != null) {
                listener.onSearchViewClosedAnimation();
                listener.onSearchViewClosed();
            }
        });
        query = new EditText(context);
        query.setSingleLine(true);
        query.setInputType(InputType.TYPE_CLASS_TEXT);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setBackground(null);
        query.addTextChangedListener(new SearchViewTextWatcher(this, (byte) 1));
        query.setOnEditorActionListener((v, actionId, event) ->
                queryListener != null && queryListener.onQueryTextSubmit(query.getText().toString()));
        ImageButton clear = new ImageButton(context);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setBackground(null);
        clear.setContentDescription("Clear");
        clear.setVisibility(GONE);
        clear.setOnClickListener(v -> {
            query.setText(null);
            if (queryListener != null) queryListener.onQueryTextCleared();
        });
        clearButton = clear;
        voice = new ImageButton(context);
        voice.setImageResource(android.R.drawable.ic_btn_speak_now);
        voice.setBackground(null);
        voice.setContentDescription("Voice search");
        voice.setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            if (getContext() instanceof Activity activity) activity.startActivityForResult(intent, 735);
        });
        voiceAvailable = !context.getPackageManager().queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        sortButton = new LinearLayout(context);
        sortButton.setGravity(Gravity.CENTER_VERTICAL);
        sortIcon = new ImageView(context);
        sortLabel = new LinearLayout(context);
        sortLabel.setVisibility(GONE);
        sortCriterion = new TextView(context);
        sortDirection = new ImageView(context);
        sortDirection.setImageResource(android.R.drawable.arrow_down_float);
        sortLabel.addView(sortCriterion);
        sortLabel.addView(sortDirection);
        sortButton.addView(sortIcon);
        sortButton.addView(sortLabel);
        row.addView(back);
        row.addView(query, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(clear);
        row.addView(voice);
        row.addView(sortButton);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateVoiceButton(true);
    }

    /** Shows the voice button while the query is empty, where speech recognition exists. */
    public void updateVoiceButton(boolean empty) {
        voice.setVisibility(empty && voiceAvailable ? VISIBLE : GONE);
    }

    /** Shows the bar and focuses the query; animate is ignored by the stand-in. */
    public void open(boolean animate) {
        setVisibility(VISIBLE);
        query.requestFocus();
        if (listener != null) {
            listener.onSearchViewShownAnimation();
            listener.onSearchViewShown();
        }
    }

    /** Sets the query text; submit passes it on to the listener's submit. */
    public void setQuery(String text, boolean submit) {
        query.setText(text);
        query.setSelection(query.length());
        if (submit && queryListener != null) queryListener.onQueryTextSubmit(text);
    }

    private void hideKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
    }

    public void setOnQueryTextListener(SearchQueryListener listener) {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }
}
