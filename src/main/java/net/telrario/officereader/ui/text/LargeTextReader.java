/*
 * Shows a large text document in a vertical RecyclerView as rows of text chunks. Opening, page
 * loading and searching each run on their own single-thread executor, and search results come back
 * through a Handler on the main looper. The reading position is a character offset: position()
 * reads it from the first visible row, and scrollTo() stores a target offset that loadTargetPage()
 * resolves by loading the page that holds it. The generation counter and searchRevision are
 * captured by background work, so results that arrive after a reset or a new query can be told
 * apart as stale. Style and zoom changes rebind every row and then scroll back to the offset that
 * was read before the change.
 */
package net.telrario.officereader.ui.text;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.LruCache;
import android.view.ActionMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DispatchRunnable3;
import unnamed.TaggedRunnable;
import unnamed.LayoutChangeListener2;
import unnamed.MathHelper;
import unnamed.PageLoadTask;
import unnamed.PinchZoomHandler;
import unnamed.ReaderAdapter;
import unnamed.ReaderTask;
import unnamed.ReaderTextView;
import unnamed.ReaderViewHolder;
import unnamed.ScrollListener;
import unnamed.SearchResultPublisher;
import unnamed.TaskRunnable2;
import unnamed.TextChunk;

/**
 * Owns its three executors and its listeners on the RecyclerView; close() shuts the executors down
 * and detaches the listeners, and a closed reader cannot be opened again.
 */
public final class LargeTextReader implements AutoCloseable {

    /**
     * onSearch reports a 1-based current match, the match total and whether the search has
     * finished; search() first calls it with 0, 0, false.
     */
    public interface Listener {
        void onReady();
        void onFailure(@NonNull Exception exception);
        void onSearch(long current, long total, boolean complete);

        /**
         * No-op by default, so listeners only override it when they need it.
         */
        default void onSearchFailure() {
        }
    }

    public final RecyclerView recyclerView;
    public final LinearLayoutManager layoutManager;
    public final ReaderAdapter adapter = new ReaderAdapter(this);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService loadExecutor;
    public final ExecutorService openExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean updateScheduled = new AtomicBoolean();
    /**
     * Holds up to 24 entries, keyed by page number as queuePage() shows.
     */
    public final LruCache pageCache = new LruCache<>(24);
    /**
     * Insertion order makes this a FIFO queue of page numbers waiting to load:
     * loadNextPendingPage() takes the oldest, and queuePage() drops the oldest once more than 16
     * are waiting.
     */
    public final LinkedHashSet<Integer> pendingPages = new LinkedHashSet<>();
    public final File cacheDir;
    public final String title;
    public final Listener listener;
    public final File file;
    public final PinchZoomHandler pinchHandler;
    /**
     * Methods read this volatile field once into a local, so one call works against the same
     * document even if the field is replaced.
     */
    public volatile LargeTextDocument document;
    public volatile boolean closed;
    public boolean opened;
    public boolean ready;
    public boolean suspended;
    public boolean initialized;
    public int pageCount;
    /**
     * Page currently being loaded, or -1 when no page load runs; only one queued page is loaded at
     * a time.
     */
    public int loadingPage = -1;
    public long textOffset;
    public int fontSize = 16;
    public int backgroundColor = 0xFFFFFFFF;
    public int textColor = 0xFF202124;
    public float lineSpacing = 1.7f;
    public float zoom = 1.0f;
    /**
     * Offset to scroll to, or -1 when none; while it is set, position() returns it instead of
     * reading the rows.
     */
    public long targetOffset = -1;
    public int targetLine;
    /**
     * Incremented by every resetScrollState() and captured by loadTargetPage(), so a page load
     * started before a reset can be recognised afterwards.
     */
    public int generation;
    public boolean pageLoading;
    public int pendingScrollPage = -1;
    public boolean scrollScheduled;
    public final ReaderTask scrollFrameTask = new ReaderTask(this, (byte) 0);
    public final LayoutChangeListener2 layoutChangeListener = new LayoutChangeListener2((byte) 11, this);
    public long lastPosition;
    public String searchQuery = "";
    public int currentMatch = -1;
    /**
     * Bumped under the object lock by clearSearch() and compared by publishSearchResults(), so
     * results of an older query are rejected.
     */
    public volatile int searchRevision;
    public final ReaderTask searchTask = new ReaderTask(this, (byte) 4);
    public Future<?> searchFuture;
    public int matchCount;
    public int matchRequestId;
    public LargeTextDocument.SearchResults searchResults;
    public LargeTextDocument.SearchResults pendingSearchResults;
    /**
     * Character range that bindHighlight() paints; -1 in both fields means nothing is highlighted.
     */
    public long selectionStart = -1;
    public long selectionEnd = -1;
    public ActionMode actionMode;
    public boolean searchViewportArmed;
    public boolean searchComplete;
    public boolean pendingViewportRestore;

