/*
 * Keeps per-document reader state for documents identified by a path string, keyed by the decimal
 * String.hashCode() of that path. Simple settings live in named Paper books under the app cache
 * directory. Page positions, page counts, read-page sets and the page-number flag go through a
 * PositionCache shared by every instance with the same cache directory. Writers take the static
 * syncLock and skip keys this instance has marked deleted; where syncLock and store.lock are both
 * taken here, syncLock comes first. Open-document paths also use a second, prefixed key for page
 * coverage and total pages.
 */
package net.telrario.officereader.services;

import android.content.Context;
import android.content.res.Resources;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ChangeTracker;
import unnamed.CodeUtils;
import unnamed.ConstructorMarker;
import unnamed.Equality;
import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.LayoutOptions;
import unnamed.PositionCache;
import unnamed.StringSearch;

public final class RememberService {

    public static final Companion Companion = new Companion(null);
    /**
     * Maps an absolute cache directory path to its PositionCache; static, so every RememberService
     * over the same directory shares one store.
     */
    public static final ConcurrentHashMap cacheStores = new ConcurrentHashMap<>();
    /**
     * Static, so writers on different instances are serialized against each other, while
     * deletedKeys stays per instance.
     */
    public static final Object syncLock = new Object();
    /**
     * Every per-document Paper book; copyDocumentState walks this list and expects FIT_POLICY to
     * hold Integer values and the rest Boolean.
     */
    public static final String[] settingBooks = {
            "LOCK_ORIENTATION",
            "VIEW_ORIENTATION",
            "VOLUME_CONTROL",
            "SHOW_SCROLLBAR",
            "SHOW_PAGE_BREAK",
            "SHOW_NOTE",
            "DARK_MODE",
            "FIT_POLICY",
    };
    public final Context context;
    public final String cacheDir;
    public final PositionCache store;
    /**
     * Hash keys this instance has marked through markDocumentDeleted, guarded by syncLock; writers
     * and copyDocumentState return early for these.
     */
    public final HashSet<String> deletedKeys;

    public RememberService(Context context) {
        this.context = context;
        String cacheDir = context.getCacheDir().getAbsolutePath();
        this.cacheDir = cacheDir;
        this.deletedKeys = new HashSet<>();
        // computeIfAbsent keeps one store per directory even when instances are constructed
        // concurrently. Each store reads and writes through the Paper books of that directory.
        Object store = cacheStores.computeIfAbsent(cacheDir,
                dir -> new PositionCache(new ProgressPageReader((String) dir), ErrorLogger::log));
        this.store = (PositionCache) store;
    }

    // Page coverage of these documents is kept under a separate, prefixed key.
    public static String toCacheKey(String path) {
        // Example: "abc".hashCode() is 96354, giving "96354" for a plain path, or a key built from
        // the prefix and "96354" for an open document. Distinct paths with equal hash codes share
        // every stored entry.
        String docKey = String.valueOf(path.hashCode());
        if (FileExtensions.isOpenDocument(path)) {
            return CodeUtils.concatTwo("page-coverage-v1_", docKey);
        }
        return docKey;
    }

    /**
     * Records a viewed page in the read-page set under toCacheKey(key). The set ignores
     * duplicates, so only a newly added page schedules an update; the entry is fetched and changed
     * under store.lock inside syncLock.
     */
    public final void addReadedPageNumbers(String key, int pageNumber) {
        if (key == null) return;
        synchronized (syncLock) {
            String docKey = String.valueOf(key.hashCode());
            if (deletedKeys.contains(docKey)) return;

            PositionCache store = this.store;
            String cacheKey = toCacheKey(key);
            if (cacheKey == null) {
                return;
            }
            synchronized (store.lock) {
                ChangeTracker entry = store.getOrCreateEntry(cacheKey);
                boolean changed = entry.entries.add(pageNumber);
                if (changed) {
                    store.scheduleUpdate(entry);
                }
            }
        }
    }

