/* An older PDF view's tile renderer: store or recycle a rendered tile (TaskRunnable kind 6), close the document after both render executors stop (kind 1), log a page that cannot open (kind 7); no constructor reaches it, kept out of the build. */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.work.impl.WorkDatabase;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.textfield.TextInputEditText;
import com.shockwave.pdfium.PdfiumWorkCoordinator;
import com.shockwave.pdfium.util.SizeF;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.executors.SaveFileExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.activities.LegacyWordRepairRunnable;
import net.telrario.officereader.ui.activities.UdfMediaStoreOpenActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import net.telrario.officereader.ui.activities.impl.XdwThumbnailLoader;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.UdfMediaStoreOpenPolicy;
import net.telrario.officereader.viewmodels.PdfEditorSession;

/**
 * Each step is static and takes its three inputs as Object, casting them to the types the matching
 * TaskRunnable kind hands over, so a caller must pass them in the order each method casts them.
 */
final class PdfTileRenderSteps {
    /**
     * Gets a rendered tile either into the view's tile cache or back to the bitmap pool. A tile is
     * kept only while the render state runs, the token still matches and the tile would show on
     * screen; every other path ends at the final bitmap recycle.
     */
    static void handleRenderedTile(Object arg1, Object arg2, Object arg3) {
        PdfRenderState pdfRenderState = (PdfRenderState) arg1;
        ViewportConfig viewportConfig = (ViewportConfig) arg2;
        PageTile pageTile = (PageTile) arg3;
        // Once rendering has stopped, nothing is stored, and control falls through to the recycle
        // at the end.
        if (pdfRenderState.running) {
            PDFView pdfView = pdfRenderState.pdfView;
            boolean visible = false;
            if (pdfView.r(viewportConfig.token) && pdfView.pdfFile != null) {
                int page = pageTile.page;
                // Guards against a tile for a page index the current document no longer has, for
                // example after the file was replaced by a shorter one.
                if (page >= 0 && page < pdfView.pdfFile.pageCount) {
                    // Thumbnails are kept whatever the scroll position or zoom, so they skip the
                    // on-screen test.
                    if (pageTile.isThumbnail) {
                        visible = true;
                    } else {
                        float zoom = pageTile.zoom;
                        float currentZoom = pdfView.currentZoom;
                        // Only tiles rendered within half to double the current zoom are kept. At
                        // currentZoom 2.0 that accepts zoom 1.0 to 4.0, so a tile at 0.9 is
                        // dropped. Non-finite or non-positive values fail here too.
                        if (Float.isFinite(zoom) && Float.isFinite(currentZoom) && zoom > 0.0f && currentZoom > 0.0f
                                && zoom >= currentZoom * 0.5f && zoom <= currentZoom * 2.0f) {
                            // Works out where the page's top-left corner sits on screen: the
                            // scroll offset plus the page's start along the swipe axis plus a
                            // centring term across it.
                            SizeF pageSize = pdfView.pdfFile.getPageSize(pageTile.page);
                            float offsetX = pdfView.currentXOffset;
                            float offsetY = pdfView.currentYOffset;
                            if (pdfView.swipeVertical) {
                                // Pages narrower than the widest page are centred. With an optimal
                                // width of 600, a page width of 500 and zoom 2, the page is
                                // shifted right by (600 - 500) * 2 / 2 = 100.
                                float optimalPageWidth = ((pdfView.pdfFile.getOptimalPageWidth() - pageSize.getWidth()) * pdfView.currentZoom) / 2.0f;
                                offsetX += optimalPageWidth;
                                offsetY += pdfView.pdfFile.getPageStart(pageTile.page, pdfView.currentZoom);
                            } else {
                                offsetX += pdfView.pdfFile.getPageStart(pageTile.page, pdfView.currentZoom);
                                offsetY += ((pdfView.pdfFile.getOptimalPageHeight() - pageSize.getHeight()) * pdfView.currentZoom) / 2.0f;
                            }
                            // The bounds are multiplied by the page size and zoom, so they are
                            // treated as fractions of the page.
                            RectF rectF = pageTile.bounds;
                            // A 30dp margin is added on every side of the view, and the tile
                            // coordinates are shifted by the same margin so both share one origin.
                            // A tile just outside the screen edge therefore still counts as
                            // visible and is kept for scrolling.
                            int dpToPx = DimenUtils.dpToPx(pdfView.getContext(), 30);
                            visible = ByteUtils3.isValidCrop(pdfView.getWidth() + (dpToPx * 2), pdfView.getHeight() + (dpToPx * 2),
                                    (rectF.left * pageSize.getWidth() * pdfView.currentZoom) + offsetX + dpToPx,
                                    (rectF.top * pageSize.getHeight() * pdfView.currentZoom) + offsetY + dpToPx,
                                    (rectF.right * pageSize.getWidth() * pdfView.currentZoom) + offsetX + dpToPx,
                                    (rectF.bottom * pageSize.getHeight() * pdfView.currentZoom) + offsetY + dpToPx);
                        }
                    }
                }
            }
            if (visible) {
                PDFView targetView = pdfRenderState.pdfView;
                if (targetView.R0 == 2) {
                    targetView.R0 = 3;
                }
                // Thumbnails and regular tiles are kept under separate locks with separate byte
                // budgets. Every branch that leaves through addTile has either kept the tile or
                // already recycled it.
                TileCache cache = targetView.P;
                addTile: {
                    if (pageTile.isThumbnail) {
                        synchronized (cache.thumbnails) {
                            // A single thumbnail larger than a quarter of the memory budget is
                            // never cached and is recycled at once.
                            long size = TileCache.sizeOf(pageTile);
                            long limit = MemoryBudget.maxBytes / 4L;
                            if (size <= limit) {
                                int index = 0;
                                while (index < cache.thumbnails.size()) {
                                    PageTile existing = (PageTile) cache.thumbnails.get(index);
                                    // The same object is already cached, so nothing is added and
                                    // nothing is recycled, because the cached copy is this bitmap.
                                    if (existing == pageTile) {
                                        break addTile;
                                    }
                                    if (!existing.equals(pageTile)) {
                                        index++;
                                        continue;
                                    }
                                    // If an equal thumbnail exists, the larger bitmap wins. When
                                    // the cached one is at least as big, the new tile is recycled;
                                    // otherwise the cached one is removed and recycled before the
                                    // new one is added.
                                    if (TileCache.sizeOf(existing) >= size) {
                                        TileCache.recycle(pageTile);
                                        break addTile;
                                    }
                                    cache.thumbnails.remove(index);
                                    cache.thumbnailBytes -= TileCache.sizeOf(existing);
                                    TileCache.recycle(existing);
                                    break;
                                }
                                // evict the oldest thumbnails until the new one fits
                                while (!cache.thumbnails.isEmpty()
                                        && (cache.thumbnails.size() >= 16 || cache.thumbnailBytes + size > limit)) {
                                    // Besides the byte limit, at most 16 thumbnails are kept. With
                                    // 16 already cached, adding one first evicts the entry at
                                    // index 0, the earliest added.
                                    PageTile oldest = (PageTile) cache.thumbnails.remove(0);
                                    cache.thumbnailBytes -= TileCache.sizeOf(oldest);
                                    TileCache.recycle(oldest);
                                }
                                cache.thumbnails.add(pageTile);
                                cache.thumbnailBytes += size;
                                // The array copy is rebuilt after each change, so it always
                                // matches the list.
                                cache.thumbnailSnapshot = (PageTile[]) cache.thumbnails.toArray(new PageTile[0]);
                            } else {
                                TileCache.recycle(pageTile);
                            }
                        }
                    } else {
                        // Measured before taking the lock. A base-layer tile is compared with
                        // currentZoom and any other tile with c0, within 0.001.
                        boolean atCurrentZoom = Math.abs(pageTile.zoom - (pageTile.isBaseLayer ? targetView.currentZoom : targetView.c0)) < 0.001F;
                        synchronized (cache.lock) {
                            long size = TileCache.sizeOf(pageTile);
                            // A tile bigger than the whole budget could never fit, so it is
                            // recycled without searching the cache.
                            if (size > MemoryBudget.maxBytes) {
                                TileCache.recycle(pageTile);
                            } else {
                                ArrayList replaced = new ArrayList<>();
                                RectF bounds = pageTile.bounds;
                                if (bounds != null) {
                                    PageTile existing;
                                    // Base tiles are found by a linear scan of a snapshot for an
                                    // equal base tile. Other tiles are looked up by page, bounds
                                    // and zoom in the tile index.
                                    if (pageTile.isBaseLayer) {
                                        PageTile[] baseTiles = cache.snapshotBaseTiles();
                                        int length = baseTiles.length;
                                        int index = 0;
                                        while (true) {
                                            if (index >= length) {
                                                existing = null;
                                                break;
                                            }
                                            existing = baseTiles[index];
                                            if (existing.isBaseLayer && existing.equals(pageTile)) {
                                                break;
                                            }
                                            index++;
                                        }
                                    } else {
                                        existing = cache.tileIndex.find(pageTile.page, bounds, pageTile.zoom);
                                    }
                                    // The identical object is already cached, so this exits
                                    // without recycling it.
                                    if (existing == pageTile) {
                                        break addTile;
                                    }
                                    if (existing != null) {
                                        // A base tile gives way if the cached one covers it or if
                                        // it does not fully cover the cached one. A regular tile
                                        // gives way only when the cached tile is at least as large
                                        // in bytes. Otherwise the cached tile is queued for
                                        // replacement.
                                        if (pageTile.isBaseLayer
                                                ? TileCache.covers(existing, pageTile) || !TileCache.covers(pageTile, existing)
                                                : TileCache.sizeOf(existing) >= size) {
                                            TileCache.recycle(pageTile);
                                            break addTile;
                                        }
                                        replaced.add(existing);
                                    }
                                }
                                // A base tile can also supersede further cached tiles;
                                // collectReplaced adds those to the same list before the budget
                                // check.
                                if (pageTile.isBaseLayer) {
                                    cache.collectReplaced(pageTile, replaced);
                                }
                                boolean replacesCurrent = false;
                                long currentBytes = 0L;
                                // Adds up the bytes of current tiles that will survive, since
                                // replaced tiles are about to be freed. A base tile that replaces
                                // a current tile is itself marked as current.
                                for (PageTile current : (PriorityQueue<PageTile>) cache.currentTiles) {
                                    boolean isReplaced = false;
                                    for (int index = 0; index < replaced.size(); index++) {
                                        if ((PageTile) replaced.get(index) == current) {
                                            isReplaced = true;
                                            break;
                                        }
                                    }
                                    if (!isReplaced) {
                                        Long tileSize = (Long) cache.tileSizes.get(current);
                                        currentBytes += tileSize == null ? 0L : tileSize.longValue();
                                    } else if (pageTile.isBaseLayer) {
                                        replacesCurrent = true;
                                    }
                                }
                                // Example with a 100 MB budget: 90 MB of current tiles, 10 MB of
                                // them replaced, plus a new 15 MB tile gives 80 + 15 = 95, which
                                // fits.
                                if (currentBytes + size > MemoryBudget.maxBytes) {
                                    TileCache.recycle(pageTile);
                                } else {
                                    // Replaced tiles are taken out of both queues and discarded
                                    // only after the budget check passed, so a rejected tile
                                    // leaves the cache untouched.
                                    for (int index = 0; index < replaced.size(); index++) {
                                        PageTile old = (PageTile) replaced.get(index);
                                        cache.currentTiles.remove(old);
                                        cache.staleTiles.remove(old);
                                        cache.discard(old);
                                    }
                                    // When no room can be made, the tile is dropped but a redraw
                                    // is still requested, so the view repaints from what it
                                    // already has.
                                    if (!cache.makeRoom(size)) {
                                        TileCache.recycle(pageTile);
                                        cache.needsRedraw = true;
                                        cache.snapshotDirty = true;
                                    } else {
                                        // Tiles at another zoom go to the stale queue unless they
                                        // stand in for a current base tile, in which case they
                                        // must stay current.
                                        if (!atCurrentZoom && !replacesCurrent) {
                                            cache.staleTiles.offer(pageTile);
                                        } else {
                                            cache.currentTiles.offer(pageTile);
                                        }
                                        // Only regular tiles are indexed by page and bounds; base
                                        // tiles are found by the linear scan above.
                                        if (!pageTile.isBaseLayer) {
                                            TileIndex tileIndex = cache.tileIndex;
                                            RectF tileBounds = pageTile.bounds;
                                            if (tileBounds != null) {
                                                ((List) tileIndex.byPage.computeIfAbsent(new TileKey(pageTile.page, tileBounds),
                                                        new FunctionDispatch((byte) 10))).add(pageTile);
                                            }
                                        }
                                        // The size is recorded per tile so it can be subtracted
                                        // exactly when the tile is later removed, and totalBytes
                                        // stays the sum of these entries.
                                        cache.tileSizes.put(pageTile, size);
                                        cache.totalBytes += size;
                                        cache.needsRedraw = true;
                                        cache.snapshotDirty = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // After storing, link and annotation data for the tile's page is loaded in the
                // background unless it is already cached or being loaded.
                PdfTouchHandler pdfTouchHandler = targetView.gestureHandler;
                int tilePage = pageTile.page;
                PageLoader pageLoader = pdfTouchHandler.tapResolver;
                PdfDocumentFile pdfFile = pageLoader.pdfView.pdfFile;
                if (pageLoader.enabled && pdfFile != null && tilePage >= 0 && tilePage < pageLoader.pdfView.getPageCount()
                        && !pageLoader.pendingPages.contains(tilePage)) {
                    List pdfLinks;
                    synchronized (pdfFile.linkCache) {
                        pdfLinks = (List) pdfFile.linkCache.get(tilePage);
                    }
                    if (pdfLinks != null) {
                        List annotations;
                        synchronized (pdfFile.annotationCache) {
                            annotations = (List) pdfFile.annotationCache.get(tilePage);
                        }
                        // Links, annotations and plain links are all cached for this page, so only
                        // a redraw is needed.
                        if (annotations != null && pdfFile.getCachedPlainLinks(tilePage) != null) {
                            targetView.postInvalidateOnAnimation();
                            return;
                        }
                    }
                    // The check against pendingPages before the add stops a second load of a page
                    // already being fetched.
                    if (pageLoader.pendingPages.add(tilePage)) {
                        ExecutorService executorService = pageLoader.executor;
                        // The single-thread loader executor is created lazily and again after a
                        // shutdown, so loads queued after a close still run.
                        if (executorService == null || executorService.isShutdown()) {
                            pageLoader.executor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 15));
                        }
                        pageLoader.executor.submit(new DispatchTask3(pageLoader, pdfFile, tilePage, (byte) 10));
                    }
                }
                targetView.postInvalidateOnAnimation();
                return;
            }
        }
        // Reached only when the tile was not kept; it is recycled here so its memory is freed at
        // once rather than waiting for garbage collection.
        Bitmap bitmap = pageTile.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // TaskRunnable kind 1.
    static void kind1(Object arg1, Object arg2, Object arg3) {
        // Closes the document only after both render executors have stopped, so no task can still
        // be using it. Either holder may be null and is then skipped.
        TimeUnit timeUnit = TimeUnit.NANOSECONDS;
        ResultHolder result1 = (ResultHolder) arg1;
        ResultHolder result2 = (ResultHolder) arg2;
        PdfDocumentFile pdfFile = (PdfDocumentFile) arg3;
        try {
            try {
                if (result1 != null) {
                    boolean interrupted = false;
                    while (true) {
                        try {
                            // Waits with the longest possible timeout and loops in case
                            // awaitTermination still returns false.
                            while (!((ThreadPoolExecutor) result1.executor).awaitTermination(Long.MAX_VALUE, timeUnit)) {
                            }
                        } catch (InterruptedException e) {
                            // An interrupt does not cut the wait short. It is remembered and
                            // restored after the executor has terminated, so callers still see the
                            // interrupt flag.
                            interrupted = true;
                            continue;
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                        break;
                    }
                }
                if (result2 != null) {
                    boolean interrupted = false;
                    while (true) {
                        try {
                            while (!((ThreadPoolExecutor) result2.executor).awaitTermination(Long.MAX_VALUE, timeUnit)) {
                            }
                        } catch (InterruptedException e) {
                            interrupted = true;
                            continue;
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                        break;
                    }
                }
                // Runs only after both waits, and any Throwable from waiting or disposing is
                // logged rather than thrown.
                pdfFile.dispose();
            } catch (Throwable th) {
                Log.e("PdfFileDisposer", "Unable to close PDF document");
            }
        } finally {
            // In finally, so the coordinator is told that the close has finished even when
            // disposal fails.
            PdfiumWorkCoordinator.onDocumentCloseFinished();
        }
        return;
    }

    // TaskRunnable kind 7.
    static void kind7(Object arg1, Object arg2, Object arg3) {
        PdfRenderState pdfRenderState = (PdfRenderState) arg1;
        ViewportConfig viewportConfig = (ViewportConfig) arg2;
        PageAccessException pageAccessException = (PageAccessException) arg3;
        // A page error is logged only while rendering runs and the configuration is still the
        // current one, so failures from a superseded layout stay silent.
        if (pdfRenderState.running && pdfRenderState.isCurrent(viewportConfig)) {
            Log.e("PDFView", "Cannot open page " + pageAccessException.page, pageAccessException.getCause());
        }
        return;
    }
}
