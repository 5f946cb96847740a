/*
 * Runs a case- and accent-insensitive text search inside a WebView page, wraps the matches in mark
 * elements, and reports the position and count to a SimpleSearchView. Each view's state lives in
 * searchStates. Starting, clearing, invalidating or stepping a search bumps that state's
 * generation, and callbacks carry the generation they were issued for, so findValidView and
 * findActiveView drop results from superseded work. Plain pages go from search to a debounced
 * SearchTask on the main handler and then to runSearch, which injects a marking script. Ebook
 * pages go through loadEbookScript, which loads one shared script and passes it to
 * EbookScriptCallback.
 */
package net.telrario.officereader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SearchTask;
import unnamed.FindNextCallback;
import unnamed.EbookScriptCallback;
import unnamed.QueryResultCallback;
import unnamed.CodeUtils;
import unnamed.ScriptLoader;
import unnamed.SearchState;
import unnamed.ScriptCache;
import unnamed.WebViewHelper;

public final class AccentInsensitiveWebViewSearch {
    /**
     * Delay before a typed query is searched. Each new call removes the task that is still queued
     * before posting its own.
     */
    private static final long SEARCH_DEBOUNCE_MILLIS = 180L;

    /**
     * Weak keys let an entry go once its WebView is collected. Entries are created only through
     * getState.
     */
    public static final WeakHashMap<WebView, SearchState> searchStates = new WeakHashMap<>();
    /**
     * Queued search tasks run on the main thread, where WebView calls must be made.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static int getMatchCount(WebView webView) {
        SearchState state = searchStates.get(webView);
        // A view that was never searched reports zero.
        return state == null ? 0 : state.matchCount;
    }

    public static void search(WebView webView, String query, SimpleSearchView searchView) {
        search(webView, query, searchView, false);
    }

    public static void search(WebView webView, String query, SimpleSearchView searchView,
                              boolean immediate) {
        // A null or empty query clears the highlights instead of searching.
        if (query == null || query.isEmpty()) {
            clear(webView, searchView);
            return;
        }

        SearchState state = getState(webView);
        cancelPendingSearch(state);
        // For example, generation 4 becomes 5, and any callback still in flight with 4 is then
        // ignored.
        int generation = ++state.generation;
        state.matchCount = 0;
        state.searching = true;
        // Stops an ebook search already running in the page so that it cannot report after this
        // new query.
        if (state.ebookMode) {
            WebViewHelper.evaluateJavascript(webView,
                "if(window.__officeReaderEbookSearch)"
                    + "window.__officeReaderEbookSearch.cancel();",
                null);
        }
        searchView.showCountPending();

        int capturedGeneration = generation;
        // Weak references stop the queued task from keeping the view or the search bar alive
        // during the debounce delay.
        WeakReference<WebView> viewRef = new WeakReference<>(webView);
        WeakReference<SimpleSearchView> searchViewRef = new WeakReference<>(searchView);
        // The viewer id is captured with the task and checked again through
        // WebViewHelper.isCurrentViewer before any result is used.
        long viewerId = WebViewHelper.getViewerId(webView);
        SearchTask task = new SearchTask(
            capturedGeneration, viewerId, query, viewRef, searchViewRef);
        state.pendingTask = task;
        // Debounce typing so only the latest query is searched.
        handler.postDelayed(task, immediate ? 0L : SEARCH_DEBOUNCE_MILLIS);
    }

    public static void searchEbook(WebView webView, String query,
                                   SimpleSearchView searchView) {
        if (query == null || query.isEmpty()) {
            clear(webView, searchView);
            return;
        }

        SearchState state = getState(webView);
        cancelPendingSearch(state);
        int generation = ++state.generation;
        // Unlike search, this sets ebookMode itself, skips the debounce and the pending indicator,
        // and goes straight to loading the script.
        state.ebookMode = true;
        state.searching = true;
        state.matchCount = 0;

        WeakReference<WebView> viewRef = new WeakReference<>(webView);
        WeakReference<SimpleSearchView> searchViewRef = new WeakReference<>(searchView);
        // loadEbookScript goes ahead only if ebookMode is set and the generation is the one just
        // taken, and both are set above.
        loadEbookScript(generation, WebViewHelper.getViewerId(webView),
            query, viewRef, searchViewRef);
    }

    /**
     * Makes in-flight results stale without touching the page's marks or the search bar. Resetting
     * searching lets findNext work again.
     */
    public static void invalidate(WebView webView) {
        SearchState state = getState(webView);
        cancelPendingSearch(state);
        state.generation++;
        state.matchCount = 0;
        state.searching = false;
        if (state.ebookMode) {
            WebViewHelper.evaluateJavascript(webView,
                "if(window.__officeReaderEbookSearch)"
                    + "window.__officeReaderEbookSearch.cancel();",
                null);
        }
    }