    /**
     * Shared write path for the setting books: stores value under the path's hash in bookName and
     * retries once after a logged failure; a second failure is only logged. Null keys and keys
     * this instance marked deleted are ignored.
     */
    public final void writeSetting(String key, String bookName, Object value) {
        if (key == null) return;
        synchronized (syncLock) {
            String docKey = String.valueOf(key.hashCode());
            if (deletedKeys.contains(docKey)) return;

            try {
                Book book = Paper.bookOn(cacheDir, bookName);
                book.write(docKey, value);
            } catch (Exception e) {
                ErrorLogger.log(e);
                try {
                    Book book = Paper.bookOn(cacheDir, bookName);
                    book.write(docKey, value);
                } catch (Exception e2) {
                    ErrorLogger.log(e2);
                }
            }
        }
    }

    /**
     * Resets a document's stored state without marking it deleted, so later writes still go
     * through. It calls beginLoad on the plain key and, for open documents, on the prefixed key,
     * then deletes entries in five setting books and clears the text encoding preference. Any
     * exception ends the remaining steps and is only logged.
     */
    public final void clear(String key) {
        synchronized (syncLock) {
            try {
                if (key != null) {
                    String docKey = String.valueOf(key.hashCode());
                    store.beginLoad(docKey);

                    if (FileExtensions.isOpenDocument(key)) {
                        String cacheKey = toCacheKey(key);
                        PositionCache store = this.store;
                        store.beginLoad(cacheKey);
                    }

                    Paper.bookOn(cacheDir, "VIEW_ORIENTATION").delete(docKey);
                    Paper.bookOn(cacheDir, "SHOW_SCROLLBAR").delete(docKey);
                    Paper.bookOn(cacheDir, "SHOW_PAGE_BREAK").delete(docKey);
                    Paper.bookOn(cacheDir, "SHOW_NOTE").delete(docKey);
                    Paper.bookOn(cacheDir, "DARK_MODE").delete(docKey);
                    new TextEncodingPreferences(this.context).set(key, null);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Removes the per-document dark mode entry so getDarkModeOverride returns null afterwards.
     * Makes up to two delete attempts and stops at the first success; failures are swallowed
     * without logging, and blank or deleted keys are ignored.
     */
    public final void clearDarkModeOverride(String key) {
        if (key != null && !StringSearch.isBlank(key)) {
            synchronized (syncLock) {
                String docKey = String.valueOf(key.hashCode());
                if (deletedKeys.contains(docKey)) return;

                int i = 0;
                while (true) {
                    if (i >= 2) break;
                    try {
                        Book book = Paper.bookOn(cacheDir, "DARK_MODE");
                        book.delete(docKey);
                        return;
                    } catch (Exception e) {
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Copies key's stored settings into sourceKey wherever sourceKey has none, after calling
     * mergeFrom on the plain keys and, when both are open documents, on the prefixed keys. Returns
     * true at once when both hash to the same key, and false on blank input, a deleted key, a
     * failed merge or any exception.
     */
    public final boolean copyDocumentState(String key, String sourceKey) {
        if (key != null && !StringSearch.isBlank(key)
                && sourceKey != null && !StringSearch.isBlank(sourceKey)) {

            String docKey = String.valueOf(key.hashCode());
            String sourceDocKey = String.valueOf(sourceKey.hashCode());
            synchronized (syncLock) {
                if (deletedKeys.contains(docKey) || deletedKeys.contains(sourceDocKey)) return false;

                if (key.equals(sourceKey) || Equality.areEqual(docKey, sourceDocKey)) {
                    return true;
                }

                try {
                    // The first pass only gathers and type-checks values, so an invalid setting
                    // throws before any merge or write happens.
                    LinkedHashMap missingSettings = new LinkedHashMap();
                    for (String bookName : settingBooks) {
                        Book book = Paper.bookOn(cacheDir, bookName);
                        // A setting sourceKey already has is never overwritten.
                        if (book.contains(sourceDocKey)) continue;

                        Object value = book.read(docKey);
                        if (value == null) continue;

                        // FIT_POLICY must be an Integer and every other book a Boolean; anything
                        // else throws, is logged below and yields false.
                        if (Equality.areEqual(bookName, "FIT_POLICY")) {
                            if (!(value instanceof Integer)) {
                                throw new IllegalStateException("Invalid document setting: " + bookName);
                            }
                        } else if (!(value instanceof Boolean)) {
                            throw new IllegalStateException("Invalid document setting: " + bookName);
                        }

                        missingSettings.put(bookName, value);
                    }

                    // A failed merge returns before any gathered setting is written.
                    boolean base = this.store.mergeFrom(docKey, sourceDocKey);
                    if (!base) {
                        return false;
                    }

                    if (FileExtensions.isOpenDocument(key)
                            && FileExtensions.isOpenDocument(sourceKey)) {
                        boolean merged = this.store.mergeFrom(
                                toCacheKey(key),
                                toCacheKey(sourceKey));
                        if (!merged) {
                            return false;
                        }
                    }

                    for (Map.Entry entry : (Set<Map.Entry>) missingSettings.entrySet()) {
                        String bookName = (String) entry.getKey();
                        Object value = entry.getValue();
                        Book book = Paper.bookOn(cacheDir, bookName);
                        // contains is checked again at write time, after the merges have run.
                        if (!book.contains(sourceDocKey)) {
                            book.write(sourceDocKey, value);
                        }
                    }

                    return true;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Takes only store.lock, not syncLock, and calls scheduleTask with 0L for each entry whose
     * hasCriteria() is true.
     */
    public final void flushPendingWrites() {
        PositionCache store = this.store;
        synchronized (store.lock) {
            for (ChangeTracker entry : (Collection<ChangeTracker>) store.entries.values()) {
                if (entry.hasCriteria()) {
                    store.scheduleTask(entry, 0L);
                }
            }
        }
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Returns the stored per-document dark mode, or null when the key is blank, nothing is stored,
     * the stored value is not a Boolean, or both read attempts throw.
     */
    public final Boolean getDarkModeOverride(String key) {
        if (key != null && !StringSearch.isBlank(key)) {
            String docKey = String.valueOf(key.hashCode());
            synchronized (syncLock) {
                for (int attempt = 0; attempt < 2; attempt++) {
                    try {
                        Book book = Paper.bookOn(cacheDir, "DARK_MODE");
                        Object value = book.read(docKey);
                        if (value != null && !(value instanceof Boolean)) {
                            return null;
                        }
                        return (Boolean) value;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads FIT_POLICY with default 1. On an exception it logs and retries once, and if both
     * attempts fail or the read gives null it returns 1. The Paper-backed getters below follow the
     * same read, retry and default pattern.
     */
    public final int getFitPolicy(String key) {
        if (key == null) {
            return 1;
        }

        String docKey = String.valueOf(key.hashCode());
        Number fitPolicy = null;
        try {
            fitPolicy = Paper.bookOn(cacheDir, "FIT_POLICY")
                    .read(docKey, 1);
        } catch (Exception e) {
            ErrorLogger.log(e);
            try {
                fitPolicy = Paper.bookOn(cacheDir, "FIT_POLICY")
                        .read(docKey, 1);
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
        if (fitPolicy != null) {
            return fitPolicy.intValue();
        }
        return 1;
    }

    /**
     * Only HWP paths have a horizontal page, read from toCacheKey(key); any other path, and a null
     * or blank key, gives 0.
     */
    public final int getHwpHorizontalPage(String key) {
        if (key != null && !StringSearch.isBlank(key) && FileExtensions.isHwp(key)) {
            return this.store.getPage(toCacheKey(key));
        }
        return 0;
    }

    /**
     * Reads the page stored under the plain hash key by setReadingDocPageNumber and
     * setReadingBookmarkPosition; a null key passes null to getPage.
     */
    public final int getReadingDocPageNumber(String key) {
        String cacheKey = key != null ? String.valueOf(key.hashCode()) : null;
        return this.store.getPage(cacheKey);
    }

    /**
     * Percentage read is the number of read pages times 100 over the total page count,
     * integer-divided and capped at 100. Example: 10 pages read of 40 gives 1000 / 40 = 25, so "25
     * %". A null key and an unknown or non-positive total give "0 %".
     */
    public final String getReadingPercentString(String key) {
        if (key == null) {
            return "0 %";
        }

        PositionCache store = this.store;
        String cacheKey = toCacheKey(key);
        // For these formats only page numbers inside 1..total count toward the percentage.
        boolean isOdfDocument = FileExtensions.isOpenDocument(key)
                || FileExtensions.hasExtensionIn(key, FileExtensions.xdwFormats);
        if (cacheKey == null) {
            return "0 %";
        }
        ChangeTracker tracker;
        synchronized (store.lock) {
            tracker = store.getOrCreateEntry(cacheKey);
        }
        // loadState runs without store.lock held; afterwards the entry is read from the map again,
        // falling back to the tracker created above if the key is absent.
        store.loadState(tracker);
        synchronized (store.lock) {
            ChangeTracker resolved =
                    (ChangeTracker) store.entries.get(cacheKey);
            if (resolved == null) {
                resolved = tracker;
            }
            Integer requiredLimit = resolved.requiredLimit;
            if (requiredLimit == null || requiredLimit.intValue() <= 0) {
                return "0 %";
            }

            long readCount = resolved.entries.size();
            // Example: a set {0, 3, 50} with total 40 counts only page 3, giving 100 / 40 = 2, so
            // "2 %".
            if (isOdfDocument) {
                readCount = 0L;
                for (Integer pageNumber : (HashSet<Integer>) resolved.entries) {
                    if (pageNumber.intValue() >= 1
                            && pageNumber.intValue() <= resolved.requiredLimit.intValue()) {
                        readCount++;
                    }
                }
            }
            return Math.min(100L, readCount * 100L / resolved.requiredLimit.intValue()) + " %";
        }
    }

    /**
     * For open documents the position comes from the plain key (-1 when absent) and the total from
     * the prefixed key (0 when absent), and null is returned only if both are missing. Other
     * documents take both values from the plain key's entry. Null or blank keys give null.
     */
    public final ReadingState getReadingState(String key) {
        if (key != null && !StringSearch.isBlank(key)) {
            String docKey = String.valueOf(key.hashCode());
            PositionCache store = this.store;
            LayoutOptions pagePos = store.getPosition(docKey);
            if (FileExtensions.isOpenDocument(key)) {
                LayoutOptions statePos = store.getPosition(toCacheKey(key));
                if (pagePos == null && statePos == null) {
                    return null;
                }
                return new ReadingState(pagePos != null ? pagePos.position : -1,
                        statePos != null ? statePos.total : 0);
            }
            if (pagePos != null) {
                return new ReadingState(pagePos.position, pagePos.total);
            }
        }
        return null;
    }

    /**
     * Returns the in-memory total if set. Otherwise it loads the entry's stored state outside
     * store.lock and checks again, giving 0 if the total is still unknown.
     */
    public final int getTotalDocPageCount(String key) {
        PositionCache store = this.store;
        String cacheKey = key != null ? toCacheKey(key) : null;
        if (cacheKey == null) {
            return 0;
        }
        ChangeTracker tracker;
        synchronized (store.lock) {
            tracker = store.getOrCreateEntry(cacheKey);
            Integer requiredLimit = tracker.requiredLimit;
            if (requiredLimit != null) {
                return requiredLimit;
            }
        }
        store.loadState(tracker);
        synchronized (store.lock) {
            ChangeTracker it = (ChangeTracker) store.entries.get(cacheKey);
            if (it == null) {
                it = tracker;
            }
            Integer requiredLimit2 = it.requiredLimit;
            if (requiredLimit2 != null) {
                return requiredLimit2;
            }
            return 0;
        }
    }

    /**
     * Theme 0 is light and 1 is dark; any other theme follows the night bits of uiMode
     * (UI_MODE_NIGHT_MASK, 48). The system configuration is checked first, where 32 (night yes)
     * means dark and 16 (night no) light; only when it is neither is this context's configuration
     * used.
     */
    public final boolean isAppDarkMode() {
        boolean isDark;
        boolean followsSystemDark;
        OptionService optionService = new OptionService(this.context);
        int theme = optionService.getTheme();
        if (theme != 0) {
            if (theme != 1) {
                int resolved = Resources.getSystem()
                        .getConfiguration().uiMode & 48;
                if (resolved != 32) {
                    if (resolved != 16) {
                        int service =
                                this.context.getResources()
                                        .getConfiguration().uiMode & 48;
                        if (service != 32) {
                            followsSystemDark = false;
                        } else {
                            followsSystemDark = true;
                        }
                    } else {
                        followsSystemDark = false;
                    }
                } else {
                    followsSystemDark = true;
                }
                isDark = followsSystemDark;
            } else {
                isDark = true;
            }
        } else {
            isDark = false;
        }

        return isDark;
    }

    /**
     * Per-document dark mode, with no stored override treated as false; the app theme from
     * isAppDarkMode plays no part.
     */
    public final boolean isDarkMode(String key) {
        Boolean override = getDarkModeOverride(key);
        if (override == null) return false;
        return override;
    }

    /**
     * Defaults to false for null keys, missing values and two failed reads, unlike most readers
     * here, whose default is true.
     */
    public final boolean isLockOrientation(String key) {
        if (key == null) {
            return false;
        }

        String docKey = String.valueOf(key.hashCode());
        Boolean lockOrientation = null;
        try {
            lockOrientation = Paper.bookOn(cacheDir, "LOCK_ORIENTATION")
                    .read(docKey, false);
        } catch (Exception e) {
            ErrorLogger.log(e);
            try {
                lockOrientation = Paper.bookOn(cacheDir, "LOCK_ORIENTATION")
                        .read(docKey, false);
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
        if (lockOrientation != null) {
            return lockOrientation.booleanValue();
        }
        return false;
    }

    /**
     * Default true for null keys, missing values and two failed reads.
     */
    public final boolean isShowNote(String key) {
        if (key == null) {
            return true;
        }

        String docKey = String.valueOf(key.hashCode());
        Boolean showNote = null;
        try {
            showNote = Paper.bookOn(cacheDir, "SHOW_NOTE")
                    .read(docKey, true);
        } catch (Exception e) {
            ErrorLogger.log(e);
            try {
                showNote = Paper.bookOn(cacheDir, "SHOW_NOTE")
                        .read(docKey, true);
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
        if (showNote != null) {
            return showNote.booleanValue();
        }
        return true;
    }

    public final boolean isShowPageBreak(String key) {
        if (key == null) {
            return true;
        }

        String docKey = String.valueOf(key.hashCode());
        Boolean showPageBreak = null;
        try {
            showPageBreak = Paper.bookOn(cacheDir, "SHOW_PAGE_BREAK")
                    .read(docKey, true);
        } catch (Exception e) {
            ErrorLogger.log(e);
            try {
                showPageBreak = Paper.bookOn(cacheDir, "SHOW_PAGE_BREAK")
                        .read(docKey, true);
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
        if (showPageBreak != null) {
            return showPageBreak.booleanValue();
        }
        return true;
    }

    /**
     * Kept in the position cache under the plain hash key rather than in a Paper book. Uses the
     * same load-then-recheck order as getTotalDocPageCount and defaults to true.
     */
    public final boolean isShowPageNumber(String key) {
        PositionCache store = this.store;
        String cacheKey = key != null ? String.valueOf(key.hashCode()) : null;
        if (cacheKey == null) {
            return true;
        }
        ChangeTracker tracker;
        synchronized (store.lock) {
            tracker = store.getOrCreateEntry(cacheKey);
            Boolean value = tracker.requiredFlag;
            if (value != null) {
                return value;
            }
        }
        store.loadState(tracker);
        synchronized (store.lock) {
            ChangeTracker it = (ChangeTracker) store.entries.get(cacheKey);
            if (it == null) {
                it = tracker;
            }
            Boolean value2 = it.requiredFlag;
            if (value2 != null) {
                return value2;
            }
            return true;
        }
    }

    public final boolean isShowScrollbar(String key) {
        if (key == null) {
            return true;
        }

        String docKey = String.valueOf(key.hashCode());
        Boolean showScrollbar = null;
        try {
            showScrollbar = Paper.bookOn(cacheDir, "SHOW_SCROLLBAR")
                    .read(docKey, true);
        } catch (Exception e) {
            ErrorLogger.log(e);
            try {
                showScrollbar = Paper.bookOn(cacheDir, "SHOW_SCROLLBAR")
                        .read(docKey, true);
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
        if (showScrollbar != null) {
            return showScrollbar.booleanValue();
        }
        return true;
    }

    /**
     * A null key gives true; otherwise the default is false for presentation formats and true for
     * every other format.
     */
    public final boolean isVerticalOrientation(String key) {
        if (key == null) {
            return true;
        }

        boolean doPresentation = FileExtensions.hasExtensionIn(key, FileExtensions.presentationFormats);
        String docKey = String.valueOf(key.hashCode());
        Boolean verticalOrientation = null;
        try {
            verticalOrientation = Paper.bookOn(cacheDir, "VIEW_ORIENTATION")
                    .read(docKey, !doPresentation);
        } catch (Exception e) {
            ErrorLogger.log(e);
            try {
                verticalOrientation = Paper.bookOn(cacheDir, "VIEW_ORIENTATION")
                        .read(docKey, !doPresentation);
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
        if (verticalOrientation != null) {
            return verticalOrientation.booleanValue();
        }
        return !doPresentation;
    }

    public final boolean isVolumeControlEnabled(String key) {
        if (key == null) {
            return true;
        }

        String docKey = String.valueOf(key.hashCode());
        Boolean volumeControlEnabled = null;
        try {
            volumeControlEnabled = Paper.bookOn(cacheDir, "VOLUME_CONTROL")
                    .read(docKey, true);
        } catch (Exception e) {
            ErrorLogger.log(e);
            try {
                volumeControlEnabled = Paper.bookOn(cacheDir, "VOLUME_CONTROL")
                        .read(docKey, true);
            } catch (Exception e2) {
                ErrorLogger.log(e2);
            }
        }
        if (volumeControlEnabled != null) {
            return volumeControlEnabled.booleanValue();
        }
        return true;
    }

    /**
     * Adds the hash key to deletedKeys and, only the first time, calls beginLoad on it and, for
     * open documents, on the prefixed key. After this, the instance ignores writes and copies for
     * the key, while the Paper settings are left in place.
     */
    public final void markDocumentDeleted(String key) {
        if (key != null && !StringSearch.isBlank(key)) {
            synchronized (syncLock) {
                String docKey = String.valueOf(key.hashCode());
                boolean firstDelete = deletedKeys.add(docKey);
                if (!firstDelete) return;

                PositionCache store = this.store;
                store.beginLoad(docKey);

                if (FileExtensions.isOpenDocument(key)) {
                    String cacheKey = toCacheKey(key);
                    PositionCache store2 = this.store;
                    store2.beginLoad(cacheKey);
                }
            }
        }
    }

    /**
     * Blank keys are dropped here; the other Paper setters pass straight to writeSetting, which
     * rejects only null.
     */
    public final void setDarkMode(String key, boolean darkMode) {
        if (key != null && !StringSearch.isBlank(key)) {
            writeSetting(key, "DARK_MODE", darkMode);
        }
    }

    public final void setFitPolicy(String key, int policy) {
        writeSetting(key, "FIT_POLICY", policy);
    }

    /**
     * Ignores null, blank and non-HWP paths and pages below 1; the page is stored under
     * toCacheKey(key), which getHwpHorizontalPage reads.
     */
    public final void setHwpHorizontalPage(String key, int page) {
        if (key == null || StringSearch.isBlank(key) || !FileExtensions.isHwp(key) || page < 1)
            return;

        synchronized (syncLock) {
            String docKey = String.valueOf(key.hashCode());
            if (deletedKeys.contains(docKey)) return;

            PositionCache store = this.store;
            String cacheKey = toCacheKey(key);
            store.setPage(page, cacheKey, false);
        }
    }

    public final void setLockOrientation(String key, boolean lock) {
        writeSetting(key, "LOCK_ORIENTATION", lock);
    }

    /**
     * Writes the same plain-key page slot as setReadingDocPageNumber, but rejects blank keys and
     * negative pages and passes false rather than true to setPage.
     */
    public final void setReadingBookmarkPosition(String key, int pageNumber) {
        if (key == null || StringSearch.isBlank(key) || pageNumber < 0) return;

        synchronized (syncLock) {
            String docKey = String.valueOf(key.hashCode());
            if (deletedKeys.contains(docKey)) return;

            PositionCache store = this.store;
            store.setPage(pageNumber, docKey, false);
        }
    }

    public final void setReadingDocPageNumber(String key, int pageNumber) {
        if (key == null) return;

        synchronized (syncLock) {
            String docKey = String.valueOf(key.hashCode());
            if (deletedKeys.contains(docKey)) return;

            PositionCache store = this.store;
            store.setPage(pageNumber, docKey, true);
        }
    }

    public final void setShowNote(String key, boolean show) {
        writeSetting(key, "SHOW_NOTE", show);
    }

    public final void setShowPageBreak(String key, boolean show) {
        writeSetting(key, "SHOW_PAGE_BREAK", show);
    }

    /**
     * Skips the write when checkFlag is already set with the same value; otherwise it records the
     * value, sets checkFlag and schedules an update, all under store.lock inside syncLock.
     */
    public final void setShowPageNumber(String key, boolean show) {
        if (key == null) return;

        synchronized (syncLock) {
            String docKey = String.valueOf(key.hashCode());
            if (deletedKeys.contains(docKey)) return;

            PositionCache store = this.store;
            if (docKey == null) {
                return;
            }
            synchronized (store.lock) {
                ChangeTracker entry = store.getOrCreateEntry(docKey);
                boolean alreadySet = entry.checkFlag
                        && entry.requiredFlag != null
                        && entry.requiredFlag.booleanValue() == show;
                if (alreadySet) return;

                entry.requiredFlag = show;
                entry.checkFlag = true;
                store.scheduleUpdate(entry);
            }
        }
    }

    public final void setShowScrollbar(String key, boolean show) {
        writeSetting(key, "SHOW_SCROLLBAR", show);
    }

    /**
     * Uses the same change check as setShowPageNumber, but on requiredLimit and checkLimit under
     * toCacheKey(key), so open documents keep their total on the prefixed key that
     * getReadingPercentString reads.
     */
    public final void setTotalDocPageCount(String key, int pageCount) {
        if (key == null) return;

        synchronized (syncLock) {
            String docKey = String.valueOf(key.hashCode());
            if (deletedKeys.contains(docKey)) return;

            PositionCache store = this.store;
            String cacheKey = toCacheKey(key);
            if (cacheKey == null) {
                return;
            }
            synchronized (store.lock) {
                ChangeTracker entry = store.getOrCreateEntry(cacheKey);
                boolean alreadySet = entry.checkLimit
                        && entry.requiredLimit != null
                        && entry.requiredLimit.intValue() == pageCount;
                if (alreadySet) return;

                entry.requiredLimit = pageCount;
                entry.checkLimit = true;
                store.scheduleUpdate(entry);
            }
        }
    }

    public final void setVerticalOrientation(String key, boolean vertical) {
        writeSetting(key, "VIEW_ORIENTATION", vertical);
    }

    public final void setVolumeControlEnabled(String key, boolean enabled) {
        writeSetting(key, "VOLUME_CONTROL", enabled);
    }

    /**
     * Holds no state; the constructor ignores its argument.
     */
    public static final class Companion {
        public Companion(ConstructorMarker marker) {}
    }

    /**
     * Immutable pair returned by getReadingState; position is -1 or total is 0 when that side of
     * an open document's state is missing.
     */
    public static final class ReadingState {
        public final int position;
        public final int total;

        public ReadingState(int position, int total) {
            this.position = position;
            this.total = total;
        }

        public final int getPosition() {
            return this.position;
        }

        public final int getTotal() {
            return this.total;
        }
    }
}
