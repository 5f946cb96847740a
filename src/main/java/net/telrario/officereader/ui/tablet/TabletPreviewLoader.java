package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.utils.HwpDocumentSession;

import unnamed.AppUtils;
import unnamed.ArchiveException;
import unnamed.CancelSignal2;
import unnamed.DocumentPreviewResult;
import unnamed.EditStatusSupplier;
import unnamed.FileExtensions;
import unnamed.FileInfoSupplier;
import unnamed.JtdPreviewReader;
import unnamed.NamedThreadFactory;
import unnamed.PendingLoad;
import unnamed.PreviewEditStatusSupplier;
import unnamed.PreviewExtractor;
import unnamed.PreviewResult;

public final class TabletPreviewLoader implements AutoCloseable {
    private static final int TEXT_PREVIEW_BYTES = 65_536;

    public interface Callback {
        void onLoaded(@NonNull Result result);
    }

    public static final class Result {
        public final Bitmap bitmap;
        public final String text;
        public final TabletPreviewContent content;
        @NonNull
        public final Map<TabletPreviewContent.Block, Bitmap> contentImages;
        public final HwpDocumentSession hwpSession;
        public final int pageIndex;
        public final int pageCount;
        public final boolean cover;
        public final boolean embedded;
        public final boolean truncated;
        public final boolean locked;
        public final boolean unavailable;
        public final long sizeBytes;
        public final long modifiedMillis;
        public final FailureReason failureReason;
        public final TabletMarkdownEditAvailability.Status markdownEditAvailability;
        public final TabletHwpEditAvailability.Status hwpEditAvailability;
        public final TabletPreviewEditAvailability.Status previewEditAvailability;

        public Result(Bitmap bitmap, String text, int pageCount, boolean cover, boolean truncated, boolean locked,
                      boolean unavailable) {
            this(bitmap, text, null, null, pageCount, cover, false, truncated, locked, unavailable,
                    unavailable ? FailureReason.NO_PREVIEW : FailureReason.NONE);
        }

        public Result(Bitmap bitmap, String text, TabletPreviewContent content, HwpDocumentSession hwpSession,
                      int pageCount, boolean cover, boolean embedded, boolean truncated, boolean locked,
                      boolean unavailable, FailureReason failureReason) {
            this(bitmap, text, content, hwpSession, 0, pageCount, cover, embedded, truncated, locked, unavailable,
                    failureReason, 0L, 0L, null, null, null, Collections.emptyMap());
        }

        public Result(Bitmap bitmap, String text, TabletPreviewContent content, HwpDocumentSession hwpSession,
                      int pageIndex, int pageCount, boolean cover, boolean embedded, boolean truncated,
                      boolean locked, boolean unavailable, FailureReason failureReason, long sizeBytes,
                      long modifiedMillis,
                      TabletMarkdownEditAvailability.Status markdownEditAvailability,
                      TabletHwpEditAvailability.Status hwpEditAvailability,
                      TabletPreviewEditAvailability.Status previewEditAvailability,
                      @NonNull Map<TabletPreviewContent.Block, Bitmap> contentImages) {
            this.bitmap = bitmap;
            this.text = text;
            this.content = content;
            this.contentImages = Collections.unmodifiableMap(new IdentityHashMap<>(contentImages));
            this.hwpSession = hwpSession;
            this.pageIndex = pageIndex;
            this.pageCount = pageCount;
            this.cover = cover;
            this.embedded = embedded;
            this.truncated = truncated;
            this.locked = locked;
            this.unavailable = unavailable;
            this.sizeBytes = sizeBytes;
            this.modifiedMillis = modifiedMillis;
            this.failureReason = failureReason;
            this.markdownEditAvailability = markdownEditAvailability;
            this.hwpEditAvailability = hwpEditAvailability;
            this.previewEditAvailability = previewEditAvailability;
        }

        public static Result fromContent(TabletPreviewContent content) {
            return new Result(null, null, content, null, 0, false, false, content.truncated,
                    false, false, FailureReason.NONE);
        }

        public static Result fromBitmap(Bitmap bitmap, String text, boolean truncated) {
            return new Result(bitmap, text, null, null, 0, bitmap != null, true, truncated,
                    false, false, FailureReason.NONE);
        }

        public static Result fromFailure(FailureReason reason) {
            return new Result(null, null, null, null, 0, false, false, false, false, true, reason);
        }