    public LargeTextReader(
            @NonNull RecyclerView recyclerView,
            @NonNull File file,
            String title,
            @NonNull Listener listener
    ) {
        this.recyclerView = recyclerView;
        this.file = file;
        this.title = title;
        this.listener = listener;
        this.cacheDir = recyclerView.getContext().getCacheDir();
        // Single-threaded, so page loads and the final task queued by close() run one after
        // another in submission order.
        this.loadExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();
        this.layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, rows rebind in place without change animations after
        // notifyDataSetChanged().
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        pinchHandler = new PinchZoomHandler(this);
        // Pinch zoom is wired only for TextReadingRecyclerView; other views still get the other
        // listeners but no pinch handling.
        if (recyclerView instanceof TextReadingRecyclerView) {
            ((TextReadingRecyclerView) recyclerView).setPinchHandler(pinchHandler);
        }
        recyclerView.setBackgroundColor(backgroundColor);
    }

    /**
     * Runs at most once. A start offset of 0 or less leaves targetOffset unset, and the actual
     * opening is handed to a ReaderTask on the open executor.
     */
    public void open(long startOffset) {
        if (opened || closed) {
            return;
        }
        opened = true;
        if (startOffset > 0) {
            targetOffset = startOffset;
        }
        openExecutor.execute(new ReaderTask(this, (byte) 5));
    }