    public static void findNext(WebView webView, boolean forward,
                                SimpleSearchView searchView) {
        SearchState state = getState(webView);
        // Navigation is ignored while a search is still running.
        if (state.searching) {
            return;
        }
        // Taking a new generation makes any result that still carries an older one stale.
        int generation = ++state.generation;
        // The page-side step hands off to the ebook search object when one exists. Otherwise it
        // moves the active class to the next match group, wrapping around: with 3 matches at index
        // 0, going backward gives (0 - 1 + 3) % 3 = 2. It returns the one-based position and the
        // count. The replace call applies only to the final string literal, which is where the
        // placeholder sits.
        WebViewHelper.evaluateJavascript(webView,
            "(function(forward) {\n"
                + "  if (window.__officeReaderEbookSearch) "
                + "return window.__officeReaderEbookSearch.next(forward);\n"
                + "  const state = window.__officeReaderAccentSearch || "
                + "{ matches: [], index: -1 };\n"
                + "  const matches = state.matches || [];\n"
                + "  if (!matches.length) return { current: 0, count: 0 };\n"
                + "  if (state.index >= 0 && matches[state.index]) {\n"
                + "    matches[state.index].forEach(function(mark) {\n"
                + "      "
                + "mark.classList.remove("
                + "'__office_reader_accent_search_active');\n"
                + "    });\n"
                + "  }\n"
                + "  state.index = (state.index + (forward ? 1 : -1) + "
                + "matches.length) % matches.length;\n"
                + "  matches[state.index].forEach(function(mark) {\n"
                + "    mark.classList.add("
                + "'__office_reader_accent_search_active');\n"
                + "  });\n"
                + "  if (matches[state.index][0]) {\n"
                + "    matches[state.index][0].scrollIntoView({ block: "
                + "'center', inline: 'nearest' });\n"
                + "  }\n"
                + "  window.__officeReaderAccentSearch = state;\n"
                + "  return { current: state.index + 1, "
                + "count: matches.length };\n"
                + "})(__FORWARD__)\n".replace("__FORWARD__",
                    Boolean.toString(forward)),
            new FindNextCallback(webView, generation, searchView, (byte) 0));
    }

