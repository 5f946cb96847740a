/*
 * Tracks the text selection that a bridge reports back, and forwards commands to it as strings
 * through sender. ready() marks the bridge usable, records the page limit and sends the current
 * enabled state. result() takes selection reports, and clear() and setEnabled() reset the
 * selection. Every change notifies the listener with rangeChanged() and then changed(). generation
 * ties each report to the command that caused it, so clear() and setEnabled() bump it to make
 * older reports stale.
 */
package net.telrario.officereader.ui.activities.impl;

public final class XdwSelectionController {
    public interface Listener {
        void changed(boolean hasSelection, boolean userSelectionChanged);

        default void rangeChanged() {
        }

        void limited();
    }

    public static final int MAX_TEXT_LENGTH = 20000;

    public final java.util.function.Consumer<String> sender;
    public final Listener listener;
    public boolean bridgeReady;
    public boolean closed;
    public int maxIndex;
    public boolean enabled = true;
    /**
     * Sent with every clear and enable command; result() accepts only reports tagged with the
     * current value.
     */
    public int generation;
    /**
     * Highest pageIndex accepted so far; reports must exceed it. Nothing here resets it.
     */
    public int lastIndex = -1;
    public String selection = "";
    public boolean limitReached;

    public XdwSelectionController(java.util.function.Consumer<String> sender, Listener listener) {
        this.sender = sender;
        this.listener = listener;
    }

    public void clear() {
        if (closed) {
            return;
        }
        ++generation;
        selection = "";
        limitReached = false;
        listener.rangeChanged();
        listener.changed(false, false);
        if (bridgeReady) {
            sender.accept("clearSelection(" + generation + ")");
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        selection = "";
        limitReached = false;
        listener.rangeChanged();
        listener.changed(false, false);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public void ready(int pageCount) {
        // Accepts only the first call, and only for 1 to 1000 pages; later calls, or calls with 0
        // or 1001 pages, change nothing.
        if (closed || bridgeReady || pageCount < 1 || pageCount > 1000) {
            return;
        }
        maxIndex = pageCount;
        bridgeReady = true;
        sender.accept("setSelectionEnabled(" + enabled + "," + generation + ")");
    }

    public void result(int requestGeneration, int pageIndex, String text, int length, boolean hitLimit) {
        // Drops stale or malformed reports. For example, after clear() moves generation from 2 to
        // 3, a report tagged 2 is ignored. Non-empty text must also carry a length between 1 and
        // maxIndex and well-formed surrogate pairs.
        if (closed || !bridgeReady || !enabled || requestGeneration != generation
                || pageIndex <= lastIndex || text == null || text.length() > MAX_TEXT_LENGTH
                || !text.isEmpty() && (length < 1 || length > maxIndex)
                || !validSurrogates(text)) {
            return;
        }
        lastIndex = pageIndex;

        var hadSelection = hasSelection();
        // Whitespace-only text counts as no selection.
        selection = text.trim().isEmpty() ? "" : text;
        if (selection.isEmpty()) {
            limitReached = false;
        }
        listener.rangeChanged();
        // The second flag is true only on the step from no selection to some selection.
        listener.changed(hasSelection(), !hadSelection && hasSelection());
        // limited() fires once per selection; it can fire again only after the selection becomes
        // empty or is cleared.
        if (hitLimit && hasSelection() && !limitReached) {
            limitReached = true;
            listener.limited();
        }
    }

    public void selectPage() {
        if (closed || !bridgeReady || !enabled || !hasSelection()) {
            return;
        }
        sender.accept("selectPageText()");
    }

    public String selectedText() {
        return selection;
    }

    public void setEnabled(boolean enabled) {
        if (closed || this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        ++generation;
        selection = "";
        limitReached = false;
        listener.rangeChanged();
        listener.changed(false, false);
        if (bridgeReady) {
            sender.accept("setSelectionEnabled(" + enabled + "," + generation + ")");
        }
    }

    private static boolean validSurrogates(String text) {
        for (int i = 0; i < text.length(); ++i) {
            var character = text.charAt(i);
            if (Character.isHighSurrogate(character)) {
                if (i + 1 >= text.length() || !Character.isLowSurrogate(text.charAt(i + 1))) {
                    return false;
                }
                ++i;
            } else if (Character.isLowSurrogate(character)) {
                return false;
            }
        }
        return true;
    }
}
