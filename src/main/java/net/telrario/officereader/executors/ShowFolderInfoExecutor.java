/*
 * Shows a read-only properties sheet for a folder and fills in its total size in the background.
 * showFolder builds the sheet on the main thread and opens it through
 * ShowFileInfoExecutor.showPropertiesDialog. It then queues folderSize on the single-worker
 * folderSizeExecutor and posts the result back through an ExecutorSink on the main looper. One
 * AtomicBoolean links these steps: it goes to the task run on dismissal, the walk checks it before
 * each directory, and the post skips the update once it is set or the sheet is gone.
 */
package net.telrario.officereader.executors;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ralderen.utils.FileUtil;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;

import unnamed.SetFlagTask;
import unnamed.ExecutorSink;
import unnamed.NamedThreadFactory;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ShowFolderInfoExecutor extends AbsExecutor {

    /**
     * Idle keep-alive: with a core size of 0, the lone worker thread stops after 30 seconds
     * without work.
     */
    private static final int TIMEOUT_SECONDS = 30;

    /** Single worker with a small bounded queue; the thread ends after idling out. */
    public static final ThreadPoolExecutor folderSizeExecutor = new ThreadPoolExecutor(
            0, 1, TIMEOUT_SECONDS, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(4),
            new NamedThreadFactory((byte) 1, "folder-info"));

    public static ShowFolderInfoExecutor newInstance(Context context,
                                                     String filePath,
                                                     OnUpdateCallback callback) {
        ShowFolderInfoExecutor executor = new ShowFolderInfoExecutor();
        executor.context = context;
        executor.filePath = filePath;

        return executor;
    }

    @Override
    public void execute() {
        // Nothing is shown without a context and a non-empty path.
        if (context == null || filePath == null || filePath.isEmpty()) {
            return;
        }

        showFolder(context, new File(filePath));
    }

    public String getPermissionString(File file) {
        return ShowFileInfoExecutor.getPermissionString(file);
    }

    public void showFolder(Context c, File file) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPoolExecutor executor = folderSizeExecutor;
        ExecutorSink sink = new ExecutorSink(mainHandler);

        // Only a live Activity on the main thread can host the sheet.
        if (Looper.myLooper() != Looper.getMainLooper()
                || !(c instanceof Activity)
                || ((Activity) c).isFinishing() || ((Activity) c).isDestroyed()) {
            return;
        }

        View layoutView = LayoutInflater.from(c).inflate(R.layout.action_properties_layout, null);

        View titleContainer = layoutView.findViewById(R.id.action_title_container);
        // The title stays non-clickable, so showPropertiesDialog adds no rename hint to it.
        titleContainer.setClickable(false);
        titleContainer.setFocusable(false);

        View actionEditView = layoutView.findViewById(R.id.action_edit_iv);
        actionEditView.setVisibility(View.GONE);

        TextView actionTitle = layoutView.findViewById(R.id.action_title);
        actionTitle.setText(file.getName());

        ImageView iconView = layoutView.findViewById(R.id.file_properties_icon);
        iconView.setImageResource(R.drawable.ic_folder_open_line_24dp);

        TextView pathTextView = layoutView.findViewById(R.id.action_detail_path);
        pathTextView.setText(file.getAbsolutePath());

        TextView permissions = layoutView.findViewById(R.id.action_detail_permissions);
        permissions.setText(ShowFileInfoExecutor.getPermissionString(file));

        View createdView = layoutView.findViewById(R.id.action_detail_created);
        ((View) createdView.getParent()).setVisibility(View.GONE);

        // Stat failure reads as 0; same guard as ShowFileInfoExecutor
        TextView lastModifiedTextView = layoutView.findViewById(R.id.action_detail_modified);
        long lastModified = file.lastModified();
        if (lastModified > 0) {
            lastModifiedTextView.setText(ShowFolderInfoExecutor.getSimpleFormattedDate(lastModified));
        } else {
            ((View) lastModifiedTextView.getParent()).setVisibility(View.GONE);
        }

        // The folder size is computed in the background.
        final TextView sizeTextView = layoutView.findViewById(R.id.action_detail_size);
        sizeTextView.setText(R.string.file_selection_size_loading);
        // Announce the resolved size to accessibility users.
        sizeTextView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);

        // Starts false; the task built on it below is run by showPropertiesDialog's dismiss
        // listener.
        final AtomicBoolean walkFlag = new AtomicBoolean();
        final BottomSheetDialog dialog = ShowFileInfoExecutor.showPropertiesDialog(c, layoutView,
                new SetFlagTask(walkFlag, (byte) 1));
        if (dialog == null) {
            return; // host died mid-show; nothing queued
        }

        // Weak references keep a queued or running walk from holding the dialog and its views
        // after dismissal.
        final WeakReference<BottomSheetDialog> dialogRef = new WeakReference<>(dialog);
        final WeakReference<TextView> sizeRef = new WeakReference<>(sizeTextView);

        try {
            // With a core size of 0 and a queue of 4, one walk runs and up to 4 wait; a further
            // call throws RejectedExecutionException.
            executor.execute(() -> {
                // The walk runs on the worker thread, and only the text update goes back to the
                // main thread.
                long size = folderSize(file, walkFlag);
                sink.execute(() -> {
                    BottomSheetDialog shown = dialogRef.get();
                    TextView view = sizeRef.get();
                    // A dismissed sheet, or a walk that was stopped, shows nothing.
                    if (walkFlag.get() || shown == null || !shown.isShowing() || view == null) return;
                    // A negative size, from a stopped walk or an unreadable root, shows the
                    // unknown label.
                    view.setText(size < 0 ? view.getContext().getString(R.string.file_selection_size_unknown)
                            : FileUtil.formatSize(size));
                });
            });
        } catch (RejectedExecutionException e) {
            // The queue is full: the size cannot be computed now.
            sizeTextView.setText(R.string.file_selection_size_unknown);
        }
    }

    public static String getSimpleDateFormat() {
        return ShowFileInfoExecutor.getSimpleDateFormat();
    }

    public static String getSimpleFormattedDate(long lastModified) {
        return ShowFileInfoExecutor.getSimpleFormattedDate(lastModified);
    }

    /** Total size of the files under folder (links not followed); -1 when stopped or unreadable. */
    static long folderSize(File folder, AtomicBoolean stop) {
        // The walk is iterative, with the deque used as a stack, so deep trees cannot overflow the
        // call stack. For example, a root holding a 10-byte file and a subfolder with a 5-byte
        // file gives 15.
        long total = 0;
        java.util.ArrayDeque<File> pending = new java.util.ArrayDeque<>();
        pending.push(folder);
        while (!pending.isEmpty()) {
            // The stop is checked once per directory popped, so it takes effect between
            // directories rather than in the middle of a listing.
            if (stop.get() || Thread.currentThread().isInterrupted()) return -1;
            File current = pending.pop();
            File[] children = current.listFiles();
            // listFiles returns null for folders that cannot be read. Only the root fails the
            // walk; an unreadable subfolder is skipped and its size is left out.
            if (children == null) {
                if (current == folder) return -1;
                continue;
            }
            for (File child : children) {
                // Links to files and to folders are both skipped, so their targets add nothing and
                // no cycles are followed.
                if (java.nio.file.Files.isSymbolicLink(child.toPath())) continue;
                if (child.isDirectory()) pending.push(child); else total += child.length();
            }
        }
        return total;
    }
}
