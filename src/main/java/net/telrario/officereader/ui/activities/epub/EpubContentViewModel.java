/*
 * Holds an e-book's renderable pages and a map from ids, hrefs and fragments to page indexes.
 * buildDocument builds that data off the lock, and applyDocument installs it under `lock`. Each
 * install bumps `generation`, empties the page cache and posts the new generation to
 * `contentVersion`. Page reads and resource streams capture the generation and discard work that
 * finishes after a newer document or after onCleared. Page loads run one at a time on a single
 * executor; navigateTo turns relative links into a NavigationTarget, and failure tokens can be
 * consumed at most once per generation.
 */
package net.telrario.officereader.ui.activities.epub;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.io.Reader;
import unnamed.EpubPageLoadTask;
import unnamed.FileEpubResource;
import unnamed.ObservableState;
import unnamed.DocumentSource;
import unnamed.CodeUtils;
import unnamed.PageCache;
import unnamed.PathUtils;
import unnamed.EpubResource;
import unnamed.EditorArgs;
import unnamed.CustomTabsIntentBuilder;
import unnamed.ExceptionFactory;
import unnamed.EpubSession;
import unnamed.Book2;
import unnamed.EpubResourceStream;
import nl.siegmann.epublib.service.MediatypeService;
import unnamed.MutableState;

public class EpubContentViewModel extends EditorArgs {
    /**
     * Matches MOBI page-break tags in any case. It is used both to count breaks in the whole
     * chapter and to cut the body into segments.
     */
    public static final Pattern PAGE_BREAK_PATTERN = Pattern.compile("(?i)<mbp:pagebreak\\b[^>]*>");
    public static final Pattern BLOCKQUOTE_PATTERN = Pattern.compile("(?i)<blockquote\\b");
    public static final Pattern BODY_OPEN_PATTERN = Pattern.compile("(?i)<body\\b[^>]*>");
    public static final Pattern BODY_CLOSE_PATTERN = Pattern.compile("(?i)</body\\s*>");
    public static final Pattern TAG_PATTERN = Pattern.compile("(?s)<[^>]+>");
    public static final Pattern IMG_PATTERN = Pattern.compile("(?i)<img\\b");
    /**
     * Group 1 captures the opening quote and `\1` requires the same closing quote; group 2 is the
     * id value, so `id='a'` and `id="a"` both match.
     */
    public static final Pattern ID_ATTRIBUTE_PATTERN = Pattern.compile("(?i)\\bid\\s*=\\s*([\"'])([^\"']+)\\1");
    /**
     * A single chapter with more breaks than this is left unsplit.
     */
    private static final int MAX_IMPLICIT_CHAPTER_PAGES = 1000;
    /**
     * Checked before each id in addChapterPages. One id adds up to four keys, so the map can pass
     * this size by a few entries.
     */
    private static final int MAX_REFERENCED_ANCHOR_ENTRIES = 40000;

    private static final int MIN_PAGE_CACHE_BYTES = 2 * 1024 * 1024;
    private static final int MAX_PAGE_CACHE_BYTES = 16 * 1024 * 1024;
    /**
     * readChapterText throws once a chapter would exceed this many chars.
     */
    private static final int MAX_CHAPTER_TEXT_CHARS = 4 * 1024 * 1024;
    /**
     * Cap on the combined size of all split pages, each of which repeats the head and tail.
     */
    private static final long MAX_SPLIT_DOCUMENT_CHARS = 8L * 1024 * 1024;

    /**
     * Guards the pages, the anchor map, the generation counters, book, basePath, title,
     * resourceSource and closed. RenderEbookTask also takes it when swapping sessions.
     */
    public final Object lock = new Object();
    public final ArrayList<EpubResource> pages = new ArrayList<>();
    public final HashMap<String, Integer> navigationPageIndexes = new HashMap<>();
    public final MutableState<Integer> contentVersion = new MutableState<>();
    public final MutableState<NavigationTarget> navigationTarget = new MutableState<>();
    public final MutableState<Integer> resourceFailure = new MutableState<>();
    /**
     * A single worker, so queued page loads run in submission order and never in parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final PageCache pageCache;
    public boolean closed;
    public boolean legacyPaginated;
    /**
     * Incremented by every applyDocument; readers compare a captured copy to detect that the
     * document was replaced.
     */
    public int generation;
    /**
     * -1 means no failure reported for the current generation; applyDocument resets both this and
     * consumedGeneration.
     */
    public int reportedGeneration = -1;
    public int consumedGeneration = -1;
    public String title;
    public String basePath;
    public Book2 book;
    public EpubSession resourceSource;