    /**
     * A full reset, unlike invalidate. It leaves ebook mode, disposes the page's ebook search
     * object, turns every mark back into a text node, empties the match list and clears the count
     * shown.
     */
    public static void clear(WebView webView, SimpleSearchView searchView) {
        SearchState state = getState(webView);
        cancelPendingSearch(state);
        state.generation++;
        state.matchCount = 0;
        state.ebookMode = false;
        state.searching = false;
        // Calling normalize after each unwrap merges the restored text with its neighbouring text
        // nodes, so a later search again sees one text node.
        WebViewHelper.evaluateJavascript(webView, ""
            + "(function() {\n"
            + "  if "
            + "(window.__officeReaderEbookSearch) {\n"
            + "    "
            + "window.__officeReaderEbookSearch."
            + "dispose();\n"
            + "    delete window.__officeReaderEbookSearch;\n"
            + "  }\n"
            + "  const marks = Array.prototype.slice.call(\n"
            + "      document.querySelectorAll("
            + "'mark.__office_reader_accent_search_match'));\n"
            + "  marks.forEach(function(mark) {\n"
            + "    const parent = mark.parentNode;\n"
            + "    if (!parent) return;\n"
            + "    parent.replaceChild("
            + "document.createTextNode(mark.textContent || ''), mark);\n"
            + "    parent.normalize();\n"
            + "  });\n"
            + "  window.__officeReaderAccentSearch = "
            + "{ matches: [], index: -1 };\n"
            + "})()\n",
            null);
        searchView.clearResultCount();
    }

