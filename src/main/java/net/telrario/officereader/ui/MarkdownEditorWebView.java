/*
 * WebView that routes every selection action mode through a SuppressingActionModeCallback built
 * with this view, which gives that callback access to the public suppression flag. Toggling the
 * flag invalidates any current action mode, so its menu is prepared again straight away.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;

import unnamed.SuppressingActionModeCallback;

/**
 * WebView host for the markdown editor. Selection action mode callbacks are wrapped in a
 * {@link SuppressingActionModeCallback}.
 */
public final class MarkdownEditorWebView extends WebView {

    public boolean selectionMenuSuppressed;
    public ActionMode activeActionMode;

    public MarkdownEditorWebView(Context context) {
        this(context, null);
    }

    public MarkdownEditorWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public MarkdownEditorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectionMenuSuppressed(boolean suppressed) {
        // Returns early when the value is unchanged, which avoids a redundant menu refresh.
        if (this.selectionMenuSuppressed == suppressed) return;
        this.selectionMenuSuppressed = suppressed;
        // Refresh the live selection menu
        if (activeActionMode != null) {
            activeActionMode.invalidate();
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(suppress(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(suppress(callback), type);
    }

    private ActionMode.Callback suppress(ActionMode.Callback callback) {
        // Already-wrapped callbacks pass through unchanged, so a callback is never wrapped twice.
        // A null callback stays null.
        if (callback instanceof SuppressingActionModeCallback) return callback;
        return callback == null ? null : new SuppressingActionModeCallback(this, callback);
    }
}
