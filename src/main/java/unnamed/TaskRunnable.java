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
 * Runs one of many actions chosen by kind. arg1 to arg3 hold that action's operands, and each case
 * casts them to its own types. Kinds without a case fall to default, which expects the thumbnail
 * loader operands.
 */
public final class TaskRunnable implements Runnable {
    public final byte kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Callers must pass the operands in the order that the chosen case casts them.
     */
    public TaskRunnable(Object first, Object second, Object third, byte kind) {
        this.kind = kind;
        this.arg1 = first;
        this.arg2 = second;
        this.arg3 = third;
    }

    /**
     * Kind 12. mimeType goes to arg2 and uri to arg3, matching how case 12 reads them.
     */
    public TaskRunnable(UdfMediaStoreOpenActivity activity, Uri uri, String mimeType) {
        this.kind = (byte) 12;
        this.arg1 = activity;
        this.arg3 = uri;
        this.arg2 = mimeType;
    }

    /**
     * Kind 13. The bridge is not stored.
     */
    public TaskRunnable(ViewDjvuActivity.JSBridge bridge, Context context, String path, String dataUrl) {
        this.kind = (byte) 13;
        this.arg1 = context;
        this.arg2 = path;
        this.arg3 = dataUrl;
    }

    /**
     * Handles kind 6. A rendered tile is either stored in the view's TileCache or its bitmap is
     * recycled. Every path that does not store the tile must recycle it, including the final
     * fall-through when rendering has stopped or the visibility test fails.
     */
    private final void handleRenderedTile() {
        PdfRenderState pdfRenderState = (PdfRenderState) this.arg1;
        ViewportConfig viewportConfig = (ViewportConfig) this.arg2;
        PageTile pageTile = (PageTile) this.arg3;
        if (pdfRenderState.running) {
            PDFView pdfView = pdfRenderState.pdfView;
            boolean visible = false;
            if (pdfView.r(viewportConfig.token) && pdfView.S != null) {
                int page = pageTile.page;
                if (page >= 0 && page < pdfView.S.pageCount) {
                    if (pageTile.isThumbnail) {
                        visible = true;
                    } else {
                        float zoom = pageTile.zoom;
                        float currentZoom = pdfView.b0;
                        // A tile is dropped when either zoom is NaN, infinite or not positive, or
                        // when its zoom is more than a factor of 2 away from currentZoom. At
                        // currentZoom 1.5, tile zooms from 0.75 to 3.0 pass.
                        if (Float.isFinite(zoom) && Float.isFinite(currentZoom) && zoom > 0.0f && currentZoom > 0.0f
                                && zoom >= currentZoom * 0.5f && zoom <= currentZoom * 2.0f) {
                            SizeF pageSize = pdfView.S.getPageSize(pageTile.page);
                            float offsetX = pdfView.W;
                            float offsetY = pdfView.a0;
                            if (pdfView.q0) {
                                // Worked example: optimal width 600, page width 500, scale 2 gives
                                // an offset of (600 - 500) * 2 / 2 = 100, centring the narrower
                                // page across the axis.
                                float optimalPageWidth = ((pdfView.S.getOptimalPageWidth() - pageSize.getWidth()) * pdfView.b0) / 2.0f;
                                offsetX += optimalPageWidth;
                                offsetY += pdfView.S.getPageStart(pageTile.page, pdfView.b0);
                            } else {
                                offsetX += pdfView.S.getPageStart(pageTile.page, pdfView.b0);
                                offsetY += ((pdfView.S.getOptimalPageHeight() - pageSize.getHeight()) * pdfView.b0) / 2.0f;
                            }
                            // Bounds are fractions of the page. Left 0.5 on a 500-wide page at
                            // scale 2, plus an offset of 100, gives x = 600 before the margin is
                            // added.
                            RectF rectF = pageTile.bounds;
                            // The viewport grows by dpToPx on every side, and the tile rectangle
                            // shifts by the same amount. Tiles up to 30 dp outside any edge
                            // therefore still count as visible.
                            int dpToPx = DimenUtils.dpToPx(pdfView.getContext(), 30);
                            visible = ByteUtils3.isValidCrop(pdfView.getWidth() + (dpToPx * 2), pdfView.getHeight() + (dpToPx * 2),
                                    (rectF.left * pageSize.getWidth() * pdfView.b0) + offsetX + dpToPx,
                                    (rectF.top * pageSize.getHeight() * pdfView.b0) + offsetY + dpToPx,
                                    (rectF.right * pageSize.getWidth() * pdfView.b0) + offsetX + dpToPx,
                                    (rectF.bottom * pageSize.getHeight() * pdfView.b0) + offsetY + dpToPx);
                        }
                    }
                }
            }
            if (visible) {
                PDFView targetView = pdfRenderState.pdfView;
                if (targetView.R0 == 2) {
                    targetView.R0 = 3;
                }
                TileCache cache = targetView.P;
                // Breaking out of addTile only skips insertion. Link preloading and invalidation
                // below still run.
                addTile: {
                    if (pageTile.isThumbnail) {
                        synchronized (cache.thumbnails) {
                            long size = TileCache.sizeOf(pageTile);
                            // A thumbnail larger than a quarter of MemoryBudget.maxBytes is
                            // recycled without evicting anything.
                            long limit = MemoryBudget.maxBytes / 4L;
                            if (size <= limit) {
                                int index = 0;
                                // Dedup pass. If this exact instance is already cached, nothing is
                                // done. If an equal tile is at least as large, the new tile is
                                // recycled. Otherwise the smaller existing tile is removed and its
                                // bytes subtracted.
                                while (index < cache.thumbnails.size()) {
                                    PageTile existing = (PageTile) cache.thumbnails.get(index);
                                    if (existing == pageTile) {
                                        break addTile;
                                    }
                                    if (!existing.equals(pageTile)) {
                                        index++;
                                        continue;
                                    }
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
                                    PageTile oldest = (PageTile) cache.thumbnails.remove(0);
                                    cache.thumbnailBytes -= TileCache.sizeOf(oldest);
                                    TileCache.recycle(oldest);
                                }
                                cache.thumbnails.add(pageTile);
                                cache.thumbnailBytes += size;
                                // The snapshot array is rebuilt under the same lock after each
                                // insertion, so readers of the array never see a half-updated
                                // list.
                                cache.thumbnailSnapshot = (PageTile[]) cache.thumbnails.toArray(new PageTile[0]);
                            } else {
                                TileCache.recycle(pageTile);
                            }
                        }
                    } else {
                        // Zooms are compared with a 0.001 tolerance rather than exact float
                        // equality. The reference value depends on isBaseLayer.
                        boolean atCurrentZoom = Math.abs(pageTile.zoom - (pageTile.isBaseLayer ? targetView.b0 : targetView.c0)) < 0.001F;
                        synchronized (cache.lock) {
                            long size = TileCache.sizeOf(pageTile);
                            // A tile bigger than the whole budget can never fit, so it is dropped
                            // before any search.
                            if (size > MemoryBudget.maxBytes) {
                                TileCache.recycle(pageTile);
                            } else {
                                ArrayList replaced = new ArrayList<>();
                                RectF bounds = pageTile.bounds;
                                if (bounds != null) {
                                    PageTile existing;
                                    // Base-layer tiles are found by a linear scan of a snapshot.
                                    // Other tiles are looked up in tileIndex by page, bounds and
                                    // zoom, so both insertion and lookup must use the same key.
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
                                    if (existing == pageTile) {
                                        break addTile;
                                    }
                                    if (existing != null) {
                                        // For a base-layer tile, the new tile wins only if it
                                        // covers the existing one and is not covered by it. For
                                        // other tiles, the larger-or-equal existing tile is kept.
                                        if (pageTile.isBaseLayer
                                                ? TileCache.covers(existing, pageTile) || !TileCache.covers(pageTile, existing)
                                                : TileCache.sizeOf(existing) >= size) {
                                            TileCache.recycle(pageTile);
                                            break addTile;
                                        }
                                        replaced.add(existing);
                                    }
                                }
                                if (pageTile.isBaseLayer) {
                                    cache.collectReplaced(pageTile, replaced);
                                }
                                // The budget check counts only current tiles that are not about to
                                // be replaced. replacesCurrent forces the new tile into
                                // currentTiles even when its zoom is not current.
                                boolean replacesCurrent = false;
                                long currentBytes = 0L;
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
                                // Example: budget 100 MB, 90 MB of remaining current tiles, new
                                // tile 15 MB. The tile is rejected, and the replaced tiles are
                                // left in place because they are discarded only after this check
                                // passes.
                                if (currentBytes + size > MemoryBudget.maxBytes) {
                                    TileCache.recycle(pageTile);
                                } else {
                                    for (int index = 0; index < replaced.size(); index++) {
                                        PageTile old = (PageTile) replaced.get(index);
                                        cache.currentTiles.remove(old);
                                        cache.staleTiles.remove(old);
                                        cache.discard(old);
                                    }
                                    // If makeRoom fails, the replaced tiles are already discarded.
                                    // The redraw flags are set so the view repaints without them.
                                    if (!cache.makeRoom(size)) {
                                        TileCache.recycle(pageTile);
                                        cache.needsRedraw = true;
                                        cache.snapshotDirty = true;
                                    } else {
                                        // Tiles rendered at another zoom go to staleTiles unless
                                        // they replace a current tile.
                                        if (!atCurrentZoom && !replacesCurrent) {
                                            cache.staleTiles.offer(pageTile);
                                        } else {
                                            cache.currentTiles.offer(pageTile);
                                        }
                                        // Only non-base tiles are indexed in byPage, matching the
                                        // lookup above that uses tileIndex only for non-base
                                        // tiles.
                                        if (!pageTile.isBaseLayer) {
                                            TileIndex tileIndex = cache.tileIndex;
                                            RectF tileBounds = pageTile.bounds;
                                            if (tileBounds != null) {
                                                ((List) tileIndex.byPage.computeIfAbsent(new TileKey(pageTile.page, tileBounds),
                                                        new FunctionDispatch((byte) 10))).add(pageTile);
                                            }
                                        }
                                        // tileSizes and totalBytes change together. Whatever
                                        // removes a tile must subtract the same recorded size.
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
                PdfTouchHandler pdfTouchHandler = net.telrario.officereader.R;
                int tilePage = pageTile.page;
                PageLoader pageLoader = pdfTouchHandler.tapResolver;
                PdfDocumentFile pdfFile = pageLoader.pdfView.S;
                // Link preloading is skipped when disabled, without a document, for an
                // out-of-range page, or for a page already pending.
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
                        // When links, annotations and plain links are all cached, nothing needs
                        // loading and only a redraw is requested.
                        if (annotations != null && pdfFile.getCachedPlainLinks(tilePage) != null) {
                            targetView.postInvalidateOnAnimation();
                            return;
                        }
                    }
                    // pendingPages.add returns false if the page was added after the contains
                    // check, so a page is never submitted twice.
                    if (pageLoader.pendingPages.add(tilePage)) {
                        ExecutorService executorService = pageLoader.executor;
                        // The executor is created lazily and recreated after a shutdown.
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
        // Reached when rendering stopped or the tile is not visible. Nothing else holds the
        // bitmap, and the isRecycled check prevents a double recycle.
        Bitmap bitmap = pageTile.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Handles kind 25. Looks up the WorkSpec, collecting its tags into the list. When no spec
     * exists, a kind-17 DispatchRunnable is posted to the main executor and nothing starts.
     */
    private final void enqueueWork() {
        WorkEnqueuer workEnqueuer = (WorkEnqueuer) ((TypedHolder) this.arg1).value;
        WorkToken token = (WorkToken) this.arg2;
        WorkSpec workId = token.id;
        String workSpecId = workId.id;
        ArrayList tags = new ArrayList<>();
        WorkSpecEntry entry = (WorkSpecEntry) workEnqueuer.workDatabase.n(new WorkSpecLookup(workEnqueuer, tags, workSpecId, (byte) 1));
        if (entry == null) {
            WorkLogger.get().warning(WorkEnqueuer.TAG, "Didn't find WorkSpec for id " + workId);
            ((MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor).execute(new DispatchRunnable(workEnqueuer, workId, (byte) 17));
            return;
        }
        synchronized (workEnqueuer.lock) {
            boolean running;
            synchronized (workEnqueuer.lock) {
                running = workEnqueuer.findWorker(workSpecId) != null;
            }
            // For a running id, workRuns must hold a non-empty set, or iterator().next() throws
            // NoSuchElementException. A token of the same generation joins that run. Any other
            // generation is handed back to the main executor.
            if (running) {
                Set set = (Set) workEnqueuer.workRuns.get(workSpecId);
                if (((WorkToken) set.iterator().next()).id.generation == workId.generation) {
                    set.add(token);
                    WorkLogger.get().debug(WorkEnqueuer.TAG, "Work " + workId + " is already enqueued for processing");
                } else {
                    ((MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor).execute(new DispatchRunnable(workEnqueuer, workId, (byte) 17));
                }
                return;
            }
            // A stored spec whose generation differs from the token's is not started.
            if (entry.generation != workId.generation) {
                ((MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor).execute(new DispatchRunnable(workEnqueuer, workId, (byte) 17));
                return;
            }
            Context context = workEnqueuer.context;
            WorkConfiguration configuration = workEnqueuer.configuration;
            WorkTaskExecutor taskExecutor = workEnqueuer.taskExecutor;
            WorkDatabase workDatabase = workEnqueuer.workDatabase;
            WorkerWrapperBuilder builder = new WorkerWrapperBuilder();
            builder.configuration = configuration;
            builder.taskExecutor = taskExecutor;
            builder.processor = workEnqueuer;
            builder.workDatabase = workDatabase;
            builder.workSpec = entry;
            builder.tags = tags;
            builder.appContext = context.getApplicationContext();
            WorkerRun workerRun = new WorkerRun(builder);
            DispatchContext dispatchContext = ((WorkDispatcher) workerRun.taskExecutor.dispatcher).plus(JobFactory.newJob());
            WorkerCoroutine coroutine = new WorkerCoroutine(workerRun, null, (byte) 1);
            StartMode startMode = StartMode.DEFAULT;
            FutureHandle handle = FutureBuilder.build(new ResultCallback(dispatchContext, startMode, coroutine, (byte) 9));
            // The completion listener is a kind-3 TaskRunnable on the main executor. It takes the
            // same lock and removes the worker only if it is still this run, so registering it
            // before the maps are filled cannot lose the entry.
            TaskRunnable task = new TaskRunnable(workEnqueuer, handle, workerRun, (byte) 3);
            MainThreadExecutor mainExecutor = (MainThreadExecutor) workEnqueuer.taskExecutor.mainExecutor;
            handle.future.addListener(task, mainExecutor);
            // runningWorkers and workRuns are filled inside the lock, so a concurrent enqueue of
            // the same id sees the run as running.
            workEnqueuer.runningWorkers.put(workSpecId, workerRun);
            HashSet hashSet = new HashSet<>();
            hashSet.add(token);
            workEnqueuer.workRuns.put(workSpecId, hashSet);
        }
        WorkLogger logger = WorkLogger.get();
        String tag = WorkEnqueuer.TAG;
        String simpleName = WorkEnqueuer.class.getSimpleName();
        logger.debug(tag, new StringBuilder(simpleName).append(": processing ").append(workId).toString());
    }

    /**
     * Handles kind 27. Translates a worker outcome into stored state. resultFlag.value ends true
     * only when the work should run again. An outcome of any other type leaves it untouched.
     */
    private final void handleWorkerResult() {
        WorkerOutcome outcome = (WorkerOutcome) this.arg1;
        ResultFlag resultFlag = (ResultFlag) this.arg2;
        WorkerRun workerRun = (WorkerRun) this.arg3;
        boolean completed = outcome instanceof CompletedOutcome;
        boolean rescheduled = false;
        if (completed) {
            WorkResult result = ((CompletedOutcome) outcome).result;
            WorkSpecDao workSpecDao = workerRun.workSpecDao;
            String workSpecId = workerRun.workSpecId;
            WorkState state = workSpecDao.getState(workSpecId);
            ProgressDao progressDao = workerRun.workDatabase.u();
            DbTransactions.run(progressDao.database, false, true, new StatementAction(workSpecId, (byte) 4));
            if (state != null) {
                // A result is applied only in RUNNING state. An unfinished state in any other form
                // is reset and flagged for rescheduling. A finished state changes nothing and
                // reports false.
                if (state == WorkState.RUNNING) {
                    WorkSpecEntry workSpec = workerRun.workSpec;
                    String description = workerRun.workDescription;
                    if (result instanceof SuccessResult) {
                        WorkLogger.get().info(WorkerLog.TAG, "Worker result SUCCESS for ".concat(description));
                        // Periodic work never reaches SUCCEEDED. It is reset for the next period
                        // on success and on failure alike.
                        if (workSpec.isPeriodic()) {
                            workerRun.resetPeriodic();
                        } else {
                            workSpecDao.setState(WorkState.SUCCEEDED, workSpecId);
                            WorkData outputData = ((SuccessResult) result).outputData;
                            DbTransactions.run(workSpecDao.database, false, true, new OutputStatementAction(outputData, workSpecId, (byte) 7));
                            long currentTimeMillis = System.currentTimeMillis();
                            DependencyDao dependencyDao = workerRun.dependencyDao;
                            // A dependent becomes ENQUEUED only if it is BLOCKED and the
                            // transaction check passes. All dependents unblocked here share one
                            // enqueue timestamp.
                            for (String dependentId : (List<String>) dependencyDao.getDependents(workSpecId)) {
                                if (workSpecDao.getState(dependentId) == WorkState.BLOCKED
                                        && (Boolean) DbTransactions.run(dependencyDao.database, true, false, new StatementAction(dependentId, (byte) 1))) {
                                    WorkLogger.get().info(WorkerLog.TAG, "Setting status to enqueued for ".concat(dependentId));
                                    workSpecDao.setState(WorkState.ENQUEUED, dependentId);
                                    workSpecDao.setLastEnqueueTime(currentTimeMillis, dependentId);
                                    workerRun.unblockedIds.add(dependentId);
                                }
                            }
                        }
                    } else {
                        WorkLogger.get().info(WorkerLog.TAG, "Worker result FAILURE for ".concat(description));
                        if (workSpec.isPeriodic()) {
                            workerRun.resetPeriodic();
                        } else {
                            workerRun.onFailure(result);
                        }
                    }
                } else if (!state.isFinished()) {
                    workerRun.resetStatus(-512);
                    rescheduled = true;
                }
            }
            resultFlag.value = rescheduled;
        } else if (outcome instanceof FailedOutcome) {
            workerRun.setFailed(new FailureResult());
            resultFlag.value = false;
        } else if (outcome instanceof StoppedOutcome) {
            resultFlag.value = workerRun.stopWithReason(((StoppedOutcome) outcome).reason);
        } else {
            if (!(outcome instanceof InterruptedOutcome)) {
                CommonUtils.unreachable();
                return;
            }
            if (((InterruptedOutcome) outcome).reschedule) {
                rescheduled = workerRun.stopWithReason(-256);
            } else {
                workerRun.setFailed(new FailureResult());
            }
            resultFlag.value = rescheduled;
        }
    }

    /**
     * Handles kind 28. The cancel check and setting running happen under one lock, so a cancel
     * cannot slip in between. If a cancel arrives during the action, running stays true and
     * onTaskCancelled is called outside the lock.
     */
    private final void runGuarded() {
        XdwPrintController xdwPrintController = (XdwPrintController) this.arg1;
        ConversionTask runner = (ConversionTask) this.arg2;
        Runnable action = (Runnable) this.arg3;
        synchronized (runner.lock) {
            if (runner.cancelled) {
                // A cancelled job's queued steps only release it, unless a running step does so.
                if (runner.running) {
                    return;
                }
                action = () -> xdwPrintController.releaseJobResources(runner);
            }
            runner.running = true;
        }
        try {
            action.run();
        } finally {
            boolean cancelled;
            synchronized (runner.lock) {
                cancelled = runner.cancelled;
                if (!cancelled) {
                    runner.running = false;
                }
            }
            if (cancelled) {
                xdwPrintController.releaseJobResources(runner);
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                PdfEditorSession pdfEditorSession = (PdfEditorSession) this.arg1;
                List pages = (List) this.arg2;
                Uri uri = (Uri) this.arg3;
                Handler handler = pdfEditorSession.handler;
                File file = null;
                // Handles kind 0: saves the selected pages to the target uri. The temporary file
                // is deleted in finally whether the save succeeds or fails.
                try {
                    file = PdfEditorCopyStore.prepare(pdfEditorSession.getApplication(), pdfEditorSession.documentFile.getPath(),
                            pdfEditorSession.displayName, pages, new PdfSaveProgressListener(pdfEditorSession, (byte) 1));
                    PdfEditorCopyStore.copyToNewDocument(pdfEditorSession.getApplication(), file, pdfEditorSession.documentPath,
                            pdfEditorSession.originalUri, uri, new PdfSaveProgressListener(pdfEditorSession, (byte) 2));
                    pdfEditorSession.draft.markSaved(pages);
                    // A failed journal or state write does not turn a completed copy into a failed
                    // save.
                    try {
                        pdfEditorSession.draft.writeJournal(pdfEditorSession.getApplication().getCacheDir(), pdfEditorSession.journalToken);
                    } catch (IOException ignored) {
                    }
                    pdfEditorSession.lastSaveCopy = true;
                    pdfEditorSession.savedCopy = uri;
                    pdfEditorSession.copySaved = true;
                    pdfEditorSession.saveSerial++;
                    try {
                        pdfEditorSession.writeSaveState();
                    } catch (IOException ignored) {
                    }
                    handler.post(new EditorPostAction(pdfEditorSession, (byte) 7));
                } catch (CancellationException e) {
                    handler.post(new EditorPostAction(pdfEditorSession, (byte) 8));
                } catch (Exception e) {
                    handler.post(new EditorPostAction(pdfEditorSession, (byte) 0));
                } catch (Error e) {
                    // An Error is handed to onSaveError on this thread instead of being posted.
                    pdfEditorSession.reportError(e);
                } finally {
                    if (file != null) {
                        file.delete();
                    }
                }
                return;
            }
            case 1: {
                TimeUnit timeUnit = TimeUnit.NANOSECONDS;
                ResultHolder result1 = (ResultHolder) this.arg1;
                ResultHolder result2 = (ResultHolder) this.arg2;
                PdfDocumentFile pdfFile = (PdfDocumentFile) this.arg3;
                // Handles kind 1. Both executors must already be shut down; otherwise
                // awaitTermination with Long.MAX_VALUE blocks this thread indefinitely. Interrupts
                // are retried and the flag is restored once waiting is done.
                try {
                    try {
                        if (result1 != null) {
                            boolean interrupted = false;
                            while (true) {
                                try {
                                    while (!((ThreadPoolExecutor) result1.executor).awaitTermination(Long.MAX_VALUE, timeUnit)) {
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
                        pdfFile.dispose();
                    } catch (Throwable th) {
                        Log.e("PdfFileDisposer", "Unable to close PDF document");
                    }
                } finally {
                    // onDocumentCloseFinished runs even when waiting or dispose fails.
                    PdfiumWorkCoordinator.onDocumentCloseFinished();
                }
                return;
            }
            case 2: {
                RunnableCallback runnableCallback = (RunnableCallback) this.arg1;
                Activity activity = (Activity) this.arg2;
                WebView webView = (WebView) this.arg3;
                // The callback always runs. The message is shown only if the activity is still
                // alive.
                runnableCallback.run();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ToastUtils.show(activity, HwpExportPreparation.failureMessage(webView));
                return;
            }
            case 3: {
                WorkEnqueuer workEnqueuer = (WorkEnqueuer) this.arg1;
                FutureHandle handle = (FutureHandle) this.arg2;
                WorkerRun workerRun = (WorkerRun) this.arg3;
                // A failed get leaves reschedule true.
                boolean reschedule = true;
                try {
                    reschedule = ((Boolean) handle.future.get()).booleanValue();
                } catch (InterruptedException | ExecutionException e) {
                    // keep the default of rescheduling
                }
                WorkSpec workId;
                ArrayList listeners;
                synchronized (workEnqueuer.lock) {
                    workId = WorkIds.of(workerRun.workSpec);
                    String workSpecId = workId.id;
                    // The worker is removed only if it is still this run, so a newer run of the
                    // same id survives.
                    if (workEnqueuer.findWorker(workSpecId) == workerRun) {
                        workEnqueuer.removeWorker(workSpecId);
                    }
                    WorkLogger.get().debug(WorkEnqueuer.TAG,
                            WorkEnqueuer.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
                    // Listeners are copied under the lock and called outside it, so a listener may
                    // change the list or take the lock itself.
                    listeners = new ArrayList<>(workEnqueuer.executionListeners);
                }
                int size = listeners.size();
                for (int index = 0; index < size; index++) {
                    ((ResultCallback2) listeners.get(index)).onExecuted(workId, reschedule);
                }
                return;
            }
            case 4: {
                PositionCache cache = (PositionCache) this.arg1;
                String documentKey = (String) this.arg2;
                ChangeTracker state = (ChangeTracker) this.arg3;
                // If one delete throws, the remaining keys are not deleted. The finally block
                // still clears the clearing flag and the active document.
                try {
                    for (String key : new String[]{"DOC_POSITION", "DOC_READED_PAGES", "DOC_TOTAL_PAGE_COUNT", "SHOW_PAGE_NUMBER"}) {
                        cache.reader.delete(key, documentKey);
                    }
                } catch (Exception e) {
                    cache.errorHandler.accept(e);
                } finally {
                    synchronized (cache.lock) {
                        state.pending = false;
                        cache.evictOld(null);
                    }
                }
                return;
            }
            case 5: {
                RecentFileRecoveryController controller = (RecentFileRecoveryController) this.arg1;
                String path = (String) this.arg2;
                RecentItem candidate = (RecentItem) this.arg3;
                // The restore happens only while the controller is active and the recent list
                // still has an item for the path.
                if (controller.isHostReady() && new RecentService().getItem(path) != null) {
                    controller.startOpen(candidate, path);
                }
                return;
            }
            case 6:
                handleRenderedTile();
                return;
            case 7: {
                PdfRenderState pdfRenderState = (PdfRenderState) this.arg1;
                ViewportConfig viewportConfig = (ViewportConfig) this.arg2;
                PageAccessException pageAccessException = (PageAccessException) this.arg3;
                // Errors from a stopped renderer or an outdated viewport are dropped without
                // logging.
                if (pdfRenderState.running && pdfRenderState.isCurrent(viewportConfig)) {
                    Log.e("PDFView", "Cannot open page " + pageAccessException.page, pageAccessException.getCause());
                }
                return;
            }
            case 8:
                SSControl.dispatchAction((SSControl) this.arg1, (Activity) this.arg2, (Object[]) this.arg3);
                return;
            case 9: {
                SaveFileExecutor saveFileExecutor = (SaveFileExecutor) this.arg1;
                Dialog dialog = (InsetsAwareDialog) this.arg2;
                View view = (TextInputEditText) this.arg3;
                if (dialog.isShowing() && view.hasFocus() && !saveFileExecutor.dismissing) {
                    AccessibilityHolder insetsController = ThemeUtils.getInsetsController(view);
                    if (insetsController != null) {
                        insetsController.impl.show(8);
                    }
                }
                return;
            }
            case 10: {
                UdfConversionController controller = (UdfConversionController) this.arg1;
                IoAction conversionTask = (IoAction) this.arg2;
                UdfConversionRequest request = (UdfConversionRequest) this.arg3;
                // Handles kind 10. A successful run leaves finishing to the task. A cancellation
                // finishes with no error, while exceptions and OutOfMemoryError are reported.
                try {
                    conversionTask.run();
                    return;
                } catch (CancellationException e) {
                    controller.finishConversion(request, null, null);
                    return;
                } catch (Exception e) {
                    controller.finishConversion(request, null, e);
                    return;
                } catch (OutOfMemoryError e) {
                    controller.finishConversion(request, null, e);
                    return;
                }
            }
            case 11: {
                UdfConversionController controller = (UdfConversionController) this.arg1;
                UdfConversionRequest request = (UdfConversionRequest) this.arg2;
                WebView webView = (WebView) this.arg3;
                HostActivity host = controller.getOwner();
                // The print is abandoned when the request was superseded or cancelled, the
                // controller is closed, there is no host, or the WebView is no longer alive.
                if (controller.currentTask != request || request.cancelled.get() || controller.closed.get() || host == null
                        || !WebViewHelper.isAlive(webView)) {
                    controller.finishConversion(request, null, null);
                    return;
                }
                // printingRequest is set before printing starts. On failure it is cleared only if
                // it still refers to this request. When print returns true, finishing is left to
                // the TypedHolder callback.
                controller.printingRequest = request;
                request.printing.set(true);
                try {
                    if (!WebViewPrinter.print(host, webView, request.outputFile.getPath(), new TypedHolder(controller, request, (byte) 11))) {
                        request.printing.set(false);
                        if (controller.printingRequest == request) {
                            controller.printingRequest = null;
                        }
                        controller.finishConversion(request, null, new IOException("UYAP PDF job unavailable"));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    request.printing.set(false);
                    if (controller.printingRequest == request) {
                        controller.printingRequest = null;
                    }
                    controller.finishConversion(request, null, e);
                    return;
                } catch (OutOfMemoryError e) {
                    request.printing.set(false);
                    if (controller.printingRequest == request) {
                        controller.printingRequest = null;
                    }
                    controller.finishConversion(request, null, e);
                    return;
                }
            }
            case 12: {
                UdfMediaStoreOpenActivity udfMediaStoreOpenActivity = (UdfMediaStoreOpenActivity) this.arg1;
                Uri uri = (Uri) this.arg3;
                String mimeType = (String) this.arg2;
                // forwarded is set before startActivity, so a failing start is not retried. The
                // activity finishes whenever an intent exists.
                AtomicBoolean forwarded = udfMediaStoreOpenActivity.destroyed;
                if (forwarded.get() || udfMediaStoreOpenActivity.isFinishing() || udfMediaStoreOpenActivity.isDestroyed()) {
                    return;
                }
                Intent intent = UdfMediaStoreOpenPolicy.forward(udfMediaStoreOpenActivity, uri, mimeType);
                // A null intent goes to handleUnsupported without finishing here.
                if (intent == null) {
                    udfMediaStoreOpenActivity.showLoadErrorAndFinish();
                    return;
                }
                forwarded.set(true);
                try {
                    udfMediaStoreOpenActivity.startActivity(intent);
                } catch (RuntimeException e) {
                    try {
                        ToastUtils.show(udfMediaStoreOpenActivity, R.string.err_msg_load_file);
                    } catch (RuntimeException ignored) {
                    }
                } finally {
                    udfMediaStoreOpenActivity.finish();
                }
                return;
            }
            case 13: {
                Context context = (Context) this.arg1;
                String path = (String) this.arg2;
                String dataUrl = (String) this.arg3;
                Bitmap bitmap = null;
                try {
                    if (ViewDjvuActivity.isValidThumbnail(context, path)) {
                        return;
                    }
                    // 44 is the comma that ends a data URL header. At least one character must
                    // follow it for Base64 decoding.
                    int indexOf = dataUrl.indexOf(44);
                    if (indexOf < 0 || indexOf >= dataUrl.length() - 1) {
                        return;
                    }
                    byte[] decode = Base64.decode(dataUrl.substring(indexOf + 1), 0);
                    int targetPixelSize = ThumbnailManager.getTargetPixelSize(context, 320);
                    bitmap = BitmapDecoder.decode(decode.length, targetPixelSize, decode);
                    // A blank or undecodable bitmap deletes the stored thumbnail. A failed save
                    // deletes it too, so no partial file remains.
                    if (bitmap != null && !ViewDjvuActivity.isBlankBitmap(bitmap)) {
                        if (!ThumbnailManager.saveThumbnail(context, bitmap, ThumbnailManager.getThumbnailFilePath(context, path), 320)) {
                            ThumbnailManager.deleteThumbnail(context, path);
                        }
                    } else {
                        ThumbnailManager.deleteThumbnail(context, path);
                    }
                } catch (Exception ignored) {
                } finally {
                    // The decoded bitmap is always recycled here, whether saved, rejected or
                    // interrupted by an exception.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                return;
            }
            case 14: {
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.arg1;
                View topView = (View) this.arg2;
                View bottomView = (View) this.arg3;
                // If systemUiVisible is set by the time this runs, the bars are left as they are.
                if (viewHtmlActivity.systemUiVisible) {
                    return;
                }
                topView.setVisibility(8);
                bottomView.setVisibility(8);
                viewHtmlActivity.updateNavigationBarHeight(false);
                return;
            }
            case 15: {
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity) this.arg1;
                View topView = (View) this.arg2;
                View bottomView = (View) this.arg3;
                if (viewHwpActivity.systemUiVisible) {
                    return;
                }
                topView.setVisibility(8);
                bottomView.setVisibility(8);
                viewHwpActivity.updateButtonsMargin(false);
                return;
            }
            case 16: {
                ViewLegacyWordRecoveryActivity viewLegacyWordRecoveryActivity = (ViewLegacyWordRecoveryActivity) this.arg1;
                File source = (File) this.arg2;
                Uri data = (Uri) this.arg3;
                boolean copied = false;
                try {
                    try (FileInputStream fileInputStream = new FileInputStream(source)) {
                        // Mode "wt" truncates the target before writing. A null stream counts as
                        // failure. Data is copied in 32 KiB chunks.
                        try (OutputStream openOutputStream = viewLegacyWordRecoveryActivity.getContentResolver().openOutputStream(data, "wt")) {
                            if (openOutputStream != null) {
                                byte[] buffer = new byte[32768];
                                while (true) {
                                    int read = fileInputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    openOutputStream.write(buffer, 0, read);
                                }
                            }
                            copied = openOutputStream != null;
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    copied = false;
                }
                viewLegacyWordRecoveryActivity.runOnUiThread(new ResultPoster(viewLegacyWordRecoveryActivity, copied, (byte) 7));
                return;
            }
            case 17: {
                ViewOdsActivity viewOdsActivity = (ViewOdsActivity) this.arg1;
                File source = (File) this.arg2;
                Uri data = (Uri) this.arg3;
                boolean copied = false;
                try {
                    try (FileInputStream fileInputStream = new FileInputStream(source)) {
                        try (OutputStream openOutputStream = viewOdsActivity.getContentResolver().openOutputStream(data, "wt")) {
                            if (openOutputStream != null) {
                                byte[] buffer = new byte[32768];
                                while (true) {
                                    int read = fileInputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    openOutputStream.write(buffer, 0, read);
                                }
                                openOutputStream.flush();
                            }
                            copied = openOutputStream != null;
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    copied = false;
                } finally {
                    // The source file is deleted whether the copy succeeds or fails. The result is
                    // posted to the UI thread.
                    source.delete();
                }
                viewOdsActivity.runOnUiThread(new ResultPoster(viewOdsActivity, copied, (byte) 8));
                return;
            }
            case 18: {
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) this.arg1;
                File source = (File) this.arg2;
                Runnable legacyOpenFallback = (Runnable) this.arg3;
                // repairInProgress allows only one repair at a time.
                if (viewOfficeActivity.isFinishing() || viewOfficeActivity.isDestroyed() || viewOfficeActivity.repairInProgress != null) {
                    return;
                }
                AtomicBoolean atomicBoolean = new AtomicBoolean(true);
                viewOfficeActivity.repairInProgress = atomicBoolean;
                androidx.appcompat.app.AlertDialog progressDialog = AppMessageDialog.show(viewOfficeActivity, android.R.string.dialog_alert_title,
                        R.string.legacy_word_repair_working, R.string.lbl_cancel,
                        new DelayedRunnable(atomicBoolean, legacyOpenFallback, (byte) 22), 0, null);
                // Without a progress dialog, the repair is not started and the legacy open path
                // runs at once.
                if (progressDialog == null) {
                    viewOfficeActivity.repairInProgress = null;
                    legacyOpenFallback.run();
                    return;
                }
                File recoveryDir = new File(viewOfficeActivity.getCacheDir(), "legacy-word-recovery");
                Uri sourceUri = ContentPathFinder.getIntentFileUri(viewOfficeActivity.getIntent());
                viewOfficeActivity.ioExecutor.execute(new OfficeTaskRunnable(progressDialog, sourceUri, source, recoveryDir,
                        legacyOpenFallback, atomicBoolean, viewOfficeActivity));
                return;
            }
            case 19: {
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) this.arg1;
                AtomicBoolean pending = (AtomicBoolean) this.arg2;
                LegacyWordRepairRunnable runnable = (LegacyWordRepairRunnable) this.arg3;
                // The result runs at once when no longer pending, when the activity is finishing
                // or destroyed, or when the lifecycle is at least RESUMED. Otherwise it is parked
                // in pendingRepairResult.
                if (!pending.get() || viewOfficeActivity.isFinishing() || viewOfficeActivity.isDestroyed()
                        || ((ActivityLifecycle) viewOfficeActivity.getLifecycle()).currentState.compareTo(LifecycleState.RESUMED) >= 0) {
                    runnable.run();
                    return;
                } else {
                    viewOfficeActivity.pendingRepairResult = runnable;
                    return;
                }
            }
            case 20: {
                MainControl mainControl = (MainControl) this.arg1;
                View sheetView = (View) this.arg2;
                Workbook workbook = (Workbook) this.arg3;
                mainControl.releaseRejectedXlsxWorksheet(sheetView, workbook);
                return;
            }
            case 21: {
                ViewPdfActivity viewPdfActivity = (ViewPdfActivity) this.arg1;
                View topView = (View) this.arg2;
                View bottomView = (View) this.arg3;
                if (viewPdfActivity.systemUiVisible) {
                    return;
                }
                // reservesToolbarSpace makes the top view INVISIBLE (4) rather than GONE (8), so
                // it keeps its layout space.
                topView.setVisibility(!viewPdfActivity.isVerticalScroll() ? 8 : 4);
                bottomView.setVisibility(8);
                viewPdfActivity.updateFooterMargin(false);
                return;
            }
            case 22: {
                ReaderScriptBridge readerScriptBridge = (ReaderScriptBridge) this.arg1;
                String gameId = (String) this.arg2;
                String pgn = (String) this.arg3;
                ViewPgnActivity viewPgnActivity = readerScriptBridge.activity;
                if (viewPgnActivity.isCurrentLoad(readerScriptBridge.pageIndex, viewPgnActivity.documentUrl)) {
                    viewPgnActivity.readingState = pgn;
                }
                return;
            }
            case 23: {
                ExecutorConfig executorConfig = (ExecutorConfig) this.arg1;
                dramerex.sa callback = (dramerex.sa) this.arg2;
                Context context = (Context) this.arg3;
                // Must not run on the main thread. The callback is always delivered on the main
                // looper.
                ThreadChecks.checkBackgroundThread();
                if (FeatureFlags.userAgentFlag.isEnabled()) {
                    UserAgentProvider.INSTANCE.fetch(executorConfig, new MultiTypeCallback((byte) 15, callback));
                } else {
                    if (executorConfig.preloadUserAgent) {
                        // The returned user agent string is not used.
                        WebSettings.getDefaultUserAgent(context.getApplicationContext());
                    }
                    new Handler(Looper.getMainLooper()).post(new RunnableDispatcher2((byte) 15, callback));
                }
                return;
            }
            case 24: {
                WebViewThumbnailScheduler webViewThumbnailScheduler = (WebViewThumbnailScheduler) this.arg1;
                WebView webView = (WebView) this.arg2;
                String path = (String) this.arg3;
                // pendingRunnable is cleared first, and scheduled is cleared on both paths, so
                // another capture can be scheduled.
                webViewThumbnailScheduler.pendingRunnable = null;
                Activity activity = webViewThumbnailScheduler.activity;
                // A capture needs a live, attached WebView with non-zero size and content height
                // inside a live activity.
                if (webViewThumbnailScheduler.released || !WebViewHelper.isAlive(webView) || activity.isFinishing() || activity.isDestroyed()
                        || webView.getWindowToken() == null || webView.getWidth() <= 0 || webView.getHeight() <= 0
                        || webView.getContentHeight() <= 0) {
                    webViewThumbnailScheduler.scheduled = false;
                    webViewThumbnailScheduler.retryThumbnail(webView, path);
                    return;
                }
                CreateWebViewThumbnailTask createWebViewThumbnailTask = new CreateWebViewThumbnailTask(activity, path, webView,
                        success -> {
                            // The scheduler is free again once the capture ends; a failed capture is retried.
                            webViewThumbnailScheduler.thumbnailTask = null;
                            webViewThumbnailScheduler.scheduled = false;
                            if (!success) {
                                webViewThumbnailScheduler.retryThumbnail(webView, path);
                            }
                        });
                createWebViewThumbnailTask.setWaitingDurationMillis(0L);
                createWebViewThumbnailTask.setCaptureAtThumbnailSize(true);
                webViewThumbnailScheduler.thumbnailTask = createWebViewThumbnailTask;
                webViewThumbnailScheduler.scheduled = false;
                AsyncTaskRunner.execute(createWebViewThumbnailTask, new String[]{""});
                return;
            }
            case 25:
                enqueueWork();
                return;
            case 26: {
                AtomicBoolean cancelled = (AtomicBoolean) this.arg1;
                FutureCompleter futureCompleter = (FutureCompleter) this.arg2;
                ActionCallback action = (ActionCallback) this.arg3;
                // A cancel seen before invoke skips it. Any Throwable, Errors included, fails the
                // future instead of escaping.
                if (cancelled.get()) {
                    return;
                }
                try {
                    futureCompleter.complete(action.invoke());
                    return;
                } catch (Throwable th) {
                    futureCompleter.completeExceptionally(th);
                    return;
                }
            }
            case 27:
                handleWorkerResult();
                return;
            case 28:
                runGuarded();
                return;
            default: {
                XdwThumbnailLoader xdwThumbnailLoader = (XdwThumbnailLoader) this.arg1;
                String path = (String) this.arg2;
                PendingCallback pendingCallback = (PendingCallback) this.arg3;
                Bitmap thumbnail = null;
                try {
                    // A decode failure or OutOfMemoryError leaves thumbnail null.
                    thumbnail = CommonUtils.decodeThumbnail(path);
                } catch (RuntimeException | OutOfMemoryError ignored) {
                }
                boolean post = xdwThumbnailLoader.handler.post(new ThumbnailDelivery(xdwThumbnailLoader, pendingCallback, thumbnail, (byte) 0));
                // Handler.post returns false when its looper is exiting. Nobody will then receive
                // the bitmap, so it is recycled here.
                if (post || thumbnail == null) {
                    return;
                }
                thumbnail.recycle();
                return;
            }
        }
    }
}
