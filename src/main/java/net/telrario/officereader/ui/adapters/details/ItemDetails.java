/*
 * Builds and caches the detail line shown for document, recent and starred items, keyed by each
 * item's file path. get checks the shared static cache first and falls back to put. put takes the
 * item's stored detail, or computes one with getDetail, adds a reading percent for recognized
 * document types that have a recorded page count, and stores the result. put never overwrites an
 * entry, so a path must be deleted or the cache cleared before a changed value can replace it.
 * refreshReadingRow then asks the adapter to rebind the matching row.
 */
package net.telrario.officereader.ui.adapters.details;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.services.RememberService;

import unnamed.FileTypeChecks;
import unnamed.FileTypeDetector;
import unnamed.ProcessStateHolder;

public class ItemDetails {
    /**
     * Keys are the same paths that pathOf returns. The concurrent map lets callers on different
     * threads share entries without extra locking.
     */
    public static final ConcurrentHashMap<String, String> detailCache = new ConcurrentHashMap<>();

    public static String get(Context context, final AbsItem item) {
        if (item == null) {
            return "";
        }

        final String path = pathOf(item);
        if (FileTypeChecks.isEmpty(path)) {
            return "";
        }

        final String detail = detailCache.get(path);
        if (detail != null) {
            return detail;
        }

        // On a cache miss, put builds the value and usually stores it.
        return put(context, item);
    }

    public static String put(Context context, final AbsItem item) {
        if (item == null) {
            return "";
        }

        if (item instanceof DocItem) {
            DocItem doc = ((DocItem) item);
            final String key = doc.data;
            // An empty stored detail is recomputed with getDetail before the progress suffix is
            // added.
            final String detail = FileTypeChecks.isEmpty(doc.detail) ? doc.getDetail() : doc.detail;
            final String enriched = appendReadingProgress(context, key, detail);
            // An empty key or empty result is returned without being cached.
            if (FileTypeChecks.anyEmpty(key, enriched)) {
                return enriched;
            }
            // putIfAbsent keeps whichever value was stored first, so a later put for the same path
            // returns its own fresh string but leaves the cached one unchanged.
            detailCache.putIfAbsent(key, enriched);
            return enriched;
        }

        if (item instanceof RecentItem) {
            RecentItem recent = ((RecentItem) item);
            final String key = recent.fileFullPath;
            final String detail = FileTypeChecks.isEmpty(recent.detail) ? recent.getDetail() : recent.detail;
            final String enriched = appendReadingProgress(context, key, detail);
            if (FileTypeChecks.anyEmpty(key, enriched)) {
                return enriched;
            }
            detailCache.putIfAbsent(key, enriched);
            return enriched;
        }

        if (item instanceof StarItem) {
            StarItem star = ((StarItem) item);
            final String key = star.fileFullPath;
            final String detail = FileTypeChecks.isEmpty(star.detail) ? star.getDetail() : star.detail;
            final String enriched = appendReadingProgress(context, key, detail);
            if (FileTypeChecks.anyEmpty(key, enriched)) {
                return enriched;
            }
            detailCache.putIfAbsent(key, enriched);
            return enriched;
        }

        // Any other item type has no known path and gets an empty detail.
        return "";
    }

    public static boolean has(final String path) {
        if (FileTypeChecks.isEmpty(path)) {
            return false;
        }

        return detailCache.containsKey(path);
    }

    public static void delete(final String path) {
        if (FileTypeChecks.isEmpty(path)) {
            return;
        }

        detailCache.remove(path);
    }

    public static void clear() {
        detailCache.clear();
    }

    public static String appendReadingProgress(Context context, final String path, final String detail) {
        // Only paths that match one of these types, or that isDocumentType accepts, get a progress
        // suffix; all others return the detail unchanged.
        if (!FileTypeDetector.matchesType(path, FileTypeDetector.WORD_TYPES)
                && !FileTypeDetector.matchesType(path, FileTypeDetector.POWERPOINT_TYPES)
                && !FileTypeDetector.matchesType(path, FileTypeDetector.PDF_TYPES)
                && !FileTypeDetector.matchesType(path, FileTypeDetector.EBOOK_TYPES)
                && !FileTypeDetector.isDocumentType(path)
                && !FileTypeDetector.matchesType(path, FileTypeDetector.EXCEL_TYPES)) {
            return detail;
        }

        RememberService remember = new RememberService(context);
        // A page count of zero or less means no progress has been recorded, so no suffix is added.
        if (remember.getTotalDocPageCount(path) <= 0) {
            return detail;
        }

        // The result is the detail, then " | ", then the reading percent string from
        // RememberService.
        return ProcessStateHolder.beginJoin(detail, " | ").append(remember.getReadingPercentString(path)).toString();
    }

    /**
     * Scans the list in order and notifies only the first position whose path equals path, so a
     * duplicate path in a later row is not refreshed. Returns false for any null argument or when
     * no row matches.
     */
    public static boolean refreshReadingRow(final androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter,
                                            final List<? extends AbsItem> items,
                                            final String path) {
        if (adapter == null || items == null || path == null) {
            return false;
        }

        for (int i = 0; i < items.size(); ++i) {
            if (path.equals(pathOf(items.get(i)))) {
                adapter.notifyItemChanged(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for a null item or any other item type.
     */
    public static String pathOf(final AbsItem item) {
        if (item instanceof DocItem) {
            return ((DocItem) item).data;
        }
        if (item instanceof RecentItem) {
            return ((RecentItem) item).fileFullPath;
        }
        if (item instanceof StarItem) {
            return ((StarItem) item).fileFullPath;
        }
        return null;
    }
}
