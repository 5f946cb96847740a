/*
 * Keeps every document's bookmarks in one in-memory map keyed by file path, loaded lazily from the
 * Paper store under "BOOKMARK_KEY", and queues persistence on a single background thread. Each
 * public method takes the shared lock, loads the map if it is still null, applies its change, then
 * builds a deep copy of the whole map into pendingSnapshot and queues a MaintenanceTask unless one
 * is already pending. When loading fails twice, loadFailed makes callers work on a throwaway empty
 * map and skip all saving; the next call retries the load. Companion.copyItemTo supplies the
 * per-item deep copy used for snapshots and transfers.
 */
package net.telrario.officereader.services;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.model.BookmarkItem;
import net.telrario.officereader.model.BookmarkItemItem;

import unnamed.StringSearch;
import unnamed.CollectionUtils;
import unnamed.PageMatcher;
import unnamed.Equality;
import unnamed.ThreadFactoryImpl;
import unnamed.MaintenanceTask;
import unnamed.ConstructorMarker;
import unnamed.EmptyListHolder;
import unnamed.ErrorLogger;

/**
 * All state is static, so every instance from newInstance shares one cache, one lock and one save
 * queue; instances carry no fields of their own.
 */
public final class BookmarkService {
    /**
     * Every read or write of the static fields below happens while holding this monitor, including
     * the lazy load and the scheduling of saves.
     */
    public static final Object lock;
    /**
     * Null means "not loaded yet"; the next locked call then reads from Paper. It can also stay
     * null after a failed load, which is what triggers a retry on the following call.
     */
    public static ConcurrentHashMap<String, BookmarkItem> bookmarkCache;
    /**
     * Set by a failed second read attempt; while true, methods operate on a fresh map that is
     * never stored in bookmarkCache and no snapshot is queued, so changes made in that state are
     * lost.
     */
    public static boolean loadFailed;
    /**
     * Single-threaded, so queued save tasks run one at a time in submission order.
     */
    public static final ExecutorService saveExecutor;
    /**
     * True from the moment a task is submitted; while it is true, further changes only replace
     * pendingSnapshot instead of queuing another task. Within this file it is reset only when
     * submission throws.
     */
    public static boolean saveScheduled;
    /**
     * Latest deep copy of the whole map, replaced on every successful change; copies are used so
     * later edits to live items cannot alter a snapshot already handed off.
     */
    public static ConcurrentHashMap<String, BookmarkItem> pendingSnapshot;

    public static final Companion Companion;

    /**
     * Holds the factory and the copy helper; the instance in the Companion field is also passed to
     * each queued MaintenanceTask.
     */
    public static final class Companion {
        public final BookmarkService newInstance() {
            return new BookmarkService();
        }

        public Companion(ConstructorMarker marker) {
        }

        /**
         * Builds a fresh BookmarkItem for filePath and fills it with new BookmarkItemItem objects
         * that copy id, name, page and timestamp but take filePath as their path. For example,
         * copying an item with entries ("Intro", 3) and ("End", 9) to "/b.pdf" yields two new
         * entries both pointing at "/b.pdf"; the source item and its list are left untouched.
         */
        public static BookmarkItem copyItemTo(String filePath, BookmarkItem item) {
            BookmarkItem n = BookmarkItem.Companion.newInstance(filePath);
            List<BookmarkItemItem> items = item.items;
            // A null list is treated as empty, so the copy always ends up with a non-null list.
            if (items == null) items = new ArrayList<>();
            List<BookmarkItemItem> source = items;
            List<BookmarkItemItem> list = new ArrayList<>();
            for (BookmarkItemItem item2 : source) {
                BookmarkItemItem bookmarkItemItem = new BookmarkItemItem();
                bookmarkItemItem.setId(item2.getId());
                bookmarkItemItem.filePath = filePath;
                bookmarkItemItem.name = item2.name;
                bookmarkItemItem.pageNumber = item2.pageNumber;
                bookmarkItemItem.setTimestamp(item2.getTimestamp());
                list.add(bookmarkItemItem);
            }
            // The result gets its own ArrayList, so adding to the copy never affects the original
            // item.
            n.items = new ArrayList<>(list);
            return n;
        }
    }