    /**
     * Does nothing unless the view is still alive, still shows the same viewer and still holds
     * this generation, so a superseded query never changes the page.
     */
    public static void runSearch(WeakReference<WebView> viewRef,
                                 WeakReference<SimpleSearchView> searchViewRef,
                                 String query, int generation, long viewerId,
                                 boolean restoreExistingSearch) {
        WebView webView = findValidView(viewRef, generation, viewerId);
        SimpleSearchView searchView = searchViewRef.get();
        if (webView == null || searchView == null) {
            return;
        }

        // findValidView only returns a view whose state exists, so this lookup is not null.
        searchStates.get(webView).ebookMode = restoreExistingSearch;
        // When restoreExistingSearch is true, the query takes the ebook path instead of the
        // injected marking script.
        if (restoreExistingSearch) {
            loadEbookScript(generation, viewerId, query, viewRef, searchViewRef);
            return;
        }

        // Folding sends each code point through canonicalCharacter and then applies NFD, strips
        // the combining marks U+0300 to U+036F and lowercases, so 'É' folds to 'e'.
        // canonicalCharacter shifts fullwidth ASCII down by 0xFEE0, so U+FF21 becomes 'A', and
        // turns space, dash and quote variants into their ASCII forms. foldWithOffsets records
        // each folded character's source range in its text node. A code point that folds to
        // nothing widens the previous range, so a decomposed 'e' plus U+0301 maps to offsets 0 to
        // 2 and the accent is highlighted too.
        String script = ""
            + "(function(query) {\n"
            + "  if "
            + "(window.__officeReaderEbookSearch) {\n"
            + "    "
            + "window.__officeReaderEbookSearch."
            + "dispose();\n"
            + "    delete window.__officeReaderEbookSearch;\n"
            + "  }\n"
            + "  const ROOT_ID = "
            + "'__office_reader_accent_search_style';\n"
            + "  const MARK_CLASS = "
            + "'__office_reader_accent_search_match';\n"
            + "  const ACTIVE_CLASS = "
            + "'__office_reader_accent_search_active';\n"
            + "\n"
            + "  function canonicalCharacter(character) {\n"
            + "    if (!character) return '';\n"
            + "    const codePoint = "
            + "character.codePointAt(0);\n"
            + "    if (codePoint >= 0xFF01 && "
            + "codePoint <= 0xFF5E) {\n"
            + "      return String.fromCharCode("
            + "codePoint - 0xFEE0);\n"
            + "    }\n"
            + "    if (/\\s|[\u00a0\u1680\u2000-\u200a"
            + "\u202f\u205f\u3000]/u.test(character)) {\n"
            + "      return ' ';\n"
            + "    }\n"
            + "    if ('\u2010\u2011\u2012\u2013\u2014"
            + "\u2015\u2212\ufe58\ufe63'.includes(character)) {\n"
            + "      return '-';\n"
            + "    }\n"
            + "    if ('\u2018\u2019\u201a\u201b\u2032"
            + "\u02bc'.includes(character)) {\n"
            + "      return \"'\";\n"
            + "    }\n"
            + "    if ('\u201c\u201d\u201e\u201f"
            + "\u2033'.includes(character)) {\n"
            + "      return '\"';\n"
            + "    }\n"
            + "    return character;\n"
            + "  }\n"
            + "\n"
            + "  function fold(value) {\n"
            + "    try {\n"
            + "      let result = '';\n"
            + "      for (const character of "
            + "String(value || '')) {\n"
            + "        result += canonicalCharacter("
            + "character)\n"
            + "            .normalize('NFD')\n"
            + "            "
            + ".replace(/[\u0300-\u036f]/g, '')\n"
            + "            .toLowerCase();\n"
            + "      }\n"
            + "      return result;\n"
            + "    } catch (ignored) {\n"
            + "      return (value || '').toLowerCase();\n"
            + "    }\n"
            + "  }\n"
            + "\n"
            + "  function clearMarks() {\n"
            + "    const marks = "
            + "Array.prototype.slice.call("
            + "document.querySelectorAll("
            + "'mark.' + MARK_CLASS));\n"
            + "    marks.forEach(function(mark) {\n"
            + "      const parent = mark.parentNode;\n"
            + "      if (!parent) return;\n"
            + "      parent.replaceChild("
            + "document.createTextNode(mark.textContent || ''), mark);\n"
            + "      parent.normalize();\n"
            + "    });\n"
            + "    window.__officeReaderAccentSearch = "
            + "{ matches: [], index: -1 };\n"
            + "  }\n"
            + "\n"
            + "  function ensureStyle() {\n"
            + "    if "
            + "(document.getElementById(ROOT_ID)) return;\n"
            + "    const style = "
            + "document.createElementNS("
            + "'http://www.w3.org/1999/xhtml', 'style');\n"
            + "    style.id = ROOT_ID;\n"
            + "    style.textContent =\n"
            + "        'mark.' + MARK_CLASS + '{background:"
            + "var(--reader-search-other,#fff176)!important;' +\n"
            + "        "
            + "'color:var(--reader-search-text,inherit)!important;"
            + "padding:0!important;}' +\n"
            + "        'mark.' + MARK_CLASS + '.' + ACTIVE_CLASS + "
            + "'{background:var(--reader-search-active,#ff9800)!important;}';\n"
            + "    (document.head || document.documentElement)."
            + "appendChild(style);\n"
            + "  }\n"
            + "\n"
            + "  function foldWithOffsets(value) {\n"
            + "    let text = '';\n"
            + "    const starts = [];\n"
            + "    const ends = [];\n"
            + "    for (let i = 0; i < value.length;) {\n"
            + "      const codePoint = value.codePointAt(i);\n"
            + "      const character = "
            + "String.fromCodePoint(codePoint);\n"
            + "      const originalEnd = i + character.length;\n"
            + "      const part = fold(character);\n"
            + "      if (!part.length) {\n"
            + "        if (ends.length) "
            + "ends[ends.length - 1] = originalEnd;\n"
            + "        i = originalEnd;\n"
            + "        continue;\n"
            + "      }\n"
            + "      for (let j = 0; j < part.length; j++) {\n"
            + "        text += part.charAt(j);\n"
            + "        starts.push(i);\n"
            + "        ends.push(originalEnd);\n"
            + "      }\n"
            + "      i = originalEnd;\n"
            + "    }\n"
            + "    return { text: text, starts: starts, "
            + "ends: ends };\n"
            + "  }\n"
            + "\n"
            + "  function isSearchable(node) {\n"
            + "    if (!node || !node.parentElement || "
            + "!node.nodeValue) return false;\n"
            + "    const tag = "
            + "node.parentElement.tagName;\n"
            + "    if (/^(SCRIPT|STYLE|NOSCRIPT|"
            + "TEXTAREA|INPUT|OPTION)$/i.test(tag)) return false;\n"
            + "    return !node.parentElement.closest(\n"
            + "        'mark.' + MARK_CLASS + ', #lines, "
            + "[data-office-reader-control]');\n"
            + "  }\n"
            + "\n"
            + "  clearMarks();\n"
            + "  "
            + "const needle = fold(query).trim();\n"
            + "  if (!needle) return { current: 0, count: 0 };\n"
            + "\n"
            + "  ensureStyle();\n"
            + "  const walker = "
            + "document.createTreeWalker(\n"
            + "      document.body || document.documentElement,\n"
            + "      NodeFilter.SHOW_TEXT,\n"
            + "      null,\n"
            + "      false);\n"
            + "  const nodes = [];\n"
            + "  let current;\n"
            + "  while ((current = walker.nextNode())) {\n"
            + "    if (isSearchable(current)) "
            + "nodes.push(current);\n"
            + "  }\n"
            + "\n"
            + "  function blockContainer(node) {\n"
            + "    return node.parentElement.closest(\n"
            + "        'p,div,li,td,th,section,article,header,"
            + "footer,main,aside,' +\n"
            + "        'h1,h2,h3,h4,h5,h6,pre,blockquote,"
            + "figcaption') ||\n"
            + "        (document.body || "
            + "document.documentElement);\n"
            + "  }\n"
            + "\n"
            + "  let searchableText = '';\n"
            + "  const references = [];\n"
            + "  let previousBlock = null;\n"
            + "  nodes.forEach(function(node) {\n"
            + "    const mapped = "
            + "foldWithOffsets(node.nodeValue);\n"
            + "    if (!mapped.text.length) return;\n"
            + "    const block = "
            + "blockContainer(node);\n"
            + "    if (previousBlock && "
            + "previousBlock !== block &&\n"
            + "        searchableText.length &&\n"
            + "        !/\\s$/.test(searchableText) "
            + "&&\n"
            + "        !/^\\s/.test(mapped.text)) {\n"
            + "      searchableText += ' ';\n"
            + "      references.push(null);\n"
            + "    }\n"
            + "    for (let index = 0; "
            + "index < mapped.text.length; index++) {\n"
            + "      const character = "
            + "mapped.text.charAt(index);\n"
            + "      if (character === ' ' && "
            + "/\\s$/.test(searchableText)) {\n"
            + "        continue;\n"
            + "      }\n"
            + "      searchableText += character;\n"
            + "      references.push({\n"
            + "        node: node,\n"
            + "        start: mapped.starts[index],\n"
            + "        end: mapped.ends[index]\n"
            + "      });\n"
            + "    }\n"
            + "    previousBlock = block;\n"
            + "  });\n"
            + "\n"
            + "  const logicalMatches = [];\n"
            + "  let from = 0;\n"
            + "  while (from <= "
            + "searchableText.length - needle.length) {\n"
            + "    const at = "
            + "searchableText.indexOf(needle, from);\n"
            + "    if (at < 0) break;\n"
            + "    const segments = [];\n"
            + "    for (let index = at; index < at + "
            + "needle.length; index++) {\n"
            + "      const reference = references[index];\n"
            + "      if (!reference) continue;\n"
            + "      const previous = "
            + "segments.length ? segments[segments.length - 1] : null;\n"
            + "      if (previous && "
            + "previous.node === reference.node && previous.end >= reference.start) {\n"
            + "        previous.end = "
            + "Math.max(previous.end, reference.end);\n"
            + "      } else {\n"
            + "        segments.push({\n"
            + "          node: reference.node,\n"
            + "          start: reference.start,\n"
            + "          end: reference.end\n"
            + "        });\n"
            + "      }\n"
            + "    }\n"
            + "    if (segments.length) "
            + "logicalMatches.push(segments);\n"
            + "    from = at + Math.max(needle.length, 1);\n"
            + "  }\n"
            + "\n"
            + "  const groups = "
            + "logicalMatches.map(function() { return []; });\n"
            + "  for (let matchIndex = "
            + "logicalMatches.length - 1; matchIndex >= 0; matchIndex--) {\n"
            + "    const segments = "
            + "logicalMatches[matchIndex];\n"
            + "    for (let segmentIndex = "
            + "segments.length - 1; segmentIndex >= 0; segmentIndex--) {\n"
            + "      const segment = "
            + "segments[segmentIndex];\n"
            + "      const range = "
            + "document.createRange();\n"
            + "      range.setStart(segment.node, "
            + "segment.start);\n"
            + "      range.setEnd(segment.node, "
            + "segment.end);\n"
            + "      const mark = "
            + "document.createElementNS("
            + "'http://www.w3.org/1999/xhtml', 'mark');\n"
            + "      mark.className = MARK_CLASS;\n"
            + "      range.surroundContents(mark);\n"
            + "      groups[matchIndex].unshift(mark);\n"
            + "    }\n"
            + "  }\n"
            + "\n"
            + "  function setGroupActive(group, active) {\n"
            + "    (group || []).forEach(function(mark) {\n"
            + "      mark.classList.toggle("
            + "ACTIVE_CLASS, active);\n"
            + "    });\n"
            + "  }\n"
            + "\n"
            + "  window.__officeReaderAccentSearch = "
            + "{ matches: groups, index: groups.length ? 0 : -1 };\n"
            + "  if (groups.length) {\n"
            + "    setGroupActive(groups[0], true);\n"
            + "    if (groups[0][0]) {\n"
            + "      groups[0][0].scrollIntoView({ block: "
            + "'center', inline: 'nearest' });\n"
            + "    }\n"
            + "  }\n"
            + "  return { current: groups.length ? 1 : 0, "
            + "count: groups.length };\n"
            + "})(__QUERY__)\n";
        // The page joins the folded text of every text node outside scripts, form fields, existing
        // marks, #lines and [data-office-reader-control] into one string. It adds a space with a
        // null reference between different block containers and collapses runs of spaces. Matches
        // do not overlap; each is split into per-node segments and wrapped from the last segment
        // backwards. Working backwards matters because surroundContents splits the node after its
        // range, so earlier offsets stay valid. JSONObject.quote turns the query into a JavaScript
        // string literal.
        WebViewHelper.evaluateJavascript(webView,
            script.replace("__QUERY__", JSONObject.quote(query)),
            new QueryResultCallback(
                viewRef, generation, viewerId, searchViewRef, (byte) 1));
    }

