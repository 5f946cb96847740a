/*
 * Caches per-document reading state by name: page position, total page count, a display flag and a
 * set of visited pages. Trackers are created on demand and filled lazily from the PageReader by
 * loadState. setPage and mergeFrom edit them, and each edit schedules a delayed ViewUpdateTask on
 * one shared single-thread scheduler. Map and tracker fields change only under lock, while reader
 * I/O runs outside it. A tracker's highBound works as a pin count that keeps evictOld from
 * dropping it mid-operation. Identity checks against the map detect trackers that beginLoad
 * replaced in the meantime.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;


public final class PositionCache {

    /**
     * Default passed to the reader, so a missing stored value can be told apart from a stored one.
     */
    public static final Object NO_VALUE = new Object();
    /**
     * A single worker thread shared by every PositionCache instance.
     */
    public static final ScheduledThreadPoolExecutor executor;
    public final Object lock = new Object();
    /**
     * Access order (third argument true) keeps the least recently touched tracker first in
     * iteration, which evictOld relies on. Every get, including the identity checks, moves a
     * tracker to the end.
     */
    public final LinkedHashMap entries = new LinkedHashMap(16, 0.75f, true);
    public final PageReader reader;
    public final Consumer<? super Exception> errorHandler;
    public final ScheduledThreadPoolExecutor scheduler;

    static {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactoryImpl((byte) 25));
        // Tasks cancelled by scheduleTask leave the queue at once instead of waiting out their
        // delay.
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        executor = scheduledThreadPoolExecutor;
    }

    public PositionCache(PageReader reader, Consumer<? super Exception> errorHandler) {
        this.reader = reader;
        this.errorHandler = errorHandler;
        this.scheduler = executor;
    }

    // Parses a comma-separated list of integers; entries that are not numbers are skipped.
    public static HashSet parseIntSet(String value) {
        HashSet out = new HashSet();
        if (value != null && !value.isEmpty()) {
            int start = 0;
            int end = 0;
            int length = value.length();
            // Example: "3,,x,7" adds 3, skips the empty field and x, then adds 7 when end reaches
            // length. Null or empty input gives an empty set.
            while (end <= length) {
                if (end == length || value.charAt(end) == ',') {
                    if (end > start) {
                        try {
                            out.add(Integer.parseInt(value.substring(start, end)));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    start = end + 1;
                }
                end++;
            }
        }
        return out;
    }

    /**
     * The delay is capped at 350 ms and shrinks toward a point 1500 ms after startTime. Elapsed 0
     * gives 350, elapsed 1300 gives 200 and elapsed 1600 gives 0. startTime is set only when it is
     * zero, so later calls measure from the first one.
     */
    public final void scheduleUpdate(ChangeTracker entry) {
        entry.lowBound = 0;
        if (entry.startTime == 0L) {
            entry.startTime = System.nanoTime();
        }
        long elapsedMs = (System.nanoTime() - entry.startTime) / 1_000_000L;
        long delay = Math.max(0L, Math.min(350L, 1500L - elapsedMs));
        scheduleTask(entry, delay);
    }

    /**
     * Replaces any tracker for key with a fresh one marked active and pending, so loadState skips
     * the reader for it, and runs a kind-4 TaskRunnable for it. Callers still holding the old
     * tracker fail the identity checks in loadState, mergeFrom and getPosition.
     */
    public final void beginLoad(String key) {
        if (key == null) {
            return;
        }
        synchronized (this.lock) {
            ChangeTracker existing = (ChangeTracker) this.entries.get(key);
            if (existing != null) {
                Future future = existing.future;
                if (future != null) {
                    future.cancel(false);
                }
            }
            ChangeTracker entry = new ChangeTracker(key);
            entry.requiredCount = 0;
            entry.requiredLimit = 0;
            entry.active = true;
            entry.requiredFlag = Boolean.TRUE;
            entry.pending = true;
            this.entries.put(key, entry);
            this.scheduler.execute(new TaskRunnable(this, key, entry, (byte) 4));
        }
    }

    /**
     * Copies each value that source knows and target lacks, unions the page sets, and schedules
     * target with no delay when anything changed. Equal ids return true with no work. Null or
     * empty ids, a failed load, a replaced or pending tracker, or an exception return false. Both
     * trackers stay pinned for the whole call.
     */
    public final boolean mergeFrom(String sourceId, String targetId) {
        if (sourceId != null && targetId != null && !sourceId.isEmpty() && !targetId.isEmpty()) {
            if (sourceId.equals(targetId)) {
                return true;
            }

            ChangeTracker source;
            ChangeTracker target;
            synchronized (this.lock) {
                source = this.getOrCreateEntry(sourceId);
                target = this.getOrCreateEntry(targetId);
                ++source.highBound;
                ++target.highBound;
            }

            try {
                // Loading runs outside the lock, so the map must be checked again afterwards.
                if (!this.loadState(source) || !this.loadState(target)) {
                    return false;
                }

                synchronized (this.lock) {
                    if (this.entries.get(sourceId) != source || this.entries.get(targetId) != target || source.pending || target.pending) {
                        return false;
                    }

                    boolean dirty = false;
                    if (!target.checkCount && source.checkCount) {
                        target.requiredCount = source.requiredCount;
                        target.checkCount = true;
                        dirty = true;
                    }

                    if (!target.checkLimit && source.checkLimit) {
                        target.requiredLimit = source.requiredLimit;
                        target.checkLimit = true;
                        dirty = true;
                    }

                    if (!target.checkFlag && source.checkFlag) {
                        target.requiredFlag = source.requiredFlag;
                        target.checkFlag = true;
                        dirty = true;
                    }

                    // The non-short-circuit | makes addAll run even when dirty is already true.
                    if (dirty | target.entries.addAll(source.entries)) {
                        target.lowBound = 0;
                        this.scheduleTask(target, 0L);
                    }

                    return true;
                }
            } catch (Exception error) {
                this.errorHandler.accept(error);
                return false;
            } finally {
                synchronized (this.lock) {
                    --source.highBound;
                    --target.highBound;
                    this.evictOld(null);
                }
            }
        }
        return false;
    }

    /**
     * Returns true at once for an active tracker and false for one no longer in the map. Otherwise
     * it reads the four stored values without the lock. If the tracker is still current and not
     * yet active, it fills each required field not already set, records the stored values as a
     * baseline and marks the tracker active.
     */
    public final boolean loadState(ChangeTracker tracker) {
        synchronized (this.lock) {
            if (tracker.active) {
                return true;
            } else if (this.entries.get(tracker.name) != tracker) {
                return false;
            } else {
                ++tracker.highBound;
            }
        }

        try {
            PageReader pageReader = this.reader;
            String name = tracker.name;
            Object noValue = NO_VALUE;
            Object loadedCount = pageReader.read("DOC_POSITION", name, noValue);
            Object loadedLimit = this.reader.read("DOC_TOTAL_PAGE_COUNT", tracker.name, noValue);
            Object loadedFlag = this.reader.read("SHOW_PAGE_NUMBER", tracker.name, noValue);

            // Missing values fall back to 0, 0 and true. The check and strict flags record whether
            // each value was actually stored.
            int count = loadedCount == noValue ? 0 : (Integer) loadedCount;
            int limit = loadedLimit == noValue ? 0 : (Integer) loadedLimit;
            boolean flag = loadedFlag == noValue || (Boolean) loadedFlag;

            HashSet stored = parseIntSet((String) this.reader.read("DOC_READED_PAGES", tracker.name, ""));

            synchronized (this.lock) {
                if (this.entries.get(tracker.name) != tracker) {
                    return false;
                } else {
                    if (!tracker.active) {
                        // Values set by setPage or mergeFrom while the read was running keep
                        // priority over stored ones.
                        if (!tracker.checkCount) {
                            tracker.requiredCount = count;
                            tracker.checkCount = loadedCount != noValue;
                        }

                        if (!tracker.checkLimit) {
                            tracker.requiredLimit = limit;
                            tracker.checkLimit = loadedLimit != noValue;
                        }

                        if (!tracker.checkFlag) {
                            tracker.requiredFlag = flag;
                            tracker.checkFlag = loadedFlag != noValue;
                        }

                        tracker.expectedCount = count;
                        tracker.expectedLimit = limit;
                        tracker.defaultValid = flag;
                        tracker.strictCount = loadedCount != noValue;
                        tracker.strictLimit = loadedLimit != noValue;
                        tracker.strictFlag = loadedFlag != noValue;
                        tracker.expectedSize = stored.size();
                        tracker.entries.addAll(stored);
                        tracker.active = true;
                    }

                    this.evictOld(tracker);
                    return true;
                }
            }
        } catch (Exception error) {
            this.errorHandler.accept(error);
            return false;
        } finally {
            // The unpin runs in finally, so it also happens on the early false return and on
            // exceptions. A failed load therefore never leaves the tracker unevictable.
            synchronized (this.lock) {
                --tracker.highBound;
                this.evictOld(tracker);
            }
        }
    }

    /**
     * A known requiredCount is returned without loading. Otherwise the state is loaded and the map
     * is read again, because beginLoad may have replaced the tracker. A missing count gives 0.
     */
    public final int getPage(String key) {
        if (key == null) {
            return 0;
        } else {
            ChangeTracker entry;
            synchronized (this.lock) {
                entry = this.getOrCreateEntry(key);
                if (entry.requiredCount != null) {
                    return entry.requiredCount;
                }
            }

            this.loadState(entry);

            synchronized (this.lock) {
                ChangeTracker latest = (ChangeTracker) this.entries.get(key);
                ChangeTracker current = latest != null ? latest : entry;
                return current.requiredCount != null ? current.requiredCount : 0;
            }
        }
    }

    public final void setPage(int page, String key, boolean addToHistory) {
        if (key == null) {
            return;
        }

        synchronized (this.lock) {
            ChangeTracker entry = this.getOrCreateEntry(key);
            // A change is marked when the count was unset or different, or when addToHistory adds
            // a new page. For example, page 5 that is already current and already in the set
            // schedules nothing.
            boolean dirty = !entry.checkCount || entry.requiredCount == null || entry.requiredCount != page;
            entry.requiredCount = page;
            entry.checkCount = true;

            if (addToHistory) {
                dirty = dirty | entry.entries.add(page);
            }

            if (dirty) {
                this.scheduleUpdate(entry);
            }
        }
    }

    /**
     * Cancels the previous task without interrupting a run already in progress. It then bumps
     * endTime and hands the new value to the task, so each scheduled task carries its own
     * generation number.
     */
    public final void scheduleTask(ChangeTracker entry, long delay) {
        if (entry.future != null) {
            entry.future.cancel(false);
        }

        ++entry.endTime;
        ViewUpdateTask runnable = new ViewUpdateTask(this, entry, entry.endTime);
        entry.future = this.scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null for a null or empty key, a failed load, a replaced tracker, or when neither
     * count nor limit is known. An unknown count becomes -1 and an unknown limit becomes 0, so a
     * stored limit of 120 alone yields -1 and 120.
     */
    public final LayoutOptions getPosition(String key) {
        if (key != null && !key.isEmpty()) {
            ChangeTracker tracker;
            synchronized (this.lock) {
                tracker = this.getOrCreateEntry(key);
                ++tracker.highBound;
            }

            try {
                if (!this.loadState(tracker)) {
                    return null;
                } else {
                    synchronized (this.lock) {
                        return this.entries.get(key) == tracker && (tracker.checkCount || tracker.checkLimit)
                                ? new LayoutOptions((byte) 8, tracker.checkCount ? tracker.requiredCount : -1, tracker.checkLimit ? tracker.requiredLimit : 0)
                                : null;
                    }
                }
            } finally {
                synchronized (this.lock) {
                    --tracker.highBound;
                    this.evictOld(null);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Every caller holds lock. The put may push the map past 64 until the next evictOld.
     */
    public final ChangeTracker getOrCreateEntry(String key) {
        LinkedHashMap cache = this.entries;
        ChangeTracker entry = (ChangeTracker) cache.get(key);
        if (entry == null) {
            entry = new ChangeTracker(key);
            cache.put(key, entry);
        }
        return entry;
    }

    // Trims the cache to 64 entries in access order, dropping only idle entries other than keep.
    public final void evictOld(ChangeTracker keep) {
        LinkedHashMap table = this.entries;
        if (table.size() > 64) {
            Iterator iterator = table.entrySet().iterator();
            // Stops once the size is 64 or the iterator runs out, so the map can stay above 64
            // while many trackers are busy.
            while (table.size() > 64 && iterator.hasNext()) {
                ChangeTracker tracker = (ChangeTracker) ((Map.Entry) iterator.next()).getValue();
                if (tracker != keep && !tracker.hasCriteria() && tracker.future == null && !tracker.enabled && !tracker.pending && tracker.highBound == 0) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the walk.
                    iterator.remove();
                }
            }
        }
    }
}