    /**
     * Every call creates a new object, but because all state is static they all see the same
     * bookmarks.
     */
    public static final BookmarkService newInstance() {
        return Companion.newInstance();
    }

    /**
     * Only forces the lazy load; it has no other effect and returns nothing, so callers cannot
     * tell whether loading failed.
     */
    public final void loadHistories() {
        synchronized (lock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    // Paper returns the supplied empty map when the key is absent, so a first run
                    // yields an empty cache rather than null.
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        // One immediate retry after a runtime failure; only if this second read
                        // also throws is loadFailed set and bookmarkCache left null.
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            // A null cache here means the load failed; the empty map is installed only when
            // loadFailed is false, so a failed load never replaces persisted data with an empty
            // map.
            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }
        }
    }

    /**
     * Copies or moves all bookmarks from one path to another, merging into any bookmarks the
     * target already has. Returns false for blank paths, a failed load or a failed hand-off to the
     * save queue, and true when the source has nothing to move. It is static, unlike the rest of
     * the API, and is reached through relinkDocument and copyDocumentBookmarks.
     */
    public static boolean transferBookmarks(String sourceFilePath, String targetFilePath, boolean keepSource) {
        if (sourceFilePath == null || StringSearch.isBlank(sourceFilePath) || targetFilePath == null || StringSearch.isBlank(targetFilePath)) {
            return false;
        }
        // Identical paths need no work and count as success.
        if (sourceFilePath.equals(targetFilePath)) return true;
        Object transferLock = BookmarkService.lock;
        synchronized (transferLock) {
            try {
                if (BookmarkService.bookmarkCache == null) {
                    BookmarkService.loadFailed = false;
                    try {
                        BookmarkService.bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (RuntimeException e1) {
                        ErrorLogger.log(e1);
                        try {
                            BookmarkService.bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            BookmarkService.loadFailed = true;
                        }
                    }
                }

                ConcurrentHashMap<String, BookmarkItem> currentMap = BookmarkService.bookmarkCache;
                if (currentMap == null) {
                    currentMap = new ConcurrentHashMap<>();
                    if (!loadFailed) {
                        BookmarkService.bookmarkCache = currentMap;
                    }
                }

                // With a failed load the working map is an empty throwaway, so any transfer would
                // be meaningless and is refused.
                if (loadFailed) {
                    return false;
                }

                BookmarkItem sourceItem = currentMap.get(sourceFilePath);
                // A missing source is not an error: there is simply nothing to move.
                if (sourceItem == null) return true;

                // The starting point is a retargeted copy of the existing target item, or of the
                // source item when the target has none. In the second case every source entry is
                // already present, so the merge loop below adds nothing.
                BookmarkItem targetItem = BookmarkService.Companion.copyItemTo(targetFilePath, currentMap.get(targetFilePath) != null ? currentMap.get(targetFilePath) : sourceItem);
                ArrayList<BookmarkItemItem> items = targetItem.items;
                if (items == null) items = new ArrayList<>();

                List<BookmarkItemItem> sourceItems = sourceItem.items;
                if (sourceItems == null) sourceItems = EmptyListHolder.INSTANCE;
                // An entry is added only when no target entry already has the same name and page.
                // Example: target holds ("Intro", 3), source holds ("Intro", 3) and ("End", 9);
                // only ("End", 9) is appended, with the target path and the source id and
                // timestamp.
                for (BookmarkItemItem sourceBookmark : sourceItems) {
                    boolean exists = false;
                    if (!items.isEmpty()) {
                        for (BookmarkItemItem bookmark : items) {
                            if (Equality.areEqual(bookmark.name, sourceBookmark.name) && bookmark.pageNumber == sourceBookmark.pageNumber) {
                                exists = true;
                                break;
                            }
                        }
                    }

                    if (exists) continue;

                    BookmarkItemItem targetBookmark = new BookmarkItemItem();
                    targetBookmark.setId(sourceBookmark.getId());
                    targetBookmark.filePath = targetFilePath;
                    targetBookmark.name = sourceBookmark.name;
                    targetBookmark.pageNumber = sourceBookmark.pageNumber;
                    targetBookmark.setTimestamp(sourceBookmark.getTimestamp());
                    items.add(targetBookmark);
                }

                targetItem.items = items;
                // Build modified map locally so a failed write leaves bookmarkCache unchanged
                ConcurrentHashMap<String, BookmarkItem> modifiedMap = new ConcurrentHashMap<>(currentMap);
                // A move (keepSource false) drops the source key; a copy keeps both keys.
                if (!keepSource) {
                    modifiedMap.remove(sourceFilePath);
                }
                modifiedMap.put(targetFilePath, targetItem);
                boolean written = false;
                if (!BookmarkService.loadFailed) {
                    try {
                        // Snapshot entries are copied with each item's own file path, not the map
                        // key, so the snapshot is a deep copy independent of modifiedMap.
                        ConcurrentHashMap<String, BookmarkItem> snapshot = new ConcurrentHashMap<>();
                        for (Map.Entry<String, BookmarkItem> entry : modifiedMap.entrySet()) {
                            String k = entry.getKey();
                            BookmarkItem v = entry.getValue();
                            snapshot.put(k, BookmarkService.Companion.copyItemTo(v.getFilePath(), v));
                        }
                        // The previous snapshot is kept so it can be put back if queuing the task
                        // fails.
                        ConcurrentHashMap<String, BookmarkItem> previousPending = BookmarkService.pendingSnapshot;
                        BookmarkService.pendingSnapshot = snapshot;
                        if (!BookmarkService.saveScheduled) {
                            BookmarkService.saveScheduled = true;
                            try {
                                // The transfer counts as written as soon as the task is queued;
                                // whether the data later reaches storage is not checked here.
                                BookmarkService.saveExecutor.execute(new MaintenanceTask((byte) 1, BookmarkService.Companion));
                                written = true;
                            } catch (RuntimeException e2) {
                                // Restores the prior queue state so a rejected submission leaves
                                // pendingSnapshot and saveScheduled as they were; the rethrow is
                                // caught just below, leaving written false.
                                BookmarkService.pendingSnapshot = previousPending;
                                BookmarkService.saveScheduled = false;
                                throw e2;
                            }
                        } else {
                            // A task is already queued, so replacing pendingSnapshot is enough for
                            // this change to count as written.
                            written = true;
                        }
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                }
                // The cache is swapped only after the snapshot hand-off succeeded, so a failure
                // returns false with the old map still in place.
                if (written) {
                    BookmarkService.bookmarkCache = modifiedMap;
                    return true;
                }
                return false;
            } catch (Exception e) {
                ErrorLogger.report(e);
                return false;
            }
        }
    }

    /**
     * Moves bookmarks to the new path and removes the old key.
     */
    public final boolean relinkDocument(String oldFilePath, String newFilePath) {
        return transferBookmarks(oldFilePath, newFilePath, false);
    }

    /**
     * Copies bookmarks to the target path while keeping the source entry.
     */
    public final boolean copyDocumentBookmarks(String sourceFilePath, String targetFilePath) {
        return transferBookmarks(sourceFilePath, targetFilePath, true);
    }

    /**
     * Stores the caller's object itself under filePath, replacing any existing item for that key;
     * later changes to that object show up in the cache. Empty paths and null items are ignored.
     */
    public final void add(String filePath, BookmarkItem bookmarkItem) {
        if (filePath == null || filePath.length() == 0 || bookmarkItem == null) return;

        Object localLock = lock;
        synchronized (localLock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }

            // A null list is replaced with an empty one so that later reads and the loops in other
            // methods can rely on a non-null list.
            ArrayList<BookmarkItemItem> arrayList = bookmarkItem.items;
            if (arrayList == null) {
                bookmarkItem.items = new ArrayList<>();
            }

            // After a failed load this puts into the throwaway map, so the item is neither cached
            // nor saved.
            localBookmarkCache.put(filePath, bookmarkItem);
            if (!loadFailed) {
                try {
                    // Each snapshot entry is copied using the item's own file path rather than the
                    // map key; if the two differ, the snapshot copy carries the item's path.
                    ConcurrentHashMap<String, BookmarkItem> snapshot = new ConcurrentHashMap<>();
                    for (Map.Entry<String, BookmarkItem> entry : localBookmarkCache.entrySet()) {
                        String k = entry.getKey();
                        BookmarkItem v = entry.getValue();
                        snapshot.put(k, BookmarkService.Companion.copyItemTo(v.getFilePath(), v));
                    }

                    ConcurrentHashMap<String, BookmarkItem> previousPending = pendingSnapshot;
                    pendingSnapshot = snapshot;
                    // Only the first change after a submission queues a task; later changes just
                    // overwrite pendingSnapshot.
                    if (!saveScheduled) {
                        saveScheduled = true;
                        try {
                            saveExecutor.execute(new MaintenanceTask((byte) 1, Companion));
                        } catch (RuntimeException e) {
                            pendingSnapshot = previousPending;
                            saveScheduled = false;
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.report(e);
                }
            }
        }
    }

    /**
     * Returns the live cached object, not a copy, or null when the path is null or unknown.
     * Changes made through it schedule no save.
     */
    public final BookmarkItem getBookmarkItem(String filePath) {
        synchronized (lock) {
            BookmarkItem bookmarkItem = null;

            if (filePath != null) {
                if (bookmarkCache == null) {
                    loadFailed = false;
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (RuntimeException e1) {
                        ErrorLogger.log(e1);
                        try {
                            bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            loadFailed = true;
                        }
                    }
                }

                ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
                if (localBookmarkCache == null) {
                    localBookmarkCache = new ConcurrentHashMap<>();
                    if (!loadFailed) {
                        bookmarkCache = localBookmarkCache;
                    }
                }

                bookmarkItem = localBookmarkCache.get(filePath);
            }
            return bookmarkItem;
        }
    }

    /**
     * Replaces the item's entry list with the caller's list object, which may be null, and
     * schedules a save. Unknown paths are ignored without loading a new item.
     */
    public final void update(String filePath, ArrayList<BookmarkItemItem> bookmarkItems) {
        if (filePath == null) return;

        Object localLock = lock;
        synchronized (localLock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }

            BookmarkItem bookmarkItem = localBookmarkCache.get(filePath);
            if (bookmarkItem == null) return;

            // The list is stored by reference, so the caller's later changes to it reach the cache
            // without a new save being scheduled.
            bookmarkItem.items = bookmarkItems;
            if (!loadFailed) {
                try {
                    ConcurrentHashMap<String, BookmarkItem> snapshot = new ConcurrentHashMap<>();
                    for (Map.Entry<String, BookmarkItem> entry : localBookmarkCache.entrySet()) {
                        String k = entry.getKey();
                        BookmarkItem v = entry.getValue();
                        snapshot.put(k, BookmarkService.Companion.copyItemTo(v.getFilePath(), v));
                    }

                    ConcurrentHashMap<String, BookmarkItem> previousPending = pendingSnapshot;
                    pendingSnapshot = snapshot;
                    if (!saveScheduled) {
                        saveScheduled = true;
                        try {
                            saveExecutor.execute(new MaintenanceTask((byte) 1, Companion));
                        } catch (RuntimeException e) {
                            pendingSnapshot = previousPending;
                            saveScheduled = false;
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.report(e);
                }
            }
        }
    }

    /**
     * Appends one new entry, creating the file's item on first use. No duplicate check is made, so
     * calling it twice with the same name and page stores two entries; exist can test for one
     * first.
     */
    public final void add(String filePath, String bookmarkName, int pageNumber) {
        if (filePath == null || filePath.length() == 0) return;

        Object localLock = lock;
        synchronized (localLock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }

            BookmarkItem bookmarkItem = localBookmarkCache.get(filePath);
            if (bookmarkItem == null) {
                // A new item is put into the map only at the put below, after its list and entry
                // are set up.
                bookmarkItem = BookmarkItem.Companion.newInstance(filePath);
            }

            ArrayList<BookmarkItemItem> arrayList = bookmarkItem.items;
            if (arrayList == null) {
                arrayList = new ArrayList<>();
                bookmarkItem.items = arrayList;
            }

            // The entry is built by BookmarkItemItem.Companion.newInstance from the path, name and
            // page.
            arrayList.add(BookmarkItemItem.Companion.newInstance(filePath, bookmarkName, pageNumber));

            localBookmarkCache.put(filePath, bookmarkItem);
            if (!loadFailed) {
                try {
                    ConcurrentHashMap<String, BookmarkItem> snapshot = new ConcurrentHashMap<>();
                    for (Map.Entry<String, BookmarkItem> entry : localBookmarkCache.entrySet()) {
                        String k = entry.getKey();
                        BookmarkItem v = entry.getValue();
                        snapshot.put(k, BookmarkService.Companion.copyItemTo(v.getFilePath(), v));
                    }

                    ConcurrentHashMap<String, BookmarkItem> previousPending = pendingSnapshot;
                    pendingSnapshot = snapshot;
                    if (!saveScheduled) {
                        saveScheduled = true;
                        try {
                            saveExecutor.execute(new MaintenanceTask((byte) 1, Companion));
                        } catch (RuntimeException e) {
                            pendingSnapshot = previousPending;
                            saveScheduled = false;
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.report(e);
                }
            }
        }
    }

    /**
     * Removes the whole item for filePath and saves the remaining map; returns true only if a key
     * was actually removed.
     */
    public final boolean delete(String filePath) {
        if (filePath == null) {
            return false;
        }

        Object localLock = lock;
        synchronized (localLock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }

            // After a failed load the throwaway map is empty, so nothing is removed and the result
            // is false.
            if (localBookmarkCache.remove(filePath) != null) {
                if (!loadFailed) {
                    try {
                        ConcurrentHashMap<String, BookmarkItem> snapshot = new ConcurrentHashMap<>();
                        for (Map.Entry<String, BookmarkItem> entry : localBookmarkCache.entrySet()) {
                            String k = entry.getKey();
                            BookmarkItem v = entry.getValue();
                            snapshot.put(k, BookmarkService.Companion.copyItemTo(v.getFilePath(), v));
                        }

                        ConcurrentHashMap<String, BookmarkItem> previousPending = pendingSnapshot;
                        pendingSnapshot = snapshot;
                        if (!saveScheduled) {
                            saveScheduled = true;
                            try {
                                saveExecutor.execute(new MaintenanceTask((byte) 1, Companion));
                            } catch (RuntimeException e) {
                                pendingSnapshot = previousPending;
                                saveScheduled = false;
                                throw e;
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                }
                return true;
            }
        }
        // Reached both for an unknown path and for a null return from remove.
        return false;
    }

    /**
     * Checks for an entry with both the given name and page, comparing names through
     * Equality.areEqual; returns false for a null path, an unknown path or a null list.
     */
    public final boolean exist(String filePath, String bookmarkName, int pageNumber) {
        boolean resultExist = false;
        if (filePath == null) {
            return false;
        }

        Object localLock = lock;
        synchronized (localLock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }

            // The containsKey check is followed by get under the same lock, so the item cannot
            // disappear in between through this class's methods.
            if (localBookmarkCache.containsKey(filePath)) {
                BookmarkItem bookmarkItem = localBookmarkCache.get(filePath);
                if (bookmarkItem == null) {
                    return false;
                }

                ArrayList<BookmarkItemItem> arrayList = bookmarkItem.items;
                if (arrayList != null) {
                    for (BookmarkItemItem item : arrayList) {
                        if (Equality.areEqual(item.name, bookmarkName) && item.pageNumber == pageNumber) {
                            resultExist = true;
                            break;
                        }
                    }
                }
            }
        }
        return resultExist;
    }

    /**
     * Returns the cached list itself, so a caller's changes alter the cache directly but schedule
     * no save. A null path, an unknown path or a null list all give a new empty list that is not
     * attached to the cache.
     */
    public final ArrayList<BookmarkItemItem> getBookmarkItemItems(String filePath) {
        synchronized (lock) {
            BookmarkItem bookmarkItem;
            ArrayList<BookmarkItemItem> items = null;

            if (filePath != null) {
                if (bookmarkCache == null) {
                    loadFailed = false;
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (RuntimeException e1) {
                        ErrorLogger.log(e1);
                        try {
                            bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            loadFailed = true;
                        }
                    }
                }

                ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
                if (localBookmarkCache == null) {
                    localBookmarkCache = new ConcurrentHashMap<>();
                    if (!loadFailed) {
                        bookmarkCache = localBookmarkCache;
                    }
                }

                bookmarkItem = localBookmarkCache.get(filePath);
                if (bookmarkItem != null) {
                    items = bookmarkItem.items;
                }
            }

            return items != null ? items : new ArrayList<>();
        }
    }

    /**
     * Unlike getBookmarkItemItems, returns independent copies that the caller can change freely
     * without touching the cache.
     */
    public final ArrayList<BookmarkItemItem> getBookmarkItemItemsSnapshot(String filePath) {
        synchronized (lock) {
            List<BookmarkItemItem> rawItems = null;
            if (filePath != null) {
                if (bookmarkCache == null) {
                    loadFailed = false;
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (RuntimeException e1) {
                        ErrorLogger.log(e1);
                        try {
                            bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            loadFailed = true;
                        }
                    }
                }

                ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
                if (localBookmarkCache == null) {
                    localBookmarkCache = new ConcurrentHashMap<>();
                    if (!loadFailed) {
                        bookmarkCache = localBookmarkCache;
                    }
                }

                BookmarkItem bookmarkItem = localBookmarkCache.get(filePath);
                if (bookmarkItem != null) {
                    rawItems = bookmarkItem.items;
                }
            }
            List<BookmarkItemItem> source = rawItems;
            // Falls back to the shared empty list only for iteration; the result is always a new
            // ArrayList.
            if (source == null) source = EmptyListHolder.INSTANCE;
            // Copies carry the requested filePath and keep the original ids.
            List<BookmarkItemItem> renamed = new ArrayList<>();
            for (BookmarkItemItem item : source) {
                BookmarkItemItem copy = new BookmarkItemItem();
                copy.setId(item.getId());
                // With a null filePath the source is empty, so no copy ever gets a null path.
                copy.filePath = filePath;
                copy.name = item.name;
                copy.pageNumber = item.pageNumber;
                copy.setTimestamp(item.getTimestamp());
                renamed.add(copy);
            }
            return new ArrayList<>(renamed);
        }
    }

    /**
     * Removes the first entry matching both name and page and saves. Returns true once the file's
     * item and list are found, whether or not an entry matched, and a save is scheduled in either
     * case.
     */
    public final boolean remove(String filePath, String bookmarkName, int pageNumber) {
        if (filePath == null) {
            return false;
        }

        Object localLock = lock;
        synchronized (localLock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }

            if (localBookmarkCache.containsKey(filePath)) {
                BookmarkItem bookmarkItem = localBookmarkCache.get(filePath);
                if (bookmarkItem == null) {
                    return false;
                }

                ArrayList<BookmarkItemItem> arrayList = bookmarkItem.items;
                if (arrayList == null) {
                    return false;
                }

                Iterator<BookmarkItemItem> iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    BookmarkItemItem item = iterator.next();
                    if (Equality.areEqual(item.name, bookmarkName) && item.pageNumber == pageNumber) {
                        // The iterator's own remove avoids a ConcurrentModificationException; the
                        // break means only the first match goes, so one of two duplicate entries
                        // stays.
                        iterator.remove();
                        break;
                    }
                }

                if (!loadFailed) {
                    try {
                        ConcurrentHashMap<String, BookmarkItem> snapshot = new ConcurrentHashMap<>();
                        for (Map.Entry<String, BookmarkItem> entry : localBookmarkCache.entrySet()) {
                            String k = entry.getKey();
                            BookmarkItem v = entry.getValue();
                            snapshot.put(k, BookmarkService.Companion.copyItemTo(v.getFilePath(), v));
                        }

                        ConcurrentHashMap<String, BookmarkItem> previousPending = pendingSnapshot;
                        pendingSnapshot = snapshot;
                        if (!saveScheduled) {
                            saveScheduled = true;
                            try {
                                saveExecutor.execute(new MaintenanceTask((byte) 1, Companion));
                            } catch (RuntimeException e) {
                                pendingSnapshot = previousPending;
                                saveScheduled = false;
                                throw e;
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every entry that PageMatcher(pageNumber) selects and returns how many went; an empty
     * path or a page below 1 returns 0 without loading.
     */
    public final int removePage(String filePath, int pageNumber) {
        if (filePath == null || filePath.length() == 0 || pageNumber < 1) return 0;

        Object localLock = lock;
        synchronized (localLock) {
            if (bookmarkCache == null) {
                loadFailed = false;
                try {
                    bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                } catch (RuntimeException e1) {
                    ErrorLogger.log(e1);
                    try {
                        bookmarkCache = Paper.book().read("BOOKMARK_KEY", new ConcurrentHashMap<>());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap<String, BookmarkItem> localBookmarkCache = bookmarkCache;
            if (localBookmarkCache == null) {
                localBookmarkCache = new ConcurrentHashMap<>();
                if (!loadFailed) {
                    bookmarkCache = localBookmarkCache;
                }
            }

            BookmarkItem bookmarkItem = localBookmarkCache.get(filePath);
            if (bookmarkItem == null) return 0;

            ArrayList<BookmarkItemItem> items = bookmarkItem.items;
            if (items == null) return 0;

            int originalSize = items.size();
            // The count is the size difference: 5 entries shrinking to 3 returns 2.
            CollectionUtils.removeAll(items, new PageMatcher(pageNumber));
            int removed = originalSize - items.size();
            // When nothing was removed no save is scheduled and 0 is returned.
            if (removed <= 0) return removed;

            if (!loadFailed) {
                try {
                    ConcurrentHashMap<String, BookmarkItem> snapshot = new ConcurrentHashMap<>();
                    for (Map.Entry<String, BookmarkItem> entry : localBookmarkCache.entrySet()) {
                        String k = entry.getKey();
                        BookmarkItem v = entry.getValue();
                        snapshot.put(k, BookmarkService.Companion.copyItemTo(v.getFilePath(), v));
                    }

                    ConcurrentHashMap<String, BookmarkItem> previousPending = pendingSnapshot;
                    pendingSnapshot = snapshot;
                    if (!saveScheduled) {
                        saveScheduled = true;
                        try {
                            saveExecutor.execute(new MaintenanceTask((byte) 1, Companion));
                        } catch (RuntimeException e) {
                            pendingSnapshot = previousPending;
                            saveScheduled = false;
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.report(e);
                }
            }
            return removed;
        }
    }

    static {
        // Runs once at class load, before any method can use the lock or the executor.
        Companion = new Companion(null);
        lock = new Object();

        // The thread factory is built by ThreadFactoryImpl with the argument 2; the single thread
        // serialises all save tasks.
        saveExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 2));
    }
}