    public EpubContentViewModel() {
        // The budget is heap/32, clamped to 2–16 MiB. A 256 MiB heap gives 8 MiB, a 48 MiB heap is
        // raised to 2 MiB, and a 1 GiB heap (32 MiB) is capped at 16 MiB.
        long heapBudget = Math.max((long) MIN_PAGE_CACHE_BYTES, Runtime.getRuntime().maxMemory() / 32);
        int cacheBytes = (int) Math.min((long) MAX_PAGE_CACHE_BYTES, heapBudget);
        this.pageCache = new PageCache(cacheBytes, (byte) 2);
    }

    public String getTitle() {
        synchronized (lock) {
            return title == null ? "" : title;
        }
    }

    public String getBasePath() {
        synchronized (lock) {
            return basePath;
        }
    }

    /**
     * With a session installed this is its session directory, otherwise the document base;
     * resolveResourceFile confines page files to this root.
     */
    public String getResourceRootPath() {
        synchronized (lock) {
            EpubSession source = resourceSource;
            return source != null ? source.sessionDir.getAbsolutePath() : basePath;
        }
    }

    public Book2 getBook() {
        synchronized (lock) {
            return book;
        }
    }

    public boolean isLegacyPaginated() {
        synchronized (lock) {
            return legacyPaginated;
        }
    }

    /**
     * Returns null before a session is installed or after close. Each stream carries the
     * generation current at creation.
     */
    public DocumentSource getResourceSource() {
        synchronized (lock) {
            EpubSession source = resourceSource;
            int requestGeneration = generation;
            return source == null || closed
                    ? null
                    : new EpubResourceStream(this, source, requestGeneration);
        }
    }

    public ObservableState getContentVersion() {
        return contentVersion;
    }

    public ObservableState getNavigationTarget() {
        return navigationTarget;
    }

    public ObservableState getResourceFailure() {
        return resourceFailure;
    }

    public void clearNavigationTarget() {
        // Writes only when a target is pending.
        if (navigationTarget.getValue() != null) navigationTarget.setValue(null);
    }

    public int getPageCount() {
        synchronized (lock) {
            return pages.size();
        }
    }

    public String getPageTitle(int index) {
        synchronized (lock) {
            if (index < 0 || index >= pages.size()) return null;
            return pages.get(index).title;
        }
    }

    public String getPageHref(int index) {
        synchronized (lock) {
            if (index < 0 || index >= pages.size()) return null;
            return pages.get(index).href;
        }
    }

    /**
     * Resolves the page href against the document base. An out-of-range index, or no base, returns
     * the document base itself, which may be null.
     */
    public String getPageBasePath(int index) {
        synchronized (lock) {
            String documentBase = basePath;
            if (documentBase == null || index < 0 || index >= pages.size()) return documentBase;
            return PathUtils.resolveBasePath(documentBase, pages.get(index).href);
        }
    }

    /**
     * Returns null when the index is out of range, no base is set, resolving fails, or the file
     * lies outside the resource root. The nested lock taken by getResourceRootPath is reentrant.
     */
    public String getPageFilePath(int index) {
        synchronized (lock) {
            String documentBase = basePath;
            if (documentBase == null || index < 0 || index >= pages.size()) return null;
            try {
                File file = resolveResourceFile(pages.get(index), documentBase, getResourceRootPath());
                return file != null ? file.getAbsolutePath() : null;
            } catch (IOException error) {
                return null;
            }
        }
    }

    public Map<String, Integer> getNavigationPageIndexes() {
        synchronized (lock) {
            // Returns a copy, so callers neither mutate the live map nor race with applyDocument.
            return new HashMap<>(navigationPageIndexes);
        }
    }

    /**
     * Only relative links are resolved; any scheme or authority returns null. "path#frag" is tried
     * first, then the bare path with the fragment kept. For example, "Text/c2.xhtml#n3" maps to
     * the page of that anchor if indexed, or else to the page of "Text/c2.xhtml".
     */
    public NavigationTarget resolveNavigation(String href) {
        if (href == null) return null;
        Uri uri = Uri.parse(href);
        if (uri.getScheme() != null || uri.getAuthority() != null) return null;
        String resourceHref = PathUtils.normalize(uri.getPath());
        String fragment = uri.getFragment();
        synchronized (lock) {
            Integer pageIndex = fragment != null
                    ? navigationPageIndexes.get(resourceHref + "#" + fragment)
                    : null;
            if (pageIndex == null) pageIndex = navigationPageIndexes.get(resourceHref);
            return pageIndex != null ? new NavigationTarget(pageIndex, fragment) : null;
        }
    }

