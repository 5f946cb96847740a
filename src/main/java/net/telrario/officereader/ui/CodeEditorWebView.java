/*
 * A WebView whose selection action modes start through a callback wrapper, and which can strip
 * sharing, web search and text-processing items from a menu. Both startActionMode overloads pass
 * the callback through wrap before calling the platform method.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import unnamed.ActionModeCallbackWrapper;

/**
 * Wraps text selection callbacks so that share, web search and text-processing actions can be
 * removed from the selection menu.
 */
public final class CodeEditorWebView extends WebView {

    public CodeEditorWebView(Context context) {
        this(context, null);
    }

    public CodeEditorWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public CodeEditorWebView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(wrap(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(wrap(callback), type);
    }

    /**
     * A null callback passes through unchanged, and an already wrapped callback is not wrapped a
     * second time.
     */
    private static ActionMode.Callback wrap(ActionMode.Callback callback) {
        return callback == null || callback instanceof ActionModeCallbackWrapper
            ? callback : new ActionModeCallbackWrapper(callback);
    }

    public static void removeShareItems(Menu menu) {
        // Walking from the last index down keeps the indices of unvisited items stable while items
        // are removed.
        for (int i = menu.size() - 1; i >= 0; i--) {
            MenuItem item = menu.getItem(i);
            Intent intent = item.getIntent();
            String action = intent == null ? null : intent.getAction();
            // An item matches by the shareText id or by its intent action; items without an intent
            // can match only by id.
            if (item.getItemId() == android.R.id.shareText
                    || Intent.ACTION_PROCESS_TEXT.equals(action)
                    || Intent.ACTION_WEB_SEARCH.equals(action)
                    || Intent.ACTION_SEND.equals(action)) {
                if (menu.findItem(item.getItemId()) == item) {
                    menu.removeItem(item.getItemId());
                } else {
                    item.setVisible(false);
                }
            }
        }
    }
}
