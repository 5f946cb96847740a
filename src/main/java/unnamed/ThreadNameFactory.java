/*
 * Supplies named threads for the app's background executors, choosing each thread's name, daemon
 * setting and priority from the kind byte fixed at construction. Each executor that owns an
 * instance passes a different kind, so one class serves them all, and newThread switches on that
 * kind every time a thread is needed. Kinds above 16, and negative bytes, fall to the default and
 * produce an "xdw-thumbnail" thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.officereader.executors.ShowFolderInfoExecutor;
import net.telrario.officereader.executors.SingleFileDeleteTask;
import net.telrario.officereader.services.ShortcutService;
import net.telrario.officereader.services.WordPaginationStore;
import net.telrario.officereader.tasks.ThumbnailCacheCheck;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.impl.XdwListThumbnailController;
import net.telrario.officereader.ui.text.pdf.TextPrintAdapter;

public final class ThreadNameFactory implements ThreadFactory {
    /**
     * Selects the case in newThread and never changes, so every thread one factory makes gets the
     * same name and settings.
     */
    public final byte kind;

    public ThreadNameFactory(byte kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        // Most cases first read a static of the owning class so that class is initialized.
        switch (this.kind) {
            case 0:
                ShortcutService.Companion companion = ShortcutService.Companion;
                // Delegates to OfficeUtils.newDaemonThread with true as the third argument, the
                // same call that kinds 2, 8, 12, 13 and 14 use.
                return OfficeUtils.newDaemonThread(runnable, "shortcut-refresh", true);
            case 1:
                // Created with a plain Thread constructor, so the daemon status and priority come
                // from whichever thread calls newThread.
                return new Thread(runnable, "folder-properties");
            case 2:
                ThreadPoolExecutor threadPoolExecutor2 = SingleFileDeleteTask.deleteExecutor;
                return OfficeUtils.newDaemonThread(runnable, "single-file-delete", true);
            case 3:
                // Wraps the task in a DelegatingRunnable of kind 7 before running it, and marks
                // the thread daemon so it cannot keep the JVM alive on its own.
                Thread thread = new Thread(new DelegatingRunnable(runnable, (byte) 7), "tablet-document-preview");
                thread.setDaemon(true);
                return thread;
            case 4:
                int defaultFlags = TextPrintAdapter.defaultFlags;
                return new Thread(runnable, "txt-print");
            case 5:
                return new Thread(runnable, "thumbnail-cache-check");
            case 6:
                // Like kind 13, this case reads no static before creating its thread.
                return new Thread(runnable, "thumbnail-cache-init");
            case 7:
                Thread thread2 = new Thread(runnable, "CSV document search");
                // Priority 4 is one below Thread.NORM_PRIORITY (5), so search threads yield to
                // normal work; kinds 10 and 11 use the same value.
                thread2.setPriority(4);
                return thread2;
            case 8:
                return OfficeUtils.newDaemonThread(runnable, "msg-reader", true);
            case 9:
                return new Thread(runnable, "office-content-path");
            case 10:
                Thread thread3 = new Thread(runnable, "Office document search");
                thread3.setPriority(4);
                return thread3;
            case 11:
                Thread thread4 = new Thread(runnable, "pdf-content-path");
                thread4.setPriority(4);
                return thread4;
            case 12:
                return OfficeUtils.newDaemonThread(runnable, "word-pagination-writer", true);
            case 13:
                return OfficeUtils.newDaemonThread(runnable, "PDF word selection", true);
            case 14:
                return OfficeUtils.newDaemonThread(runnable, "xdw-list-thumbnail", true);
            case 15:
                return new Thread(runnable, "xdw-print-cleanup");
            case 16:
                return new Thread(runnable, "xdw-print");
            default:
                // Covers kind 17 and every other value that no case above matches.
                return new Thread(runnable, "xdw-thumbnail");
        }
    }
}