        public static Result fromLockState(boolean locked) {
            return new Result(null, null, 0, false, false, locked, true);
        }

        public final Result withContentImages(IdentityHashMap<TabletPreviewContent.Block, Bitmap> images) {
            return new Result(bitmap, text, content, hwpSession, pageIndex, pageCount, cover, embedded, truncated,
                    locked, unavailable, failureReason, sizeBytes, modifiedMillis, markdownEditAvailability,
                    hwpEditAvailability, previewEditAvailability, images);
        }

        public void recycle() {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            for (Bitmap contentBitmap : contentImages.values()) {
                if (!contentBitmap.isRecycled()) contentBitmap.recycle();
            }
            if (hwpSession != null) hwpSession.close();
        }
    }

    public enum FailureReason { NONE, NO_PREVIEW, UNREADABLE, PERMISSION, EMPTY }

    public final Object lock = new Object();
    public final Context context;
    public final ThreadPoolExecutor executor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public PreviewLoadTask currentTask;
    public PendingLoad pendingTask;
    public long generation;
    public boolean closed;

    public TabletPreviewLoader(@NonNull Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalArgumentException("An application context is required");
        }
        this.context = context.getApplicationContext();
        executor = new ThreadPoolExecutor(
                1,
                1,
                30L,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(1),
                new NamedThreadFactory((byte) 3, "tablet-preview"));
        executor.allowCoreThreadTimeOut(true);
    }

    public void load(@Nullable String filePath, int expectedModified, int maxDimension, @NonNull Callback callback) {
        if (callback == null) throw new IllegalArgumentException("A callback is required");
        synchronized (lock) {
            cancelCurrent();
            if (closed) return;
            PreviewLoadTask task = new PreviewLoadTask(
                    this, filePath, Math.max(1, Math.min(maxDimension, 1400)), callback, generation);
            currentTask = task;
            executor.execute(task);
        }
    }

    public void loadFileInfo(@Nullable String absolutePath, @Nullable String displayPath,
                             @NonNull Consumer<TabletPreviewFileInfo> callback) {
        enqueue(new FileInfoSupplier(this, absolutePath, displayPath, (byte) 3), callback);
    }

    public void checkHwpEditAvailability(@NonNull String filePath,
                                         @NonNull Consumer<TabletHwpEditAvailability.Status> callback) {
        enqueue(new EditStatusSupplier(filePath, (byte) 2), callback);
    }

    public void checkMarkdownEditAvailability(@NonNull String filePath,
                                              @NonNull Consumer<TabletMarkdownEditAvailability.Status> callback) {
        enqueue(new EditStatusSupplier(filePath, (byte) 1), callback);
    }

    public void checkPreviewEditAvailability(@NonNull String filePath,
                                             @NonNull Consumer<TabletPreviewEditAvailability.Status> callback) {
        enqueue(new PreviewEditStatusSupplier(this, filePath, (byte) 7), callback);
    }

    public final void enqueue(@NonNull Supplier<?> supplier, @NonNull Consumer<?> callback) {
        if (callback == null) throw new IllegalArgumentException("A callback is required");
        synchronized (lock) {
            PendingLoad previous = pendingTask;
            pendingTask = null;
            if (previous != null) {
                previous.callback = null;
                executor.remove(previous);
                Runnable posted = (Runnable) previous.posted;
                if (posted != null) mainHandler.removeCallbacks(posted);
                previous.posted = null;
            }
            if (!closed) {
                pendingTask = new PendingLoad(this, supplier, callback);
                startPending();
            }
        }
    }

    public void cancel() {
        synchronized (lock) {
            cancelCurrent();
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (closed) return;
            closed = true;
            cancelCurrent();
            executor.shutdown();
        }
    }

    public final void cancelCurrent() {
        generation++;
        PendingLoad pending = pendingTask;
        pendingTask = null;
        if (pending != null) {
            pending.callback = null;
            executor.remove(pending);
            Runnable posted = (Runnable) pending.posted;
            if (posted != null) mainHandler.removeCallbacks(posted);
            pending.posted = null;
        }
        PreviewLoadTask task = currentTask;
        currentTask = null;
        if (task == null) return;
        task.callback = null;
        executor.remove(task);
        Runnable posted = task.postedMessage;
        if (posted != null) mainHandler.removeCallbacks(posted);
        task.postedMessage = null;
        Result result = task.result;
        if (result != null) {
            result.recycle();
        }
        task.result = null;
    }

    public final void startPending() {
        PendingLoad pending = pendingTask;
        if (closed || currentTask != null || pending == null || pending.started) return;
        pending.started = true;
        executor.execute(pending);
    }

    public final boolean isCurrentTask(@NonNull PendingLoad task) {
        synchronized (lock) {
            return !closed && pendingTask == task;
        }
    }

    public final boolean isCurrentLoad(PreviewLoadTask task) {
        synchronized (lock) {
            return !closed && currentTask == task && generation == task.stamp;
        }
    }

    /**
     * Returns the smallest power-of-two sample size that keeps the decoded image within the
     * dimension and pixel limits, or -1 when none does.
     */
    public static int computeSampleSize(BitmapFactory.Options bounds, int maxDimension, long maxPixels) {
        int limit = Math.max(1, Math.min(maxDimension, 1200));
        int sampleSize = 1;
        while (true) {
            double width = Math.ceil(bounds.outWidth / (double) sampleSize);
            double height = Math.ceil(bounds.outHeight / (double) sampleSize);
            if (width <= limit && height <= limit && height * width <= Math.max(1L, maxPixels)) {
                return sampleSize;
            }
            if (sampleSize > 1073741823) {
                return -1;
            }
            sampleSize <<= 1;
        }
    }

    public static boolean isDocumentExtension(String extension) {
        return extension.equals("hwp") || extension.equals("hwpx") || extension.equals("epub")
                || extension.equals("fb2") || extension.equals("udf")
                || extension.equals("odt") || extension.equals("odp");
    }

    public static boolean isPlainTextExtension(String path) {
        return FileExtensions.hasExtensionIn(path, FileExtensions.textFormats)
                || FileExtensions.hasExtensionIn(path, FileExtensions.markdownFormats)
                || FileExtensions.hasExtensionIn(path, FileExtensions.delimitedFormats)
                || FileExtensions.hasExtensionIn(path, FileExtensions.htmlFormats)
                || FileExtensions.hasExtension(path, "xml")
                // Source code, JSON, XML and configuration files (ini, yml, properties, ...).
                || FileExtensions.hasExtensionIn(path, FileExtensions.codeFormats);
    }

    /** Keeps the bitmap only while the load is current and the bitmap fits the size limits. */
    public final Bitmap fitOrRecycle(PreviewLoadTask task, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int limit = Math.max(1, Math.min(task.requestId, 1200));
        if (isCurrentLoad(task) && bitmap.getWidth() <= limit && bitmap.getHeight() <= limit
                && (long) bitmap.getWidth() * bitmap.getHeight() <= 2_000_000L) {
            return bitmap;
        }
        bitmap.recycle();
        return null;
    }

    public final Bitmap decodeSampled(PreviewLoadTask task, byte[] bytes, long maxPixels) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth < 1 || bounds.outHeight < 1 || !isCurrentLoad(task)) {
            return null;
        }
        int sampleSize = computeSampleSize(bounds, task.requestId, maxPixels);
        if (sampleSize < 1) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (OutOfMemoryError outOfMemory) {
            return null;
        }
        return fitOrRecycle(task, decoded);
    }

    public final TabletPreviewEditAvailability.Status resolvePreviewEditStatus(@NonNull String filePath) {
        TabletPreviewEditAvailability.Format format =
                TabletPreviewEditAvailability.formatFor(filePath);
        if (format != TabletPreviewEditAvailability.Format.PDF) {
            return TabletPreviewEditAvailability.inspect(filePath);
        }
        Context context = this.context;
        if (filePath == null || filePath.isEmpty()) {
            return TabletPreviewEditAvailability.Status.MISSING;
        }
        if (TabletPreviewEditAvailability.formatFor(filePath)
                != TabletPreviewEditAvailability.Format.PDF) {
            return TabletPreviewEditAvailability.Status.UNSUPPORTED;
        }
        if (Thread.currentThread().isInterrupted()) {
            return TabletPreviewEditAvailability.Status.UNREADABLE;
        }
        try {
            File file = new File(filePath);
            Path path = file.toPath();
            if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                return TabletPreviewEditAvailability.Status.MISSING;
            }
            if (!Files.isReadable(file.toPath())) {
                return TabletPreviewEditAvailability.Status.UNREADABLE;
            }
            long initialSize = Files.size(file.toPath());
            long initialTime =
                    Files.getLastModifiedTime(file.toPath(), LinkOption.NOFOLLOW_LINKS).toMillis();
            Object initialKey = FileKeyHelper.getFileKey(file);
            if (initialSize == 0) return TabletPreviewEditAvailability.Status.UNSUPPORTED;
            if (initialKey == null) return TabletPreviewEditAvailability.Status.UNREADABLE;
            boolean editable = false;
            PdfiumCore core = new PdfiumCore(context);
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(
                    file, ParcelFileDescriptor.MODE_READ_ONLY)) {
                PdfDocument document = core.newDocument(descriptor);
                try {
                    editable = core.getPageCount(document) > 0 && core.canEditAnnotations(document);
                } finally {
                    core.closeDocument(document);
                }
            }
            // The file must not have changed while the document was inspected
            if (Thread.currentThread().isInterrupted()
                    || !Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS)
                    || !initialKey.equals(FileKeyHelper.getFileKey(file))
                    || initialSize != Files.size(file.toPath())
                    || initialTime != Files.getLastModifiedTime(
                    file.toPath(), LinkOption.NOFOLLOW_LINKS).toMillis()) {
                return TabletPreviewEditAvailability.Status.UNREADABLE;
            }
            return editable ? TabletPreviewEditAvailability.Status.ALLOWED
                    : TabletPreviewEditAvailability.Status.UNSUPPORTED;
        } catch (NoSuchFileException e) {
            return TabletPreviewEditAvailability.Status.MISSING;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            return TabletPreviewEditAvailability.Status.UNREADABLE;
        }
    }

    public final Result loadFile(PreviewLoadTask task) throws Exception {
        String path = task.path;
        if (path == null || path.isEmpty()) return Result.fromLockState(false);
        File file = new File(path);
        if (!file.isFile() || !isCurrentLoad(task)) return Result.fromFailure(FailureReason.UNREADABLE);
        long expectedModified = file.lastModified();
        long expectedSize = file.length();
        task.expectedModified = expectedModified;
        task.expectedLength = expectedSize;
        if (!file.canRead()) return Result.fromFailure(FailureReason.PERMISSION);
        Context appContext = context;
        if (LockedFileHelper.isLockedFile(appContext, path)) {
            return Result.fromLockState(true);
        }
        Result result = null;
        Result replacement;
        try {
            if (FileExtensions.hasExtensionIn(path, FileExtensions.pdfFormats)) {
                task.expectedFileKey = FileKeyHelper.getFileKey(file);
                result = renderPdfFirstPage(task, file);
            } else if (isPlainTextExtension(path)) {
                result = readTextFile(task, file);
            } else {
                result = loadByExtension(task, file);
            }
            if (isCurrentLoad(task)
                    && expectedSize == file.length()
                    && expectedModified == file.lastModified()) {
                if (!LockedFileHelper.isLockedFile(appContext, path)) {
                    return result;
                }
                replacement = Result.fromLockState(true);
            } else {
                replacement = Result.fromLockState(false);
            }
        } catch (Throwable e) {
            if (result != null) result.recycle();
            throw e;
        }
        result.recycle();
        return replacement;
    }

    public final Result renderContent(PreviewLoadTask task, TabletPreviewContent parsedContent) {
        IdentityHashMap<TabletPreviewContent.Block, Bitmap> images = new IdentityHashMap<>();
        int imageBlocks = 0;
        for (TabletPreviewContent.Block block : parsedContent.blocks) {
            if (block.hasImage() && ++imageBlocks == 4) break;
        }
        long remainingPixels = 2_000_000L / Math.max(1, imageBlocks);
        boolean keepImages = false;
        try {
            for (TabletPreviewContent.Block block : parsedContent.blocks) {
                if (!isCurrentLoad(task) || images.size() >= 4) break;
                if (!block.hasImage()) continue;
                byte[] hostile = block.imageBytes();
                if (hostile == null) continue;
                Bitmap bitmap;
                try {
                    bitmap = decodeSampled(task, hostile, remainingPixels);
                } catch (RuntimeException allocationFailed) {
                    continue;
                }
                if (bitmap == null) continue;
                if ((long) bitmap.getWidth() * bitmap.getHeight() > remainingPixels) {
                    bitmap.recycle();
                    continue;
                }
                images.put(block, bitmap);
            }
            if (!isCurrentLoad(task)) return Result.fromLockState(false);
            boolean usable = false;
            for (TabletPreviewContent.Block block : parsedContent.blocks) {
                if (!block.text.trim().isEmpty() || !block.rows.isEmpty()) {
                    usable = true;
                    break;
                }
            }
            if (!usable && images.isEmpty())
                return Result.fromFailure(FailureReason.UNREADABLE);
            Result result = Result.fromContent(parsedContent).withContentImages(images);
            keepImages = true;
            return result;
        } finally {
            // The images belong to the result only when it is returned
            if (!keepImages) {
                for (Bitmap bitmap : images.values()) {
                    if (!bitmap.isRecycled()) bitmap.recycle();
                }
            }
        }
    }

    @Nullable
    public final Result loadHwpSession(
            @NonNull PreviewLoadTask task, @NonNull File file,
            @NonNull PreviewResult extracted, @NonNull CancelSignal2 signal) {
        if (!extracted.cover || extracted.locked || !signal.getAsBoolean()) return null;
        HwpDocumentSession session = null;
        Bitmap previewBitmap = null;
        try {
            if (file.length() > 0L && file.length() <= 16_777_216L) {
                try {
                    long budget = Math.min(16_777_216L,
                            HwpDocumentSession.inputBudget(Runtime.getRuntime().maxMemory()));
                    session = HwpDocumentSession.prepare(context.getCacheDir(), file, budget, signal);
                } catch (IOException unavailable) {
                    session = null;
                }
            }
            if (!signal.getAsBoolean()) return Result.fromLockState(false);
            byte[] imageBytes = (byte[]) extracted.imageBytes;
            if (imageBytes != null) {
                try {
                    previewBitmap = decodeSampled(task, imageBytes, 2_000_000L);
                } catch (RuntimeException allocationFailed) {
                    previewBitmap = null;
                }
            }
            if (!signal.getAsBoolean()) return Result.fromLockState(false);
            if (session == null && previewBitmap == null
                    && (extracted.text == null || extracted.text.trim().isEmpty())) {
                return null;
            }
            Result result = new Result(previewBitmap, extracted.text, null, session, 0,
                    previewBitmap != null, true, extracted.embedded, false, false,
                    FailureReason.NONE);
            session = null;
            previewBitmap = null;
            return result;
        } finally {
            if (previewBitmap != null && !previewBitmap.isRecycled()) previewBitmap.recycle();
            if (session != null) session.close();
        }
    }

    public final Result loadByExtension(PreviewLoadTask task, File file) throws Exception {
        String path = task.path;
        int requestedSize = task.requestId;
        Context appContext = context;
        String filename = file.getName();
        int extensionIndex = filename.lastIndexOf('.');
        String extension = extensionIndex < 0
                ? "" : filename.substring(extensionIndex + 1).toLowerCase(Locale.ROOT);
        long deadline = System.nanoTime() + 4_000_000_000L;
        CancelSignal2 signal = new CancelSignal2((byte) 1, deadline, this, task);
        FailureReason failureReason = FailureReason.NO_PREVIEW;
        // Whether the stored thumbnail may be used when no preview could be built
        boolean unavailable = !extension.matches("(?:doc|dot|xls|xlt|ppt|pot|pps)[xm]")
                && !isDocumentExtension(extension)
                && !FileExtensions.hasExtensionIn(file.getName(), FileExtensions.jtdFormats);
        try {
            if (FileExtensions.hasExtensionIn(file.getName(), FileExtensions.jtdFormats)) {
                TabletPreviewContent parsed = JtdPreviewReader.readPreview(
                        appContext.getCacheDir(), file, signal);
                if (parsed != null && !parsed.blocks.isEmpty()) return Result.fromContent(parsed);
            } else if (extension.equals("udf")) {
                // null: the UDF parse failed; the file then counts as having no preview.
                DocumentPreviewResult parsed = UyapPreviewParser.loadPreview(file, signal);
                if (parsed != null) {
                    TabletPreviewContent payload = (TabletPreviewContent) parsed.payload;
                    if (parsed.locked) return Result.fromLockState(true);
                    unavailable = parsed.cover;
                    if (payload != null && !payload.blocks.isEmpty()) return renderContent(task, payload);
                }
            } else if (extension.equals("odt") || extension.equals("odp")) {
                DocumentPreviewResult parsed =
                        OdfPreviewLoader.readDocumentPreview(file, extension, signal);
                byte[] imageBytes = (byte[]) parsed.extra;
                TabletPreviewContent payload = (TabletPreviewContent) parsed.payload;
                if (parsed.locked) return Result.fromLockState(true);
                unavailable = parsed.cover;
                if (imageBytes != null && signal.getAsBoolean()) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = decodeSampled(task, imageBytes, 2_000_000L);
                    } catch (RuntimeException ignored) {
                    }
                    if (bitmap != null) {
                        // A narrow image is dropped in favour of the document's own text
                        boolean tooNarrow = false;
                        if (payload != null) {
                            for (TabletPreviewContent.Block block : payload.blocks) {
                                if (block.text.trim().isEmpty() && block.rows.isEmpty()) continue;
                                tooNarrow = bitmap.getWidth() < Math.min(requestedSize, 1_200);
                                break;
                            }
                        }
                        if (!tooNarrow) return Result.fromBitmap(bitmap, null, false);
                        bitmap.recycle();
                    }
                }
                if (payload != null && !payload.blocks.isEmpty()) return renderContent(task, payload);
            } else if (extension.matches("(?:doc|dot|xls|xlt|ppt|pot|pps)[xm]")) {
                if (TabletOfficePreviewReader.isEncryptedPackage(file, signal))
                    return Result.fromLockState(true);
                TabletPreviewContent parsed =
                        TabletOfficePreviewReader.read(file, extension, signal);
                unavailable = true;
                if (parsed != null && !parsed.blocks.isEmpty()) return Result.fromContent(parsed);
                failureReason = FailureReason.EMPTY;
            } else if (isDocumentExtension(extension)) {
                PreviewResult extractedPreview = PreviewExtractor.extract(
                        file, extension, signal);
                if (extractedPreview != null) {
                    boolean embedded = extractedPreview.embedded;
                    byte[] imageBytes = (byte[]) extractedPreview.imageBytes;
                    String extractedText = extractedPreview.text;
                    if (extractedPreview.locked) return Result.fromLockState(true);
                    unavailable = extractedPreview.cover;
                    if (extension.equals("hwp") || extension.equals("hwpx")) {
                        Result suppliedSession = loadHwpSession(
                                task, file, extractedPreview, signal);
                        if (suppliedSession != null) return suppliedSession;
                    }
                    if (imageBytes != null && signal.getAsBoolean()) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = decodeSampled(task, imageBytes, 2_000_000L);
                        } catch (RuntimeException ignored) {
                        }
                        if (bitmap != null) return Result.fromBitmap(bitmap, extractedText, embedded);
                    }
                    if (extractedText != null && !extractedText.trim().isEmpty()) return Result.fromBitmap(null, extractedText, embedded);
                }
            }
        } catch (ArchiveException unsafeDocument) {
            return Result.fromLockState(true);
        } catch (IOException | IllegalArgumentException unavailableDocument) {
            failureReason = FailureReason.UNREADABLE;
        }
        if (!isCurrentLoad(task)) return Result.fromLockState(false);
        if (!unavailable) return Result.fromFailure(failureReason);
        if (ThumbnailManager.isThumbnailFileExist(appContext, path) && isCurrentLoad(task)) {
            String thumbnailPath = ThumbnailManager.getThumbnailFilePath(appContext, path);
            if (thumbnailPath == null) return Result.fromFailure(failureReason);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnailPath, bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0 && isCurrentLoad(task)) {
                int sampleSize = computeSampleSize(bounds, requestedSize, 2_000_000L);
                if (sampleSize < 1) return Result.fromFailure(failureReason);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap decoded;
                try {
                    decoded = BitmapFactory.decodeFile(thumbnailPath, options);
                } catch (OutOfMemoryError outOfMemory) {
                    return Result.fromFailure(failureReason);
                }
                decoded = fitOrRecycle(task, decoded);
                return decoded == null
                        ? Result.fromFailure(failureReason)
                        : new Result(decoded, null, 0, true, false, false, false);
            }
        }
        return Result.fromFailure(failureReason);
    }

    public final Result renderPdfFirstPage(PreviewLoadTask task, File file) throws IOException {
        Bitmap bitmap = null;
        boolean rendered = false;
        int pageCount;
        try {
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(
                    file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(descriptor)) {
                if (!isCurrentLoad(task)) return Result.fromLockState(false);
                pageCount = renderer.getPageCount();
                if (pageCount < 1) return Result.fromLockState(false);
                try (PdfRenderer.Page page = renderer.openPage(0)) {
                    if (!isCurrentLoad(task) || page.getWidth() <= 0 || page.getHeight() <= 0) {
                        return Result.fromLockState(false);
                    }
                    double scale = Math.min((double) task.requestId / page.getWidth(),
                            Math.sqrt(2_000_000.0 / page.getWidth() / page.getHeight()));
                    int width = Math.max(1, (int) Math.floor(page.getWidth() * scale));
                    int height = Math.max(1, (int) Math.floor(page.getHeight() * scale));
                    if ((long) width * height > 2_000_000L) {
                        height = Math.max(1, (int) (2_000_000L / width));
                    }
                    try {
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError outOfMemory) {
                    }
                    if (bitmap != null && isCurrentLoad(task)) {
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        rendered = true;
                    }
                }
            }
            if (rendered && isCurrentLoad(task)) {
                return new Result(bitmap, null, pageCount, false, false, false, false);
            }
        } catch (Throwable e) {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            throw e;
        }
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        return Result.fromLockState(false);
    }

    public final Result readTextFile(PreviewLoadTask task, File file) throws IOException {
        byte[] preview = new byte[TEXT_PREVIEW_BYTES + 1];
        int length = 0;
        int requestedSize = 65_537;
        try (FileInputStream stream = new FileInputStream(file)) {
            while (length < requestedSize && isCurrentLoad(task)) {
                int read = stream.read(preview, length, requestedSize - length);
                if (read < 0) break;
                if (read == 0) continue;
                length += read;
            }
        }
        if (!isCurrentLoad(task)) return Result.fromLockState(false);
        boolean truncated = length > TEXT_PREVIEW_BYTES;
        length = Math.min(length, TEXT_PREVIEW_BYTES);
        Charset charset = StandardCharsets.UTF_8;
        int payloadOffset = 0;
        if (length >= 4 && (preview[0] == 0 && preview[1] == 0 && (preview[2] & 0xff) == 0xfe
                && (preview[3] & 0xff) == 0xff || (preview[0] & 0xff) == 0xff
                && (preview[1] & 0xff) == 0xfe && preview[2] == 0 && preview[3] == 0)) return Result.fromLockState(false);
        if (length >= 3 && (preview[0] & 0xff) == 0xef && (preview[1] & 0xff) == 0xbb
                && (preview[2] & 0xff) == 0xbf) payloadOffset = 3;
        else if (length >= 2 && (preview[0] & 0xff) == 0xff && (preview[1] & 0xff) == 0xfe) {
            charset = StandardCharsets.UTF_16LE;
            payloadOffset = 2;
        } else if (length >= 2 && (preview[0] & 0xff) == 0xfe && (preview[1] & 0xff) == 0xff) {
            charset = StandardCharsets.UTF_16BE;
            payloadOffset = 2;
        } else if (length >= 4 && preview[0] == 0 && preview[1] != 0
                && preview[2] == 0 && preview[3] != 0) charset = StandardCharsets.UTF_16BE;
        else if (length >= 4 && preview[0] != 0 && preview[1] == 0
                && preview[2] != 0 && preview[3] == 0) charset = StandardCharsets.UTF_16LE;
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer characters = CharBuffer.allocate(length + 1);
        decoder.decode(
                ByteBuffer.wrap(preview, payloadOffset, length - payloadOffset),
                characters, !truncated);
        if (!truncated) decoder.flush(characters);
        ((Buffer) characters).flip();
        String extracted = characters.toString();
        if (!extracted.isEmpty()
                && Character.isHighSurrogate(extracted.charAt(extracted.length() - 1))) {
            extracted = AppUtils.dropLast(1, 0, extracted);
        }
        if (extracted.indexOf('\u0000') >= 0) {
            return Result.fromLockState(false);
        }
        StringBuilder visible = new StringBuilder(extracted.length());
        int controlCount = 0;
        for (int index = 0; index < extracted.length(); index++) {
            char character = extracted.charAt(index);
            if (Character.isISOControl(character) && character != '\n'
                    && character != '\r' && character != '\t') controlCount++;
            else visible.append(character);
        }
        if (controlCount > Math.max(2, extracted.length() / 100)) {
            return Result.fromLockState(false);
        }
        if (visible.toString().trim().isEmpty()) {
            return Result.fromFailure(FailureReason.EMPTY);
        }
        return new Result(null, visible.toString(), 0, false, truncated, false, false);
    }
}