    /**
     * Publishes the target only when the link resolves. The return value tells the caller whether
     * the link was internal.
     */
    public NavigationTarget navigateTo(String href) {
        NavigationTarget target = resolveNavigation(href);
        if (target != null) navigationTarget.setValue(target);
        return target;
    }

    /**
     * Builds outside the lock, then installs only if not yet closed. No session is passed, so no
     * session-relative paths are indexed.
     */
    public void setDocument(Book2 sourceBook, String sourceBasePath, boolean allowLegacyPss) {
        CustomTabsIntentBuilder document = buildDocument(sourceBook, sourceBasePath, allowLegacyPss, null);
        synchronized (lock) {
            if (!closed) {
                applyDocument(document);
            }
        }
    }

    /**
     * Returns true at most once per generation. The token must equal the current generation, a
     * failure must have been reported for it, and the session must be open. With generation 3,
     * reported 3 and consumed -1, token 3 returns true and sets consumed to 3; a repeat call
     * returns false.
     */
    public boolean consumeResourceFailure(Integer token) {
        synchronized (lock) {
            if (token == null || token != generation || reportedGeneration != generation
                    || consumedGeneration == generation || closed) return false;
            EpubSession source = resourceSource;
            if (source == null || source.closed) return false;
            consumedGeneration = generation;
            return true;
        }
    }

    /**
     * The returned Future lets the caller cancel. onCleared's shutdownNow interrupts a running
     * load, and readChapterText turns that into InterruptedIOException.
     */
    public Future<?> loadPageAsync(
            int index,
            PageContentTransformer transformer,
            PageLoadCallback callback) {
        return executor.submit(new EpubPageLoadTask(this, index, transformer, callback));
    }

    @Override
    public void onCleared() {
        // Stops queued and running loads and drops results already posted to the main thread
        // before state is torn down. Setting closed then makes in-flight reads discard their
        // results.
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (lock) {
            closed = true;
            pageCache.evictAll();
            pages.clear();
            navigationPageIndexes.clear();
            legacyPaginated = false;
            book = null;
            basePath = null;
            title = null;
            // The session is released once and the reference cleared, so nothing later reads from
            // a released session.
            if (resourceSource != null) {
                resourceSource.release();
                resourceSource = null;
            }
        }
    }

