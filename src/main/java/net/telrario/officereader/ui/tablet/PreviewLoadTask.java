/*
 * Loads a preview for one path and posts the result to the loader's main handler. run loads the
 * file through TabletPreviewLoader and maps exceptions to failure results. It then attaches
 * Markdown, HWP and preview-edit status, and checks the file on disk against the recorded length,
 * modification time and, for PDF, file key. Before each stage and before publishing, it asks the
 * loader whether this task is still the current load, so a superseded task stops early and
 * recycles its result. Publishing happens under the loader's lock, and a failed post clears the
 * loader's current task.
 */
package net.telrario.officereader.ui.tablet;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader.Callback;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader.FailureReason;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader.Result;

import unnamed.ActionRefreshListener;
import unnamed.FileExtensions;

public final class PreviewLoadTask implements Runnable {
    public final int requestId;
    public final long stamp;
    public final String path;
    /**
     * The recorded length, modification time and file key are compared with the file on disk after
     * loading, and the length and time become the result's size and modified fields.
     */
    public long expectedLength;
    public long expectedModified;
    public Object expectedFileKey;
    /**
     * callback, result and postedMessage are set under loader.lock when publishing, and cleared
     * there again if posting fails.
     */
    public Callback callback;
    public Result result;
    public ActionRefreshListener postedMessage;
    public final TabletPreviewLoader loader;

    public PreviewLoadTask(TabletPreviewLoader loader, String path, int requestId, Callback callback, long stamp) {
        this.loader = loader;
        this.path = path;
        this.requestId = requestId;
        this.callback = callback;
        this.stamp = stamp;
    }

