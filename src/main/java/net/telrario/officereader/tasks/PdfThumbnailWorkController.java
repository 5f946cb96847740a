/*
 * Counts open PDF viewers and blocks background thumbnail work while any is open. The first viewer
 * to start sets GetThumbnailTask.abortAll, cancels running PDF thumbnail tasks and pauses the list
 * thumbnails. The last viewer to stop clears the flag and resumes them.
 */
package net.telrario.officereader.tasks;

import com.shockwave.pdfium.PdfiumWorkCoordinator;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.FileExtensions;

public final class PdfThumbnailWorkController {
    public static final AtomicInteger viewerCount = new AtomicInteger();

    public static boolean canRunBackgroundWork() {
        return viewerCount.get() == 0 && PdfiumWorkCoordinator.isBackgroundWorkAllowed();
    }

    public static void onViewerStarted() {
        if (viewerCount.incrementAndGet() == 1) {
            GetThumbnailTask.abortAll = true;
            for (final GetThumbnailTask task : GetThumbnailTask.runningTasks) {
                if (FileExtensions.hasExtensionIn(task.filePath, FileExtensions.pdfFormats))
                    task.cancel(false);
            }
            PdfListThumbnails.setPaused(true);
        }
    }

    /**
     * Decrements in a compare-and-set loop that never goes below zero. An unmatched stop leaves
     * the count at 0 but still resumes the work.
     */
    public static void onViewerStopped() {
        final AtomicInteger counter = viewerCount;
        int current;
        int next;
        do {
            current = counter.get();
            if (current == 0) {
                next = 0;
                break;
            }
            next = current - 1;
        } while (!counter.compareAndSet(current, next));
        if (next == 0) {
            GetThumbnailTask.abortAll = false;
            PdfListThumbnails.setPaused(false);
        }
    }
}
