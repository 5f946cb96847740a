/*
 * Keeps the user's starred files as a map from full path to StarItem, read lazily from the Paper
 * store under one key and cached in static fields that every instance shares. Each public method
 * takes the static lock and then gets the map through loadFavoritesLocked, so all reads and edits
 * see one cache. Edits change that map and pass it to saveLocked, which copies it into
 * pendingSnapshot and queues a MaintenanceTask on a single-thread executor. A failed read sets
 * loadFailed, which blocks saving until a later read succeeds.
 */
package net.telrario.officereader.services;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.model.StarItem;

import unnamed.CollectionUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ErrorLogger;
import unnamed.MaintenanceTask;
import unnamed.StringSearch;
import unnamed.ThreadFactoryImpl;

public final class FavoritesService {
    public static final Companion instance = new Companion(null);
    /**
     * One worker thread, so queued tasks run one after another rather than in parallel.
     */
    public static final ExecutorService saveExecutor =
            Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 5));
    /**
     * Guards favoritesCache, pendingSnapshot, saveScheduled and loadFailed; every public method
     * holds it while calling the Locked helpers.
     */
    public static final Object lock = new Object();
    /**
     * Null until a read succeeds; it stays null after a failed read, so the next call tries to
     * read again.
     */
    public static ConcurrentHashMap favoritesCache;
    public static boolean loadFailed;
    /**
     * Set when a task is queued and never cleared in this class; while it is true, saveLocked only
     * replaces pendingSnapshot.
     */
    public static boolean saveScheduled;
    public static ConcurrentHashMap pendingSnapshot;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        /**
         * Builds a separate StarItem field by field, so setting a field on the copy, as
         * relinkDocument does, leaves the original unchanged.
         */
        public static StarItem copyItem(StarItem item) {
            StarItem copyItem = new StarItem();
            copyItem.fileName = item.fileName;
            copyItem.fileFullPath = item.fileFullPath;
            copyItem.openTimestamp = item.openTimestamp;
            copyItem.setLastModified(item.getLastModified());
            copyItem.setSize(item.getSize());
            copyItem.detail = item.detail;
            return copyItem;
        }

        // Reads the favorites once, retrying a failed read; a second failure marks the store as unusable.
        public static final ConcurrentHashMap loadFavoritesLocked(Companion companion) {
            if (FavoritesService.favoritesCache == null) {
                // Cleared before each attempt, so a read that succeeds after an earlier failure
                // lifts the block on saving.
                FavoritesService.loadFailed = false;
                try {
                    FavoritesService.favoritesCache = Paper.book().read("FAVORITES_KEY",
                            new ConcurrentHashMap());
                } catch (RuntimeException e) {
                    ErrorLogger.logError(e);

                    // One retry with the same call; a second exception ends the attempt for this
                    // call only.
                    try {
                        FavoritesService.favoritesCache = Paper.book().read("FAVORITES_KEY",
                                new ConcurrentHashMap());
                    } catch (Exception e2) {
                        ErrorLogger.logError(e2);

                        FavoritesService.loadFailed = true;
                    }
                }
            }

            ConcurrentHashMap loadedFavorites = FavoritesService.favoritesCache;

            // Null here either after a failed read or when the store returned null. In the failed
            // case the empty map is returned but not cached, so edits made to it are dropped and
            // the next call reads again.
            if (loadedFavorites == null) {
                loadedFavorites = new ConcurrentHashMap();

                if (!FavoritesService.loadFailed) {
                    FavoritesService.favoritesCache = loadedFavorites;
                }
            }

            return loadedFavorites;
        }

        // Stores a copy of the items as the pending snapshot and queues one background write if none is queued.
        public static final boolean saveLocked(Companion companion, final ConcurrentHashMap snapshot) {
            // Nothing is queued while the read has failed, because the map passed in is then an
            // empty placeholder rather than the stored favorites.
            if (FavoritesService.loadFailed) {
                return false;
            }

            try {
                // Copies the map and every item, so the queued snapshot does not change when
                // callers keep editing the live cache.
                final ConcurrentHashMap copiedItems = new ConcurrentHashMap();

                for (Map.Entry<String, StarItem> entry : (Set<Map.Entry<String, StarItem>>) snapshot.entrySet()) {
                    copiedItems.put(entry.getKey(), copyItem(entry.getValue()));
                }

                final ConcurrentHashMap previousPendingSnapshot = FavoritesService.pendingSnapshot;
                FavoritesService.pendingSnapshot = copiedItems;

                // If a task is already queued, only the snapshot is replaced: for example, three
                // quick addItem calls set pendingSnapshot three times but queue one task.
                if (!FavoritesService.saveScheduled) {
                    FavoritesService.saveScheduled = true;

                    try {
                        FavoritesService.saveExecutor.execute(new MaintenanceTask((byte) 5, companion));
                    } catch (RuntimeException queueError) {
                        // A rejected task restores the previous snapshot and flag, and the rethrow
                        // lands in the outer catch, which logs it and returns false.
                        FavoritesService.pendingSnapshot = previousPendingSnapshot;
                        FavoritesService.saveScheduled = false;
                        throw queueError;
                    }
                }
                return true;
            } catch (Exception e) {
                ErrorLogger.logException(e);

                return false;
            }
        }
    }

    public final void addItem(String fileFullPath) {
        // Null or empty paths are ignored. An existing entry for the path is replaced with a new
        // item stamped with the current time, and the save result is not checked.
        if (fileFullPath == null || fileFullPath.length() == 0) {
            return;
        }
        synchronized (FavoritesService.lock) {
            Companion companion = FavoritesService.instance;
            ConcurrentHashMap items = Companion.loadFavoritesLocked(companion);
            items.put(fileFullPath, StarItem.Companion.newInstance(fileFullPath, System.currentTimeMillis()));
            Companion.saveLocked(companion, items);
        }
    }

    public final boolean delete(String fileFullPath) {
        if (fileFullPath == null) {
            return false;
        }
        synchronized (FavoritesService.lock) {
            Companion companion = FavoritesService.instance;
            ConcurrentHashMap items = Companion.loadFavoritesLocked(companion);
            StarItem removed = (StarItem) items.remove(fileFullPath);

            // Saves only when an entry was removed; an unknown path returns false without queuing
            // anything.
            if (removed != null) {
                Companion.saveLocked(companion, items);
                return true;
            }
            return false;
        }
    }

    public final int getCount() {
        synchronized (FavoritesService.lock) {
            return Companion.loadFavoritesLocked(FavoritesService.instance).size();
        }
    }

    public final ArrayList<StarItem> getFavorites() {
        synchronized (FavoritesService.lock) {
            // The list is a new snapshot in the map's iteration order, but it holds the cached
            // StarItem objects themselves, not copies.
            return new ArrayList<>(Companion.loadFavoritesLocked(FavoritesService.instance).values());
        }
    }

    public final List<String> getIndexedPaths() {
        synchronized (FavoritesService.lock) {
            Set<String> paths = (Set) Companion.loadFavoritesLocked(FavoritesService.instance).keySet();
            return CollectionUtils.toList((Iterable) paths);
        }
    }

    public final StarItem getItem(String fileFullPath) {
        if (fileFullPath == null || fileFullPath.length() == 0) {
            return null;
        }
        synchronized (FavoritesService.lock) {
            return (StarItem) Companion.loadFavoritesLocked(FavoritesService.instance).get(fileFullPath);
        }
    }

    public final boolean isFavoriteFile(String fileFullPath) {
        if (fileFullPath == null || fileFullPath.length() == 0) {
            return false;
        }
        synchronized (FavoritesService.lock) {
            return Companion.loadFavoritesLocked(FavoritesService.instance).containsKey(fileFullPath);
        }
    }

    public final boolean relinkDocument(String oldPath, String newPath) {
        // Both paths must be non-null and non-blank; equal paths succeed without loading the
        // store.
        if (oldPath == null || StringSearch.isBlank(oldPath) || newPath == null || StringSearch.isBlank(newPath)) {
            return false;
        }

        if (oldPath.equals(newPath)) {
            return true;
        }

        synchronized (FavoritesService.lock) {
            try {
                Companion companion = FavoritesService.instance;
                ConcurrentHashMap oldItems = Companion.loadFavoritesLocked(companion);

                // Checked after loading because loadFavoritesLocked returns an empty map instead
                // of failing.
                if (FavoritesService.loadFailed) {
                    return false;
                }

                StarItem existingItem = (StarItem) oldItems.get(oldPath);

                // An old path that is not a favorite counts as success, with nothing to change.
                if (existingItem == null) {
                    return true;
                }

                // Edits go to a copy, so the cache stays as it was if saving fails.
                final ConcurrentHashMap updatedItems = new ConcurrentHashMap(oldItems);

                // If newPath is already a favorite, its entry is kept and the old one is only
                // dropped. Otherwise "/a/x.docx" to "/b/y.docx", for example, gives an entry keyed
                // "/b/y.docx" with fileName "y.docx" and the old openTimestamp.
                if (!updatedItems.containsKey(newPath)) {
                    StarItem relinkedItem = Companion.copyItem(existingItem);
                    relinkedItem.fileFullPath = newPath;
                    relinkedItem.fileName = new File(newPath).getName();

                    final File file = new File(newPath);

                    // Size and modified time are refreshed only when newPath is an existing
                    // regular file; otherwise the copied values stay. detail is set from
                    // getDetail() after both are updated.
                    if (file.isFile()) {
                        relinkedItem.setSize(file.length());
                        relinkedItem.setLastModified(file.lastModified());
                        relinkedItem.detail = relinkedItem.getDetail();
                    }

                    updatedItems.put(newPath, relinkedItem);
                }

                updatedItems.remove(oldPath);

                if (!Companion.saveLocked(companion, updatedItems)) {
                    return false;
                }

                // The copy becomes the cache only after saveLocked accepts it.
                FavoritesService.favoritesCache = updatedItems;
                return true;
            } catch (Exception e) {
                ErrorLogger.logException(e);
                return false;
            }
        }
    }
}
