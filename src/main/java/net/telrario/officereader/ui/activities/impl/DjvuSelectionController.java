package net.telrario.officereader.ui.activities.impl;

import java.util.function.Consumer;

/**
 * DjVu text selection works page-by-page but Android exposes one document-wide
 * share action. This bridge keeps that model honest by preserving text across
 * page turns and discarding it when the document changes or selection is hidden.
 */
public final class DjvuSelectionController {
    public interface Listener {

        void changed(boolean selected, boolean newSelection);

        void limited();

        default void rangeChanged() {}
    }

    /**
     * Longer results are rejected outright, not truncated.
     */
    public static final int MAX_TEXT_LENGTH = 20_000;

    public final Consumer<String> sendToWeb;
    public final Listener listener;
    public boolean webReady, closed;
    public boolean limitNotified;
    public boolean selectionEnabled = true;
    /**
     * generation is bumped by every toggle, clear and document reset; messages tagged with any
     * other generation are dropped.
     */
    public int pageCount, generation;
    /**
     * Pages must arrive in strictly increasing order; -1 lets page 0 through first.
     */
    public int lastPage = -1;
    public String selectedText = "";

    public DjvuSelectionController(Consumer<String> sendToWeb, Listener listener) {
        this.sendToWeb = sendToWeb;
        this.listener = listener;
    }

    public void ready(int pages) {
        // Ignored when there are no pages, or when already ready; only resetDocument allows
        // another call.
        if (closed || webReady || pages < 1) return;
        pageCount = pages;
        webReady = true;
        // Re-apply the current selection setting to the renderer.
        sendToWeb.accept(
              "setSelectionEnabled("
                    + selectionEnabled + "," + generation + ")");
    }

    public void setEnabled(boolean enabled) {
        if (closed) return;
        // Treat both directions as a transaction boundary. A result requested
        // before a toggle must not survive it, even if its generation happens to
        // match because both the page and old setting agree with the new state.
        if (selectionEnabled == enabled) return;
        selectionEnabled = enabled;
        generation++;
        lastPage = -1;
        resetState();
        if (webReady) {
            sendToWeb.accept(
                  "setSelectionEnabled("
                        + enabled + "," + generation + ")");
        }
    }

    public void clear() {
        if (closed) return;
        generation++;
        lastPage = -1;
        resetState();
        if (webReady) sendToWeb.accept("clearSelection(" + generation + ")");
    }

    public void resetDocument() {
        if (closed) return;
        boolean clearPreviousDocument = webReady;
        int previousGeneration = generation;
        webReady = false;
        pageCount = 0;
        generation++;
        lastPage = -1;
        resetState();
        if (clearPreviousDocument)
            sendToWeb.accept("setSelectionEnabled(false,"
                  + previousGeneration + ")");
    }

    public void selectPage() {
        if (closed || !webReady || !selectionEnabled
              || !hasSelection()) return;
        sendToWeb.accept("selectPageText()");
    }

    public void result(
          int messageGeneration,
          int page,
          String text,
          int protocolPageCount,
          boolean limited
    ) {
        // A page number is only meaningful within the configured page order.
        // Reject malformed or stale bridge messages before changing visible UI.
        if (closed || !webReady || !selectionEnabled || messageGeneration != generation
              || page <= lastPage || text == null
              || text.length() > MAX_TEXT_LENGTH) return;
        // Text containing an unpaired surrogate is rejected as a whole.
        for (int index = 0; index < text.length(); ) {
            char value = text.charAt(index);
            if (Character.isHighSurrogate(value)) {
                if (index + 1 >= text.length()
                      || !Character.isLowSurrogate(text.charAt(index + 1)))
                    return;
                index += 2;
            } else if (Character.isLowSurrogate(value)) {
                return;
            } else {
                index++;
            }
        }
        // A whitespace result clears the selection; non-empty text needs a
        // page count within the document's range.
        boolean clearResult = text.trim().isEmpty();
        // For example, with pageCount 10, a protocol page count of 0 or 11 is rejected.
        if (!clearResult
              && (protocolPageCount < 1 || protocolPageCount > pageCount))
            return;
        // lastPage advances only after every check has passed.
        lastPage = page;
        boolean hadText = hasSelection();
        selectedText = clearResult ? "" : text;
        if (clearResult) limitNotified = false;
        listener.rangeChanged();
        // newSelection is true only on the change from no text to some text.
        listener.changed(hasSelection(),!hadText && hasSelection());
        if (limited && hasSelection() && !limitNotified) {
            limitNotified = true;
            listener.limited();
        }
    }

    public String selectedText() {
        return selectedText;
    }

    public boolean hasSelection() {
        return !selectedText.isEmpty();
    }

    public void close() {
        if (closed) return;
        closed = true;
        webReady = false;
        pageCount = 0;
        // resetState still notifies the listener after closing.
        resetState();
    }

    /**
     * The listener is notified on every call, even when nothing was selected.
     */
    public final void resetState() {
        selectedText = "";
        limitNotified = false;
        listener.rangeChanged();
        listener.changed(false, false);
    }
}