    @Override
    public void run() {
        // A task that is no longer the loader's current load does nothing.
        if (!loader.isCurrentLoad(this)) {
            return;
        }
        Result localResult;
        try {
            localResult = this.loader.loadFile(this);
        } catch (SecurityException e) {
            localResult = FileExtensions.hasExtensionIn(path, FileExtensions.pdfFormats)
                    ? Result.fromLockState(true)
                    : Result.fromFailure(FailureReason.PERMISSION);
        } catch (IOException | RuntimeException e) {
            localResult = Result.fromFailure(FailureReason.UNREADABLE);
        } catch (Exception e) {
            localResult = Result.fromFailure(FailureReason.UNREADABLE);
        }
        // Result is rebuilt with every field copied and only the Markdown status replaced; the
        // currency check skips the inspection for a superseded task.
        if (path != null && FileExtensions.hasExtensionIn(path, FileExtensions.markdownFormats)
                && loader.isCurrentLoad(this)) {
            TabletMarkdownEditAvailability.Status markdownStatus = TabletMarkdownEditAvailability.inspect(path);
            localResult = new Result(localResult.bitmap, localResult.text, localResult.content,
                    localResult.hwpSession, localResult.pageIndex, localResult.pageCount, localResult.cover,
                    localResult.embedded, localResult.truncated, localResult.locked, localResult.unavailable,
                    localResult.failureReason, localResult.sizeBytes, localResult.modifiedMillis,
                    markdownStatus, localResult.hwpEditAvailability, localResult.previewEditAvailability,
                    localResult.contentImages);
        }
        // Locale.ROOT keeps the lowercase comparison independent of the device locale, including
        // the Turkish dotted and dotless i.
        if (path != null && path.toLowerCase(Locale.ROOT).endsWith(".hwp")
                && loader.isCurrentLoad(this)) {
            TabletHwpEditAvailability.Status hwpStatus = TabletHwpEditAvailability.inspect(path);
            localResult = new Result(localResult.bitmap, localResult.text, localResult.content,
                    localResult.hwpSession, localResult.pageIndex, localResult.pageCount, localResult.cover,
                    localResult.embedded, localResult.truncated, localResult.locked, localResult.unavailable,
                    localResult.failureReason, localResult.sizeBytes, localResult.modifiedMillis,
                    localResult.markdownEditAvailability, hwpStatus, localResult.previewEditAvailability,
                    localResult.contentImages);
        }
        if (TabletPreviewEditAvailability.formatFor(path) != TabletPreviewEditAvailability.Format.NONE
                && loader.isCurrentLoad(this)) {
            // The status stays UNSUPPORTED when the load reported a locked file, or when the file
            // is found locked below.
            TabletPreviewEditAvailability.Status previewStatus = TabletPreviewEditAvailability.Status.UNSUPPORTED;
            boolean canBuildPreview = !localResult.locked;
            if (canBuildPreview) {
                // When there is no inspection, which is always the case for PDF, the status comes
                // from the loader if a bitmap was rendered, and otherwise from whether the file
                // exists.
                TabletPreviewEditAvailability.Inspection inspection =
                        TabletPreviewEditAvailability.formatFor(path) == TabletPreviewEditAvailability.Format.PDF
                                ? null : TabletPreviewEditAvailability.inspectForPreview(path);
                File previewFile = new File(path);
                TabletPreviewEditAvailability.Status failurePreviewStatus;
                if (inspection != null) {
                    failurePreviewStatus = inspection.status;
                } else if (!localResult.unavailable && localResult.bitmap != null) {
                    failurePreviewStatus = loader.resolvePreviewEditStatus(path);
                } else {
                    failurePreviewStatus = previewFile.isFile()
                            ? TabletPreviewEditAvailability.Status.UNREADABLE
                            : TabletPreviewEditAvailability.Status.MISSING;
                }
                // A file that is locked now replaces whatever was loaded with a locked result.
                if (LockedFileHelper.isLockedFile(this.loader.context, path)) {
                    localResult.recycle();
                    localResult = Result.fromLockState(true);
                } else if (previewFile.isFile()
                        && expectedLength == previewFile.length()
                        && expectedModified == previewFile.lastModified()
                        && (TabletPreviewEditAvailability.formatFor(path)
                                != TabletPreviewEditAvailability.Format.PDF
                                || matchesExpectedFileKey(previewFile))) {
                    // The file still has the recorded length and modification time, plus the
                    // recorded key for PDF, so the computed status is kept.
                    previewStatus = failurePreviewStatus;
                    // Non-blank RTF text from the inspection replaces the loaded result with a
                    // text-only result that carries the inspection's truncation flag.
                    if (inspection != null && inspection.rtfPreviewText != null
                            && !inspection.rtfPreviewText.trim().isEmpty()) {
                        localResult.recycle();
                        localResult = Result.fromBitmap(null, inspection.rtfPreviewText, inspection.previewTruncated);
                    }
                } else {
                    // The file changed or vanished while it was being read.
                    localResult.recycle();
                    localResult = Result.fromFailure(FailureReason.UNREADABLE);
                    // MISSING is kept when the file was already absent; any other status becomes
                    // UNREADABLE.
                    previewStatus = failurePreviewStatus == TabletPreviewEditAvailability.Status.MISSING
                            ? TabletPreviewEditAvailability.Status.MISSING
                            : TabletPreviewEditAvailability.Status.UNREADABLE;
                }
            }
            // This rebuild runs even when nothing above changed, so previewStatus is always
            // written, including UNSUPPORTED for locked results.
            localResult = new Result(localResult.bitmap, localResult.text, localResult.content,
                    localResult.hwpSession, localResult.pageIndex, localResult.pageCount, localResult.cover,
                    localResult.embedded, localResult.truncated, localResult.locked, localResult.unavailable,
                    localResult.failureReason, localResult.sizeBytes, localResult.modifiedMillis,
                    localResult.markdownEditAvailability, localResult.hwpEditAvailability, previewStatus,
                    localResult.contentImages);
        }
        // For every path, the size and modification time in the result are replaced by
        // expectedLength and expectedModified.
        localResult = new Result(localResult.bitmap, localResult.text, localResult.content, localResult.hwpSession,
                localResult.pageIndex, localResult.pageCount, localResult.cover, localResult.embedded,
                localResult.truncated, localResult.locked, localResult.unavailable, localResult.failureReason,
                expectedLength, expectedModified, localResult.markdownEditAvailability,
                localResult.hwpEditAvailability, localResult.previewEditAvailability, localResult.contentImages);
        // Holding loader.lock makes the currency check and the publishing one step for any other
        // code that locks the same object, so a load superseded in between cannot publish.
        synchronized (this.loader.lock) {
            if (!loader.isCurrentLoad(this)) {
                localResult.recycle();
                return;
            }
            result = localResult;
            postedMessage = new ActionRefreshListener((byte) 27, this);
            // If the handler refuses the post, the result is recycled, the task drops its
            // references, and the loader is left with no current task.
            if (!loader.mainHandler.post(postedMessage)) {
                result.recycle();
                result = null;
                postedMessage = null;
                callback = null;
                loader.currentTask = null;
            }
        }
    }

    // Compares the file identity recorded when loading started with the current one.
    private boolean matchesExpectedFileKey(File file) {
        // Without a recorded key the file cannot be matched, so a PDF is treated as changed.
        if (expectedFileKey == null) {
            return false;
        }
        try {
            return expectedFileKey.equals(FileKeyHelper.getFileKey(file));
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