    /**
     * A pending target wins because the rows may not show it yet. Otherwise y is the depth inside
     * the first row's text that sits under the list's top padding, for example 16 padding, row top
     * -40 and text padding 8 give y = 16 + 40 - 8 = 48. The result is that line's start plus the
     * chunk start. When the row is unbound or has no layout, the last computed value is returned.
     */
    public long position() {
        if (targetOffset >= 0) {
            return targetOffset;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(firstPosition);
        if (holder instanceof ReaderViewHolder) {
            ReaderViewHolder readerHolder = (ReaderViewHolder) holder;
            ReaderTextView view = readerHolder.textView;
            if (readerHolder.chunk != null) {
                Layout layout = view.getLayout();
                if (layout != null) {
                    int y = Math.max(0, recyclerView.getPaddingTop() - view.getTop() - view.getTotalPaddingTop());
                    int line = layout.getLineForVertical(y);
                    lastPosition = readerHolder.chunk.start + layout.getLineStart(line);
                }
            }
        }
        return lastPosition;
    }

    /**
     * Returns -1 until the document is complete. At the bottom of a list that can still scroll up
     * it reports exactly 1; otherwise it divides by length - 1, for example position 250 of length
     * 1001 gives 0.25. Math.max(1, …) keeps the divisor non-zero for lengths 0 and 1.
     */
    public float progress() {
        LargeTextDocument current = document;
        if (current == null || !current.isComplete()) {
            return -1f;
        }
        if (targetOffset < 0 && !recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
            return 1f;
        }
        long max = Math.max(1, current.length() - 1);
        return (float) Math.min(1d, position() / (double) max);
    }

    /**
     * NaN and infinities are ignored and other values are clamped to 0..1. For example 0.5 on a
     * document of length 1001 gives round(0.5 * 1000) = 500.
     */
    public void scrollToFraction(float fraction) {
        LargeTextDocument current = document;
        if (closed || current == null || !current.isComplete() || !Float.isFinite(fraction)) {
            return;
        }
        searchViewportArmed = false;
        fraction = Math.max(0f, Math.min(1f, fraction));
        long max = Math.max(0, current.length() - 1);
        long offset = java.lang.Math.round((double) fraction * max);
        scrollTo(0, offset);
    }

    /**
     * A null query is treated as empty, and repeating the current query does nothing.
     * clearSearch() also removes the queued searchTask, so each new query restarts the 160 ms
     * delay and only the last query of a quick burst starts a search. An empty query just clears
     * the highlight.
     */
    public void search(@Nullable String query) {
        if (query == null) {
            query = "";
        }
        if (closed || query.equals(searchQuery)) {
            return;
        }
        clearSearch();
        searchQuery = query;
        refreshVisibleItems();
        if (!searchQuery.isEmpty()) {
            listener.onSearch(0, 0, false);
            handler.postDelayed(searchTask, 160);
        }
    }

    public float getZoom() {
        return zoom;
    }

    public boolean hasSelection() {
        return actionMode != null;
    }

    public void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Wraps around at both ends: with 5 matches, forward from 4 goes to 0, and backward from -1 or
     * 0 goes to 4. The new request id and the captured revision go with the lookup task, so a
     * later move or a new search can outdate it.
     */
    public void moveMatch(boolean forward) {
        if (closed || searchResults == null || matchCount <= 0) {
            return;
        }
        int next = currentMatch;
        if (forward) {
            next = next >= matchCount - 1 ? 0 : next + 1;
        } else {
            next = next <= 0 ? matchCount - 1 : next - 1;
        }
        currentMatch = next;
        int requestId = ++matchRequestId;
        int revision = searchRevision;
        LargeTextDocument.SearchResults results = searchResults;
        loadExecutor.execute(new TaskRunnable2(this, results, next, requestId, revision));
        listener.onSearch(currentMatch + 1, matchCount, searchComplete);
    }

    /**
     * Acts only while the search viewport is armed, a match is selected and no other scroll target
     * is pending. It scrolls back to the match, and the flag it sets makes clearSearch() reset the
     * scroll state.
     */
    public void onSearchViewportReduced() {
        if (closed || !searchViewportArmed || selectionStart < 0 || targetOffset >= 0) {
            return;
        }
        scrollTo(0, selectionStart);
        pendingViewportRestore = true;
    }

    /**
     * The background colour passed in is used only with the dark theme; the light theme always
     * uses white. The offset is read before any value changes, so the rebind can return to the
     * same text.
     */
    public void setStyle(int fontSizeSp, float lineSpacing, boolean darkTheme, int backgroundColor) {
        if (closed) {
            return;
        }
        int nextBackground = darkTheme ? backgroundColor : 0xFFFFFFFF;
        if (this.fontSize == fontSizeSp
                && this.lineSpacing == lineSpacing
                && this.backgroundColor == nextBackground) {
            return;
        }
        long offset = position();
        this.fontSize = fontSizeSp;
        this.lineSpacing = lineSpacing;
        this.backgroundColor = nextBackground;
        textColor = darkTheme ? 0xFFF5F5F5 : 0xFF202124;
        recyclerView.setBackgroundColor(nextBackground);
        if (pageCount > 0) {
            adapter.notifyDataSetChanged();
            scrollTo(0, offset);
        }
    }

    /**
     * Values outside 0.5..3.0 are clamped, for example 4.0 becomes 3.0, and an unchanged value
     * returns before any rebind.
     */
    public void setZoom(float value) {
        if (closed || !Float.isFinite(value)) {
            return;
        }
        value = Math.max(0.5f, Math.min(3.0f, value));
        if (this.zoom == value) {
            return;
        }
        long offset = position();
        zoom = value;
        if (pageCount > 0) {
            adapter.notifyDataSetChanged();
            scrollTo(0, offset);
        }
    }

    /**
     * closed is set first so that work still running in the background sees it. The open and
     * search executors are interrupted. The load executor only gets shutdown(), so tasks already
     * queued run first, followed by the final task queued here.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        resetScrollState();
        recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        clearSelection();
        handler.removeCallbacksAndMessages(null);
        clearSearch();
        recyclerView.removeOnScrollListener(scrollListener);
        if (recyclerView instanceof TextReadingRecyclerView) {
            ((TextReadingRecyclerView) recyclerView).setPinchHandler(null);
        }
        pinchHandler.reset();
        recyclerView.setAdapter(null);
        pageCache.evictAll();
        pendingPages.clear();
        openExecutor.shutdownNow();
        searchExecutor.shutdownNow();
        loadExecutor.execute(new ReaderTask(this, (byte) 6));
        loadExecutor.shutdown();
    }

    /**
     * Only one search runs at a time: a new one starts only after clearSearch() has cleared
     * searchFuture. The query and revision are captured so the results can be matched to them
     * later.
     */
    public final void startSearch() {
        LargeTextDocument document = this.document;
        if (this.closed || document == null || this.searchQuery.isEmpty() || this.searchFuture != null) {
            return;
        }
        int revision = this.searchRevision;
        String query = this.searchQuery;
        this.searchFuture = this.searchExecutor.submit(
                new TaggedRunnable(this, document, query, revision, (byte) 7)
        );
    }

    /**
     * The revision bump and the removal of pendingSearchResults share a lock with
     * publishSearchResults(). A result therefore either lands before this point and is handed off
     * here, or arrives afterwards and is rejected there.
     */
    public final void clearSearch() {
        searchViewportArmed = false;
        if (pendingViewportRestore) {
            resetScrollState();
        }
        LargeTextDocument.SearchResults pendingToClose;
        synchronized (this) {
            searchRevision++;
            pendingToClose = pendingSearchResults;
            pendingSearchResults = null;
        }
        handler.removeCallbacks(searchTask);
        if (searchFuture != null) {
            searchFuture.cancel(true);
        }
        searchFuture = null;
        searchResults = null;
        if (pendingToClose != null) {
            loadExecutor.execute(new DispatchRunnable3((byte) 24, pendingToClose));
        }
        currentMatch = -1;
        matchCount = 0;
        selectionStart = -1;
        selectionEnd = -1;
        searchComplete = false;
    }

    /**
     * Results are rejected when the reader is closed or the revision moved on, and then closed at
     * once if they hold matches; a failure while closing is ignored. Accepted results are stored
     * as pending and passed to the main thread.
     */
    public final void publishSearchResults(LargeTextDocument.SearchResults results, int revision, boolean matched) {
        boolean publish;
        synchronized (this) {
            publish = !closed && revision == searchRevision;
            if (publish) {
                pendingSearchResults = results;
            }
        }
        if (!publish) {
            if (matched && results != null) {
                try {
                    MathHelper.closeResults(results);
                } catch (Exception ignored) { }
            }
            return;
        }
        handler.post(new SearchResultPublisher(this, revision, results, matched, (byte) 0));
    }

    /**
     * scrollScheduled keeps at most one frame callback queued; resetScrollState() removes it and
     * clears the flag.
     */
    public final void scheduleScrollFrame() {
        if (closed || suspended || pendingScrollPage < 0 || scrollScheduled) {
            return;
        }
        scrollScheduled = true;
        recyclerView.postOnAnimation(scrollFrameTask);
    }

    /**
     * Waits while a load runs, a page scroll is pending or no target is set. It also waits when
     * the target lies beyond the text read so far and the document is still incomplete. On a
     * complete document the target is clamped to the last character, for example 5000 on length
     * 1200 becomes 1199.
     */
    public final void loadTargetPage() {
        LargeTextDocument current = document;
        if (closed || pageLoading || pendingScrollPage >= 0 || targetOffset < 0
                || current == null || pageCount == 0
                || targetOffset >= current.length() && !current.isComplete()) {
            return;
        }
        long offset = Math.min(targetOffset, Math.max(0L, current.length() - 1));
        int requestGeneration = generation;
        pageLoading = true;
        loadExecutor.execute(new PageLoadTask(this, current, offset, requestGeneration));
    }

    /**
     * Bumping generation marks every page load and scroll already in flight as outdated.
     */
    public final void resetScrollState() {
        recyclerView.removeCallbacks(scrollFrameTask);
        scrollScheduled = false;
        generation++;
        pageLoading = false;
        targetOffset = -1;
        pendingScrollPage = -1;
        pendingViewportRestore = false;
    }

    /**
     * Only rows attached to the list are rebound here.
     */
    public final void refreshVisibleItems() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder child =
                    recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (child instanceof ReaderViewHolder) {
                bindHighlight((ReaderViewHolder) child);
            }
        }
    }

    /**
     * The match range is the overlap of the selection with the chunk. For example, a chunk at 1000
     * with 500 characters covers [1000, 1500), and a selection of [1490, 1520) becomes span
     * 490..500. When nothing is selected, the -1 fields make the overlap empty. A rebind is
     * skipped when the chunk, the range and, for a highlight, the background colour are all
     * unchanged.
     */
    public final void bindHighlight(@NonNull ReaderViewHolder holder) {
        TextChunk chunk = holder.chunk;
        ReaderTextView view = holder.textView;
        if (chunk == null) {
            return;
        }
        String text = chunk.text;
        long chunkStart = chunk.start;
        long chunkEnd = chunkStart + text.length();
        long matchStart = Math.max(chunkStart, selectionStart);
        long matchEnd = Math.min(chunkEnd, selectionEnd);
        if (matchStart >= matchEnd) {
            matchStart = -1;
            matchEnd = -1;
        }
        boolean same = holder.boundChunk == chunk
                && matchStart == holder.boundStart
                && matchEnd == holder.boundEnd
                && (matchStart < 0 || holder.boundBackground == backgroundColor);
        if (same) {
            return;
        }
        holder.boundChunk = chunk;
        holder.boundStart = matchStart;
        holder.boundEnd = matchEnd;
        holder.boundBackground = backgroundColor;
        view.plainText = text;
        // Keep the text length unchanged: a \r before \n becomes a zero-width no-break space, a lone \r a newline
        if (text.indexOf('\r') >= 0) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '\r') {
                    chars[i] = i + 1 < chars.length && chars[i + 1] == '\n'
                            ? '\ufeff'
                            : '\n';
                }
            }
            text = new String(chars);
        }
        // Because the carriage-return replacement keeps the length, span offsets relative to the
        // chunk start still index the displayed text.
        if (matchStart >= matchEnd) {
            view.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Highlight colour follows the theme: one shade on a white background, another for any
        // other background.
        int color = backgroundColor == 0xFFFFFFFF ? 0xFFFFCC80 : 0xFF825726;
        spannable.setSpan(new BackgroundColorSpan(color), (int) (matchStart - chunkStart),
                (int) (matchEnd - chunkStart), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
    }

    /**
     * The reset comes first because it clears targetOffset. line is kept with the target so the
     * offset can be placed that many pixels below the top; negative offsets become 0.
     */
    public final void scrollTo(int line, long offset) {
        resetScrollState();
        targetOffset = Math.max(0, offset);
        targetLine = line;
        loadTargetPage();
    }

    /**
     * For example, 16 dp at density 2.75 gives round(44.0) = 44 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * recyclerView.getResources().getDisplayMetrics().density);
    }

    /**
     * Starts nothing while a page is loading, so loads run one by one; the document and textOffset
     * are captured at submit time.
     */
    public final void loadNextPendingPage() {
        if (!closed && !suspended && loadingPage < 0 && !pendingPages.isEmpty()) {
            Integer next = pendingPages.iterator().next();
            int page = next;
            pendingPages.remove(next);
            loadingPage = page;
            LargeTextDocument current = document;
            long offset = textOffset;
            loadExecutor.execute(
                    new PageLoadTask(
                            this,
                            page,
                            current,
                            offset));
        }
    }

    /**
     * Pages that are out of range, already cached or loading right now are ignored, and re-adding
     * a waiting page leaves its queue position unchanged.
     */
    public final void queuePage(int page) {
        if (closed || page < 0 || page >= pageCount
                || pageCache.get(page) != null || loadingPage == page) {
            return;
        }
        pendingPages.add(page);
        // Only the most recently requested pages are kept waiting
        if (pendingPages.size() > 16) {
            pendingPages.remove(pendingPages.iterator().next());
        }
        loadNextPendingPage();
    }

    /**
     * compareAndSet folds any number of calls, from any thread, into one posted task until
     * updateScheduled is set back to false.
     */
    public final void scheduleRefresh() {
        if (!closed && updateScheduled.compareAndSet(false, true)) {
            handler.post(new ReaderTask(this, (byte) 2));
        }
    }

    /**
     * Field initialisers run before the constructor body whatever their place in the class, so
     * this is already set when the constructor adds it.
     */
    public final ScrollListener scrollListener = new ScrollListener((byte) 1, this);
}
