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
    public boolean y;
    public CharSequence d;
    public String e = "";
    public final View n;
    public SearchQueryListener w;
    /** Sort button: its icon p, or the label r with criterion s and direction arrow t. */
    public final LinearLayout sortButton;
    public final ImageView p;
    public final LinearLayout r;
    public final TextView s;
    public final ImageView t;

    private final EditText query;
    private final ImageButton voice;
    private final boolean voiceAvailable;
    private SearchViewListener listener;

    public SimpleSearchViewExt(Context context) {
        this(context, null);
    }

    public SimpleSearchViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton back = new ImageButton(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setBackground(null);
        back.setContentDescription("Back");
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
                w != null && w.onQueryTextSubmit(query.getText().toString()));
        ImageButton clear = new ImageButton(context);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setBackground(null);
        clear.setContentDescription("Clear");
        clear.setVisibility(GONE);
        clear.setOnClickListener(v -> {
            query.setText(null);
            if (w != null) w.onQueryTextCleared();
        });
        n = clear;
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
        p = new ImageView(context);
        r = new LinearLayout(context);
        r.setVisibility(GONE);
        s = new TextView(context);
        t = new ImageView(context);
        t.setImageResource(android.R.drawable.arrow_down_float);
        r.addView(s);
        r.addView(t);
        sortButton.addView(p);
        sortButton.addView(r);
        row.addView(back);
        row.addView(query, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(clear);
        row.addView(voice);
        row.addView(sortButton);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        d(true);
    }

    /** Shows the voice button while the query is empty, where speech recognition exists. */
    public void d(boolean empty) {
        voice.setVisibility(empty && voiceAvailable ? VISIBLE : GONE);
    }

    /** Shows the bar and focuses the query; animate is ignored by the stand-in. */
    public void c(boolean animate) {
        setVisibility(VISIBLE);
        query.requestFocus();
        if (listener != null) {
            listener.onSearchViewShownAnimation();
            listener.onSearchViewShown();
        }
    }

    /** Sets the query text; submit passes it on to the listener's submit. */
    public void b(String text, boolean submit) {
        query.setText(text);
        query.setSelection(query.length());
        if (submit && w != null) w.onQueryTextSubmit(text);
    }

    private void hideKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
    }

    public void setOnQueryTextListener(SearchQueryListener listener) {
        w = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }
}