    /**
     * Builds the page list and navigation index for a book. A single-part MOBI
     * chapter is split at its page breaks when it looks paginated.
     */
    public static CustomTabsIntentBuilder buildDocument(
            Book2 sourceBook,
            String sourceBasePath,
            boolean allowLegacyPss,
            EpubSession resources) {
        // Starts with empty page and anchor collections. With a null book only the empty document
        // is returned.
        CustomTabsIntentBuilder document = new CustomTabsIntentBuilder(0);
        document.pages = new ArrayList<EpubResource>();
        document.anchors = new HashMap<String, Integer>();
        document.book = sourceBook;
        document.basePath = sourceBasePath;
        ArrayList<EpubResource> renderablePages = (ArrayList<EpubResource>) document.pages;
        HashMap<String, Integer> anchors = (HashMap<String, Integer>) document.anchors;
        boolean legacyPaginated = false;
        if (sourceBook != null) {
                sourceBook.getContents();
                if (allowLegacyPss) {
                    ArrayList<EpubResource> contentResources = sourceBook.getContents();
                    // Splitting is considered only when the spine holds exactly one content
                    // resource.
                    if (contentResources.size() == 1) {
                        EpubResource source = contentResources.get(0);
                        try {
                            // An over-long chapter or a read error throws here; the catch below
                            // then leaves the book unsplit.
                            String html = readChapterText(source);
                            Matcher manualMatcher = PAGE_BREAK_PATTERN.matcher(html);
                            int mobiPageBreakCount = 0;
                            while (manualMatcher.find()) {
                                mobiPageBreakCount++;
                            }
                            Matcher indentMatcher = BLOCKQUOTE_PATTERN.matcher(html);
                            int indentedBlockCount = 0;
                            while (indentMatcher.find()) {
                                indentedBlockCount++;
                            }
                            boolean explicitFixedLayout = false;
                            ArrayList<String> opfModifiers = sourceBook.metadata.properties;
                            // Any metadata property naming fixed layout relaxes the blockquote
                            // condition below.
                            for (String modifier : opfModifiers) {
                                if (containsFixedLayout(modifier)) {
                                    explicitFixedLayout = true;
                                    break;
                                }
                            }
                            // Splits only for 2–1000 breaks, plus either fixed layout or at least
                            // three blockquotes per break. For example, 10 breaks need 30 or more
                            // blockquotes unless the book is fixed layout.
                            if (mobiPageBreakCount >= 2 && mobiPageBreakCount <= MAX_IMPLICIT_CHAPTER_PAGES
                                    && (explicitFixedLayout
                                    || indentedBlockCount >= mobiPageBreakCount * 3)) {
                                Matcher bodyStart = BODY_OPEN_PATTERN.matcher(html);
                                if (bodyStart.find()) {
                                    Matcher bodyEnd = BODY_CLOSE_PATTERN.matcher(html);
                                    int bodyEndIndex = -1;
                                    // Keeps the last closing body tag, so the body runs to the
                                    // final `</body>`.
                                    while (bodyEnd.find()) {
                                        bodyEndIndex = bodyEnd.start();
                                    }
                                    // A closing tag before the opening tag's end means no split.
                                    if (bodyEndIndex >= bodyStart.end()) {
                                        // head is everything through the body open tag plus a
                                        // newline; tail is everything from the last `</body>` on.
                                        String head = html.substring(0, bodyStart.end()) + "\n";
                                        String body = html.substring(bodyStart.end(), bodyEndIndex);
                                        String tail = html.substring(bodyEndIndex);
                                        // Every split page repeats the head and tail.
                                        if ((mobiPageBreakCount + 1L) * ((long) head.length() + tail.length())
                                                + body.length() <= MAX_SPLIT_DOCUMENT_CHARS) {
                                            // Reached only when the estimate fits. For example, 4
                                            // breaks with a 2,000-char head and tail and a
                                            // 100,000-char body give 5×2,000+100,000 = 110,000
                                            // chars, well under 8 Mi.
                                            ArrayList<EpubResource> chapterPages = new ArrayList<>();
                                            HashMap<String, Integer> chapterAnchors = new HashMap<>();
                                            // Each stretch between breaks becomes a candidate
                                            // segment; the text after the last break is added
                                            // below.
                                            Matcher mobiPages = PAGE_BREAK_PATTERN.matcher(body);
                                            int segmentStart = 0;
                                            while (mobiPages.find()) {
                                                addChapterPages(
                                                        source, head, tail,
                                                        body.substring(segmentStart, mobiPages.start()),
                                                        chapterPages, chapterAnchors);
                                                segmentStart = mobiPages.end();
                                            }
                                            addChapterPages(source, head, tail,
                                                    body.substring(segmentStart), chapterPages, chapterAnchors);
                                            // Committed only if more than one segment survived
                                            // filtering; otherwise the original spine is used.
                                            if (chapterPages.size() > 1) {
                                                renderablePages.addAll(chapterPages);
                                                anchors.putAll(chapterAnchors);
                                                chapterPages.size();
                                                legacyPaginated = true;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                document.legacyPaginated = legacyPaginated;
                if (!legacyPaginated) {
                    // Spine pages come first. Then any manifest XHTML whose href is not yet seen
                    // is appended; spineHrefs.add returns false for hrefs already present.
                    renderablePages.addAll(sourceBook.getContents());
                    HashSet<String> spineHrefs = new HashSet<>();
                    for (EpubResource renderablePage : renderablePages) {
                        spineHrefs.add(renderablePage.href);
                    }
                    for (EpubResource resource
                            : sourceBook.resources.resourceMap.values()) {
                        if (MediatypeService.XHTML.equals(resource.mediaType) && spineHrefs.add(resource.href)) {
                            renderablePages.add(resource);
                        }
                    }
                }
        }
        // Maps a normalized href to its path relative to the session directory, used for the
        // fragment aliases below.
        HashMap<String, String> serializedPathsByHref = new HashMap<>();
        for (int index = 0; index < renderablePages.size(); index++) {
            EpubResource page = renderablePages.get(index);
            // putIfAbsent keeps earlier entries. Split pages share one href, which maps to the
            // first segment, and ids added by addChapterPages win over page ids.
            if (page.id != null) anchors.putIfAbsent(page.id, index);
            String resourcePath = PathUtils.normalize(page.href);
            if (resourcePath != null) {
                anchors.putIfAbsent(resourcePath, index);
            }
            // Only done when a session is given. Files outside the session directory resolve to
            // null and are skipped, and I/O errors skip just that page.
            if (resources != null) {
                try {
                    File file = resolveResourceFile(
                            page, sourceBasePath, resources.sessionDir.getAbsolutePath());
                    if (file != null) {
                        String serializedPath =
                                resources.sessionDir.toPath().relativize(file.toPath()).toString();
                        anchors.putIfAbsent(serializedPath, index);
                        if (resourcePath != null) {
                            serializedPathsByHref.put(resourcePath, serializedPath);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }
        // Iterates a copy because the loop adds keys. Keys whose '#' is at position 0 or absent
        // are skipped. For example, "A/c1.xhtml#n1" → 5 also gets "<serialized path of
        // A/c1.xhtml>#n1" → 5 when that href was serialized.
        for (Map.Entry<String, Integer> documentEntry : new HashMap<>(anchors).entrySet()) {
            int separator = documentEntry.getKey().indexOf('#');
            if (separator <= 0) continue;
            String document_path =
                    serializedPathsByHref.get(documentEntry.getKey().substring(0, separator));
            if (document_path != null) {
                anchors.put(
                        document_path + documentEntry.getKey().substring(separator),
                        documentEntry.getValue());
            }
        }
        return document;
    }

    /**
     * Adds one segment of a split chapter as its own page and records the ids
     * that the segment defines.
     */
    public static void addChapterPages(
            EpubResource source,
            String head,
            String tail,
            String content,
            ArrayList<EpubResource> pages,
            HashMap<String, Integer> anchors) {
        // Tags and non-breaking spaces become plain spaces. The result is used only for the skip
        // test below.
        String normalizedText = TAG_PATTERN.matcher(content)
                .replaceAll(" ")
                .replace("&nbsp;", " ")
                .replace("&#160;", " ")
                .replace('\u00a0', ' ')
                .trim();
        // All whitespace removed, so a lone mark surrounded by spaces still compares equal.
        String collapsedNonBreakingText = normalizedText.replaceAll("\\s+", "");
        // Skip segments that hold only an image with a cross mark, or no image
        // and fewer than two letters or digits.
        if ((IMG_PATTERN.matcher(content).find()
                        && (("\u2717".equals(collapsedNonBreakingText)
                                || "\u00d7".equals(collapsedNonBreakingText)
                                || "x".equalsIgnoreCase(collapsedNonBreakingText))))
                ||
                (!IMG_PATTERN.matcher(content).find()
                        && normalizedText.chars().filter(Character::isLetterOrDigit).limit(2).count() < 2)) {
            return;
        }
        // The new page's index is the current list size, so the ids below point to where it lands.
        int page = pages.size();
        // Gives page ids like "ch1-page-2" for the third kept segment of source "ch1", or
        // "legacy-page-2" when the source has no id.
        String pageTitle = source.id != null ? source.id : "legacy";
        // Each page is head, segment, a newline and tail, encoded in UTF-8. It keeps the source
        // href and media type, so relative links resolve as in the original chapter.
        pages.add(new EpubResource(
                pageTitle + "-page-" + page,
                (head + content + '\n' + tail).getBytes(StandardCharsets.UTF_8),
                source.href,
                source.mediaType,
                StandardCharsets.UTF_8.name()));
        // All segments share the source chapter's title.
        pages.get(page).title = source.title;
        Matcher anchorMatcher = ID_ATTRIBUTE_PATTERN.matcher(content);
        // Each id is registered four ways. With href "Text/b.html", id "c5" and page 7, the keys
        // "c5", "#c5", "Text/b.html#c5" and "b.html#c5" all map to 7. put overwrites, so a later
        // segment defining the same id wins.
        while (anchorMatcher.find() && anchors.size() <= MAX_REFERENCED_ANCHOR_ENTRIES) {
            String fragment = anchorMatcher.group(2);
            anchors.put(fragment, page);
            anchors.put("#" + fragment, page);
            if (source.href != null) {
                anchors.put(CodeUtils.appendThreeStrings(
                        source.href, "#", fragment, new StringBuilder()), page);
                int slash = source.href.lastIndexOf('/');
                // Skips the file-name alias when the href has no slash or ends with one.
                if (slash >= 0 && slash + 1 < source.href.length()) {
                    anchors.put(ExceptionFactory.concatThree(
                            new StringBuilder(source.href.substring(slash + 1)),
                            "#",
                            fragment), page);
                }
            }
        }
    }

    /**
     * Lowercases text and treats hyphens and underscores as spaces, so "Fixed-Layout" and
     * "FIXED_LAYOUT" both match.
     */
    private static boolean containsFixedLayout(String metadataValue) {
        if (metadataValue == null) return false;
        String normalized = metadataValue.toLowerCase(Locale.US)
                .replace("-", " ")
                .replace("_", " ");
        return normalized.contains("fixed layout");
    }

    /**
     * Uses the resource's own file if it is file-backed, otherwise the href under the base path.
     * Both paths are canonicalized, resolving ".." and symlinks, and the file is returned only if
     * it lies under the root, else null. An href like "../../x" that escapes the root gives null.
     */
    public static File resolveResourceFile(
            EpubResource resource,
            String documentBasePath,
            String resourceRootPath) throws IOException {
        File file = resource instanceof FileEpubResource
                ? ((FileEpubResource) resource).file
                : new File(documentBasePath, resource.href);
        File root = new File(resourceRootPath).getCanonicalFile();
        File resolved = file.getCanonicalFile();
        return resolved.toPath().startsWith(root.toPath()) ? resolved : null;
    }

    /**
     * Every caller shown holds `lock`. Emptying the cache and bumping the generation make reads
     * started under the old document drop their results.
     */
    public final void applyDocument(CustomTabsIntentBuilder document) {
        book = (Book2) document.book;
        basePath = (String) document.basePath;
        // Falls back to an empty title when there is no book or it has none.
        title = book != null && book.getTitle() != null ? book.getTitle() : "";
        pages.clear();
        pages.addAll((ArrayList<EpubResource>) document.pages);
        navigationPageIndexes.clear();
        navigationPageIndexes.putAll((HashMap<String, Integer>) document.anchors);
        legacyPaginated = document.legacyPaginated;
        pageCache.evictAll();
        generation++;
        consumedGeneration = -1;
        reportedGeneration = -1;
        contentVersion.postValue(generation);
    }

    /**
     * Looks up and captures the generation under the lock, reads the text outside it, and caches
     * only if the generation is unchanged. Returns null when closed, out of range or stale; a
     * cache hit is returned before the range check.
     */
    public final String readPageContent(int index) throws IOException {
        int requestGeneration;
        EpubResource page;
        synchronized (lock) {
            if (closed) return null;
            requestGeneration = generation;
            String cached = pageCache.get(index);
            if (cached != null) return cached;
            if (index < 0 || index >= pages.size()) return null;
            page = pages.get(index);
        }
        // Reading outside the lock keeps other page queries unblocked. Only the exact
        // double-quoted `_top` target is rewritten.
        String html = readChapterText(page).replace(
                "target=\"_top\"", "target=\"_blank\"");
        synchronized (lock) {
            // Drop the result if the document changed while reading.
            if (closed || requestGeneration != generation) return null;
            pageCache.put(index, html);
        }
        return html;
    }

    /**
     * Checks for interruption after each 4,096-char chunk. The total is capped: at 4,192,000
     * chars, a full chunk would reach 4,196,096, which exceeds 4,194,304 and throws.
     * try-with-resources closes the reader on every path.
     */
    public static String readChapterText(EpubResource resource) throws IOException {
        try (Reader reader = resource.openReader()) {
            StringBuilder text = new StringBuilder(8192);
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("EPUB page cancelled");
                }
                if (text.length() + count > MAX_CHAPTER_TEXT_CHARS) {
                    throw new IOException("EPUB chapter exceeds text limit");
                }
                text.append(buffer, 0, count);
            }
            return text.toString();
        }
    }


    /**
     * Passed through loadPageAsync into the load task.
     */
    public interface PageContentTransformer {
        String transform(String html);
    }

    public interface PageLoadCallback {
        void onLoaded(String content);
    }

    /**
     * A page index plus the link's fragment, which is null when the href had none.
     */
    public static final class NavigationTarget {
        public final int pageIndex;
        public final String fragment;

        public NavigationTarget(int pageIndex, String fragment) {
            this.pageIndex = pageIndex;
            this.fragment = fragment;
        }
    }
}