    /**
     * Goes ahead only while the view is alive and current, still in ebook mode and still at this
     * generation.
     */
    public static void loadEbookScript(int generation, long viewerId, String query,
                                       WeakReference<WebView> viewRef,
                                       WeakReference<SimpleSearchView> searchViewRef) {
        WebView resolvedWebView = findActiveView(viewRef, generation, viewerId);
        if (resolvedWebView == null) {
            return;
        }

        // The query is quoted here, so EbookScriptCallback receives a ready JavaScript literal.
        String quotedQuery = JSONObject.quote(query);
        Context context = resolvedWebView.getContext();
        CompletableFuture scriptFuture;
        // The ebook search script is loaded once and shared by all viewers.
        synchronized (ScriptCache.class) {
            scriptFuture = ScriptCache.cachedFuture;
            // Under the class lock, concurrent callers start at most one load and all share the
            // same future.
            if (scriptFuture == null) {
                // The application context is used so that the cached loader does not keep the
                // calling activity alive.
                Context applicationContext = context.getApplicationContext();
                scriptFuture = CompletableFuture.supplyAsync(
                    new ScriptLoader(applicationContext, (byte) 0), ScriptCache.executor);
                ScriptCache.cachedFuture = scriptFuture;
            }
        }
        // If the script is already loaded, whenComplete runs the callback at once on this thread;
        // otherwise it runs on the thread that completes the future. The callback gets the
        // generation and viewer id captured here.
        scriptFuture.whenComplete(new EbookScriptCallback(
            generation, viewerId, quotedQuery, viewRef, searchViewRef));
    }

