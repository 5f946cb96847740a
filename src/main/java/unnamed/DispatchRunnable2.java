/*
 * Bundles many unrelated deferred actions into one Runnable. The constructor stores a kind code
 * and a target object. run() switches on the code, casts the target to the type that branch
 * expects and performs one action on it. Most branches are a single call, such as loading a
 * viewer's document, finishing an activity, disconnecting a connection or releasing a workbook. A
 * few carry real logic: delivering tablet preview results, restoring a search list's scroll
 * position, drawing a text-reader thumbnail, flushing pending key-value writes and applying queued
 * comic page geometry. Instances keep no shared state of their own; any sharing goes through the
 * targets' fields and locks.
 */
package unnamed;

import com.shockwave.pdfium.PdfDocument;

import java.util.List;

import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import net.telrario.office.fc.xls.Reader.WorkbookReader;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.converters.UdfDocxExporter;
import net.telrario.officereader.databinding.ActivitySearchBinding;
import net.telrario.officereader.tasks.CreateOfficeFilesThumbnailTask;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.epub.WebFragment;
import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import net.telrario.officereader.ui.activities.impl.XdwSearchController;
import net.telrario.officereader.ui.activities.search.TabletSearchLayout;
import net.telrario.officereader.ui.tablet.PreviewLoadTask;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;
import net.telrario.officereader.ui.text.TextReaderThumbnail;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Selects which branch of run() executes. Values 0 to 28 have their own case, and every other
     * value falls to the default branch.
     */
    public final byte kind;
    /**
     * Object the selected branch acts on. Each branch casts it to its own type, so a target that
     * doesn't match the kind fails with ClassCastException.
     */
    public final Object target;

    public DispatchRunnable2(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.token = 0;
        this.binding = null;
        this.pdf = null;
        this.path = null;
        this.fragmentManager = null;
    }

    // The PDF viewer's contents (kind 10, viewer first): the outline and the file's bookmarks are read
    // off the main thread, then the contents dialog is shown there if the document is still current.
    public final int token;
    public final ActivityViewPdfBinding binding;
    public final PdfFile pdf;
    public final String path;
    public final androidx.fragment.app.FragmentManager fragmentManager;

    public DispatchRunnable2(ViewPdfActivity activity, int token, ActivityViewPdfBinding binding, PdfFile pdf, String path,
                             androidx.fragment.app.FragmentManager fragmentManager, byte kind) {
        this.kind = kind;
        this.target = activity;
        this.token = token;
        this.binding = binding;
        this.pdf = pdf;
        this.path = path;
        this.fragmentManager = fragmentManager;
    }

    public final void loadContents() {
        ViewPdfActivity activity = (ViewPdfActivity) this.target;
        ArrayList items = new ArrayList();
        try {
            addOutline(items, pdf.getTableOfContents(), 0);
        } catch (RuntimeException e) {
            // An unreadable outline leaves the contents list empty; the bookmarks still show.
            items.clear();
        }
        BookmarkService service = activity.bookmarkService != null ? activity.bookmarkService : BookmarkService.newInstance();
        ArrayList bookmarks = service.getBookmarkItemItemsSnapshot(path);
        activity.runOnUiThread(new BackgroundTask(activity, token, binding, pdf, path, fragmentManager, items, bookmarks));
    }

    // Depth first, so each entry follows its parent with a level one deeper.
    public static void addOutline(ArrayList items, List<PdfDocument.Bookmark> bookmarks, int level) {
        if (bookmarks == null) return;
        for (PdfDocument.Bookmark bookmark : bookmarks) {
            items.add(ContentItem.newInstance(level, bookmark));
            if (bookmark.hasChildren()) addOutline(items, bookmark.getChildren(), level + 1);
        }
    }

    @Override
    public final void run() {
        if (this.pdf != null) {
            loadContents();
            return;
        }
        switch (this.kind) {
            case 0:
                // Delivers a finished preview only if this request is still the loader's current
                // one. The check, the clearing and the callback all run while the loader's lock is
                // held, so isCurrent and the reset of current are seen together.
                PreviewLoadTask request = (PreviewLoadTask) this.target;
                synchronized (request.loader.lock) {
                    boolean current = request.loader.isCurrentLoad(request);
                    TabletPreviewLoader tabletPreviewLoader = request.loader;
                    if (current) {
                        TabletPreviewLoader.Callback callback = request.callback;
                        TabletPreviewLoader.Result result = request.result;
                        // The request's fields are cleared and current is set to null before the
                        // callback runs, so the request no longer refers to the result it hands
                        // over.
                        request.callback = null;
                        request.result = null;
                        request.postedMessage = null;
                        tabletPreviewLoader.currentTask = null;
                        try {
                            // With no callback the result has no receiver, so it is recycled here.
                            // A callback with a null result means nothing is delivered.
                            if (callback != null && result != null) {
                                callback.onLoaded(result);
                            } else if (result != null) {
                                result.recycle();
                            }
                        } finally {
                            // The finally block makes the loader move on to its next request even
                            // when onLoaded throws.
                            request.loader.startPending();
                        }
                    } else {
                        // A superseded request only drops its own result, recycling it. The
                        // loader's current request is left untouched and startNext is not called.
                        TabletPreviewLoader.Result staleResult = request.result;
                        if (staleResult != null) {
                            staleResult.recycle();
                        }
                        request.result = null;
                        request.callback = null;
                        request.postedMessage = null;
                    }
                }
                return;
            case 1:
                TabletSearchLayout searchLayout = (TabletSearchLayout) this.target;
                ActivitySearchBinding searchBinding = searchLayout.binding;
                // A pendingPosition of -1 means no scroll is waiting, and a detached layout is not
                // touched.
                if (searchLayout.disposed || searchLayout.scrollPosition == -1) {
                    return;
                }
                // While the RecyclerView is computing a layout, the scroll is deferred by posting
                // restoreScrollTask for a later pass, with pendingPosition still set.
                if (searchBinding.recyclerview.isComputingLayout()) {
                    searchBinding.recyclerview.post(searchLayout.scrollTask);
                    return;
                }
                RecyclerView.LayoutManager layoutManager = searchBinding.recyclerview.getLayoutManager();
                // Only a LinearLayoutManager gets scrollToPositionWithOffset. With any other
                // manager the position is still cleared below, so the restore is dropped rather
                // than retried.
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(searchLayout.scrollPosition, searchLayout.scrollOffset);
                }
                // Resetting to -1 keeps a later run from scrolling again.
                searchLayout.scrollPosition = -1;
                return;
            case 2:
                ((TextInputLayout) this.target).getEditText().requestLayout();
                return;
            case 3:
                TextReaderThumbnail textReaderThumbnail = (TextReaderThumbnail) this.target;
                RecyclerView recyclerView = textReaderThumbnail.recyclerView;
                // A detached view is not drawn, and no retry is scheduled.
                if (!recyclerView.isAttachedToWindow()) {
                    return;
                }
                int width = recyclerView.getWidth();
                // height is the content height without paddings. For example, 2000 tall with 40
                // top and 60 bottom padding gives 1900.
                int paddedHeight = recyclerView.getHeight() - recyclerView.getPaddingTop();
                int paddingBottom = recyclerView.getPaddingBottom();
                int height = paddedHeight - paddingBottom;
                boolean hasText = false;
                for (int childIndex = 0; childIndex < recyclerView.getChildCount(); childIndex++) {
                    View childAt = recyclerView.getChildAt(childIndex);
                    // Capture waits for at least one TextView child with text, so an empty first
                    // layout is not used as the thumbnail.
                    if ((childAt instanceof TextView) && ((TextView) childAt).length() > 0) {
                        hasText = true;
                    }
                }
                if (width <= 0 || height <= 0 || !hasText) {
                    // attempts is decremented on every failed try, but the old value is the one
                    // tested. Starting from 3, this gives three retries 150 ms apart and leaves
                    // attempts at -1.
                    int attemptsLeft = textReaderThumbnail.attempts;
                    textReaderThumbnail.attempts = attemptsLeft - 1;
                    if (attemptsLeft > 0) {
                        recyclerView.postDelayed(textReaderThumbnail.hideTask, 150L);
                        return;
                    }
                    return;
                }
                Context context = recyclerView.getContext();
                // The larger side is scaled to the target size. If getTargetPixelSize returns 320
                // for a 1080 by 1900 area, scale = 320/1900 ≈ 0.168 and the bitmap is 182 by 320.
                float scale = (float) ThumbnailManager.getTargetPixelSize(context, 320) / Math.max(width, height);
                float scaledWidth = width * scale;
                float scaledHeight = height * scale;
                Bitmap bitmap = null;
                try {
                    try {
                        // Math.max(1, …) keeps each side at least one pixel for very thin views.
                        // RGB_565 uses two bytes per pixel, half of ARGB_8888.
                        bitmap = Bitmap.createBitmap(Math.max(1, Math.round(scaledWidth)), Math.max(1, Math.round(scaledHeight)), Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        // Scaling first and then translating by -paddingTop maps the content top
                        // to the bitmap's top edge, so the top padding is not drawn.
                        canvas.scale(scale, scale);
                        canvas.translate(0.0f, -recyclerView.getPaddingTop());
                        recyclerView.draw(canvas);
                        // The task takes over the bitmap, so it is not recycled here.
                        AsyncTaskRunner.execute(new CreateOfficeFilesThumbnailTask(recyclerView.getContext(), textReaderThumbnail.path, bitmap));
                        return;
                    } catch (RuntimeException | OutOfMemoryError e) {
                        ErrorLogger.log(e);
                    }
                } catch (Throwable th) {
                    // Any other throwable recycles the bitmap before propagating.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    throw th;
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return;
            case 4:
                ((Runnable) this.target).run();
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException("UYAP DOCX export cancelled");
                }
                return;
            case 5:
                TextStorage keysWriter = (TextStorage) this.target;
                ((AtomicReference) keysWriter.pendingTask).set(null);
                Map<String, String> snapshot = null;
                synchronized (keysWriter) {
                    // Only a marked store is copied, and the copy is taken under the store's own
                    // lock. The mark is cleared on the same reference inside the writer's lock, so
                    // for code that also locks the writer, copying and unmarking happen as one
                    // step.
                    if (((AtomicMarkableReference) keysWriter.entries).isMarked()) {
                        KeyMap store = (KeyMap) ((AtomicMarkableReference) keysWriter.entries).getReference();
                        synchronized (store) {
                            snapshot = Collections.unmodifiableMap(new HashMap(store.values));
                        }
                        AtomicMarkableReference keysReference = (AtomicMarkableReference) keysWriter.entries;
                        keysReference.set((KeyMap) keysReference.getReference(), false);
                    }
                }
                // The write uses the unmodifiable copy and runs without holding either lock. When
                // the store was not marked, nothing is written.
                if (snapshot != null) {
                    StorageOwner converter = (StorageOwner) keysWriter.owner;
                    ((KeyValueStore) converter.store).write((String) converter.id, keysWriter.flag, snapshot);
                    return;
                }
                return;
            case 6:
                ViewCodeActivity codeActivity = (ViewCodeActivity) this.target;
                codeActivity.loadDocument();
                return;
            case 7:
                DeferredActivityAction pendingAction = (DeferredActivityAction) this.target;
                // Geometry is applied only while the activity is not destroyed and the pager's
                // scroll state is 0 (idle). Otherwise the queued pages stay queued for a later
                // run.
                if (((ViewComicActivity) pendingAction.target).destroyed || ((ViewComicActivity) pendingAction.target).binding.viewPager.getScrollState() != 0) {
                    return;
                }
                // The loop walks a copy because it removes entries from pendingGeometryPages.
                // Integer.valueOf makes remove drop the page value rather than the element at that
                // index.
                ArrayList pages = new ArrayList(((ViewComicActivity) pendingAction.target).pendingGeometryPages);
                for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                    int page = ((Integer) pages.get(pageIndex)).intValue();
                    ((ViewComicActivity) pendingAction.target).pendingGeometryPages.remove(Integer.valueOf(page));
                    ((ViewComicActivity) pendingAction.target).applyPageGeometry(page);
                }
                return;
            case 8:
                ViewDjvuActivity djvuActivity = (ViewDjvuActivity) this.target;
                djvuActivity.loadDocument();
                return;
            case 9:
                ViewEmailEmlActivity emlActivity = (ViewEmailEmlActivity) this.target;
                emlActivity.loadDocument();
                return;
            case 10:
                ViewEmailMsgActivity msgActivity = (ViewEmailMsgActivity) this.target;
                msgActivity.reloadDocument();
                return;
            case 11:
                ViewMhtmlActivity mhtmlActivity = (ViewMhtmlActivity) this.target;
                mhtmlActivity.loadDocument();
                return;
            case 12:
                ((ViewLegacyWordRecoveryActivity) this.target).finish();
                return;
            case 13:
                ViewPgnActivity pgnActivity = (ViewPgnActivity) this.target;
                pgnActivity.loadDocument();
                return;
            case 14:
                ViewRtfActivity rtfActivity = (ViewRtfActivity) this.target;
                rtfActivity.setupDocumentView();
                return;
            case 15:
                WPControl.updateLayout((WPControl) this.target);
                return;
            case 16:
                ((IMainFrame) this.target).completeLayout();
                return;
            case 17:
                WebFragment webFragment = (WebFragment) this.target;
                webFragment.scrollToNavigationTarget();
                return;
            case 18:
                ((dramerex.LoadSuccessCallback) this.target).onSuccess(new SupportFactory((byte) 24));
                return;
            case 19:
                ViewModelProviderHelper viewModelProviderHelper = (ViewModelProviderHelper) this.target;
                ((EventDatabaseHelper) viewModelProviderHelper.database).submit(new CallbackAdapter((byte) 21, viewModelProviderHelper));
                return;
            case 20:
                ((Workbook) this.target).destroy();
                return;
            case 21:
                WorkbookReader.release((WorkbookReader) this.target);
                return;
            case 22:
                ((XdwPrintController) this.target).cancel();
                return;
            case 23:
                ((XdwSearchController) this.target).sendSearch();
                return;
            case 24:
                dramerex.AdOverlayHost overlayHost = (dramerex.AdOverlayHost) this.target;
                synchronized (overlayHost) {
                    // Nothing happens while closed is set or while container's getContext() returns
                    // null. The spacer, a full-width View of zero height, is created once and cached
                    // in spacer. It is added to container only when container isn't already its
                    // parent, so repeated runs don't add it twice.
                    if (!overlayHost.closed.get()) {
                        Context hostContext = overlayHost.container.getContext();
                        if (hostContext != null) {
                            View spacer = overlayHost.spacer;
                            if (spacer == null) {
                                spacer = new View(hostContext);
                                spacer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
                                overlayHost.spacer = spacer;
                            }
                            if (!overlayHost.container.equals(spacer.getParent())) {
                                overlayHost.container.addView(overlayHost.spacer);
                            }
                        }
                    }
                }
                return;
            case 25:
                dramerex.NetworkMonitor networkHost = (dramerex.NetworkMonitor) this.target;
                NetworkCallbackDispatcher networkCallback = new NetworkCallbackDispatcher((byte) 4, networkHost);
                try {
                    Object connectivityService = networkHost.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getClass() throws on a null service. That failure and any failure to
                    // register are caught and ignored, leaving no callback registered.
                    connectivityService.getClass();
                    ((ConnectivityManager) connectivityService).registerDefaultNetworkCallback(networkCallback);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 26:
                ((HttpURLConnection) this.target).disconnect();
                return;
            case 27:
                dramerex.ScheduledRun scheduleRequest = (dramerex.ScheduledRun) this.target;
                dramerex.RetryableAction scheduler = scheduleRequest.action.get();
                long delay = scheduleRequest.delayMillis;
                if (delay > 0) {
                    // A positive delay hands a kind 29 runnable to scheduler.scheduler.schedule with
                    // that delay. Kind 29 has no case, so it reaches the default branch, which calls
                    // run() on the scheduler. A delay of 0 or less calls run() at once.
                    scheduler.scheduler.schedule(new DispatchRunnable2((byte) 29, scheduler), delay);
                    return;
                } else {
                    scheduler.run();
                    return;
                }
            case 28:
                dramerex.AppOpsWatcher appOpsHost = (dramerex.AppOpsWatcher) this.target;
                dramerex.AppOpActiveListener activeListener = new dramerex.AppOpActiveListener(appOpsHost);
                try {
                    Object appOpsService = appOpsHost.context.getSystemService(Context.APP_OPS_SERVICE);
                    // As in kind 25, a null service or a failure to start watching is caught and
                    // ignored, so nothing is watched.
                    appOpsService.getClass();
                    ((AppOpsManager) appOpsService).startWatchingActive(dramerex.AppOpsWatcher.WATCHED_OPS, appOpsHost.executor, activeListener);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            // Every kind without a case, such as 29 from case 27, treats the target as the
            // scheduler type and calls run() on it.
            default:
                ((dramerex.RetryableAction) this.target).run();
                return;
        }
    }
}