    /**
     * Returns the view only if it is still referenced, WebViewHelper.isCurrentViewer accepts the
     * viewer id, and its state's generation equals the given one; otherwise it returns null.
     */
    public static WebView findValidView(WeakReference<WebView> viewRef, int generation,
                                        long viewerId) {
        WebView webView = viewRef.get();
        if (webView == null || !WebViewHelper.isCurrentViewer(webView, viewerId)) {
            return null;
        }
        SearchState state = searchStates.get(webView);
        return state == null || state.generation != generation ? null : webView;
    }

    /**
     * Runs the same checks as findValidView and also requires ebookMode. Ebook callbacks are
     * therefore dropped once clear or a plain runSearch has turned the mode off.
     */
    public static WebView findActiveView(WeakReference<WebView> viewRef, int generation,
                                         long viewerId) {
        WebView webView = viewRef.get();
        if (webView == null || !WebViewHelper.isCurrentViewer(webView, viewerId)) {
            return null;
        }
        SearchState state = searchStates.get(webView);
        return state == null || !state.ebookMode || state.generation != generation
            ? null
            : webView;
    }

    /**
     * Asks the page's ebook search for its result at this generation. A page without that object
     * answers zero matches, not pending.
     */
    public static void requestEbookResult(WeakReference<WebView> viewRef,
                                          WeakReference<SimpleSearchView> searchViewRef,
                                          int generation, long viewerId) {
        WebView resolvedWebView = findActiveView(viewRef, generation, viewerId);
        if (resolvedWebView != null && searchViewRef.get() != null) {
            WebViewHelper.evaluateJavascript(resolvedWebView,
                "window.__officeReaderEbookSearch?window.__officeReaderEbookSearch.result("
                    + generation + "):{current:0,count:0,pending:false}",
                new QueryResultCallback(
                    viewRef, generation, viewerId, searchViewRef, (byte) 2));
        }
    }

    /**
     * Turns the page's answer into the stored match count and the position shown in the search
     * bar.
     */
    public static void handleResult(SearchState state, SimpleSearchView searchView,
                                    String payload) {
        try {
            String decoded = payload;
            // The result may arrive as a JSON-encoded string.
            if (decoded != null && decoded.startsWith("\"")) {
                // Wrapping the payload in brackets lets JSONArray undo the string escaping. For
                // example, a quoted payload holding {\"count\":3} decodes to {"count":3}.
                decoded = new JSONArray("[" + decoded + "]").getString(0);
            }
            // A null payload is read as {}, which gives count 0 and current 0.
            JSONObject result = new JSONObject(decoded == null ? "{}" : decoded);
            int count = result.optInt("count", 0);
            state.matchCount = count;
            // Page positions are one-based but showResultPosition takes a zero-based index. Match
            // 1 of 3 is passed as 0 and 3, and no match is passed as -1 and 0.
            searchView.showResultPosition(result.optInt("current", 0) - 1, count);
        } catch (Exception ignored) {
            // Any malformed payload resets the count and clears the bar rather than letting the
            // exception escape.
            state.matchCount = 0;
            searchView.clearResultCount();
        }
    }

    /**
     * Removes the queued task so that a replaced debounced query never runs. It does nothing
     * harmful when no task is queued.
     */
    public static void cancelPendingSearch(SearchState state) {
        if (state.pendingTask != null) {
            handler.removeCallbacks(state.pendingTask);
        }
        state.pendingTask = null;
    }

    /**
     * Creates the state on first use, with lastViewerId starting at -1.
     */
    public static SearchState getState(WebView webView) {
        SearchState state = searchStates.get(webView);
        if (state == null) {
            state = new SearchState();
            state.lastViewerId = -1L;
            searchStates.put(webView, state);
        }
        return state;
    }

}
