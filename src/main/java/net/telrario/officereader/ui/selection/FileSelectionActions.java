/*
 * Runs share, delete and remove-from-recent or remove-from-starred actions on selected files on a
 * background thread, and reports a per-file Result. perform first drops duplicate selections by
 * key. It then refuses if the activity is inactive, if a share has more than 100 files, or if
 * another action is already registered for the same activity. Otherwise it registers a
 * ShareResultObserver on the activity's lifecycle and hands a FileActionTask to a single-thread
 * executor. shareFiles, deleteFiles and removeFromRecentOrStarred each check that observer before
 * every file and record CANCELLED once it reports gone. The observer map is the shared state that
 * lets each activity run only one action at a time.
 */
package net.telrario.officereader.ui.selection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import androidx.lifecycle.Lifecycle;

import net.telrario.officereader.executors.ShareFileResolver;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.RecentService;

import unnamed.FileActionTask;
import unnamed.HostActivity;
import unnamed.CacheCleanupTask;
import unnamed.UiResultTask;
import unnamed.ExecutorSink;
import unnamed.ThreadFactoryImpl;
import unnamed.PathRemovalTask;
import unnamed.ErrorLogger;
import unnamed.Log2;

/**
 * Centralizes file-selection actions and their Android side effects.
 */
public final class FileSelectionActions {
    /**
     * There are no core threads and at most one worker, which ends after 30 idle seconds, so
     * actions run one at a time. The queue holds two waiting tasks, so a fourth submission (one
     * running, two waiting) is rejected and handled in perform.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(2),
            new ThreadFactoryImpl((byte) 7)
    );
    /**
     * Upper limit on files in one share; larger selections fail with TOO_MANY_FILES before any
     * work starts.
     */
    public static final int MAX_SHARE_FILES = 100;
    /**
     * Activity-to-observer map. A present key means that activity already has an action, and each
     * access here synchronizes on the map because WeakHashMap is not thread-safe.
     */
    public static final WeakHashMap lifecycleObservers = new WeakHashMap();

    /**
     * Logs a RuntimeException instead of throwing it, so one failing cleanup step does not stop
     * the later steps or change the result for a file already deleted.
     */
    public static void runSafely(final Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * False for null, for activities that are finishing or destroyed, and for a lifecycle already
     * at DESTROYED.
     */
    public static boolean isActive(final HostActivity hostActivity) {
        return null != hostActivity
                && !hostActivity.isFinishing()
                && !hostActivity.isDestroyed()
                && hostActivity.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    /**
     * Takes the activity's entry out of the map under the lock, then marks the observer destroyed,
     * clears its callback and removes it from the lifecycle outside the lock. Nothing happens when
     * no action is registered, and afterwards perform accepts a new action for this activity.
     */
    public static void detachObserver(final HostActivity hostActivity) {
        final ShareResultObserver existing;
        synchronized (lifecycleObservers) {
            existing = (ShareResultObserver) lifecycleObservers.remove(hostActivity);
        }

        if (null == existing) {
            return;
        }

        existing.destroyed = true;
        existing.callback = null;
        hostActivity.getLifecycle().removeObserver(existing);
    }

    /**
     * Shortcut for perform with SHARE; delete is the matching shortcut for DELETE, and the two
     * remove actions call perform directly.
     */
    public static void share(
            final HostActivity hostActivity,
            final List<SelectedFile> selectedFiles,
            final Callback callback
    ) {
        perform(hostActivity, selectedFiles, Action.SHARE, callback);
    }

    public static void delete(
            final HostActivity hostActivity,
            final List<SelectedFile> selectedFiles,
            final Callback callback
    ) {
        perform(hostActivity, selectedFiles, Action.DELETE, callback);
    }

    public static void perform(
            final HostActivity hostActivity,
            final List<SelectedFile> selectedFiles,
            final Action action,
            final Callback callback
    ) {
        // The main-looper sink goes to the task and also carries the fallback result when the
        // executor rejects the task.
        final ThreadPoolExecutor outcomeExecutor = executor;
        final ExecutorSink uiExecutor = new ExecutorSink(new Handler(Looper.getMainLooper()));

        // A null action logs a warning and returns without calling callback.
        if (null == action) {
            Log2.warn("An explicit selection action is required");
            return;
        }

        // LinkedHashMap keeps the first-seen order while a later selection with the same key
        // replaces the value, and null entries are dropped. Example: A, B, A2, where A and A2
        // share a key, gives [A2, B].
        final Map<String, SelectedFile> uniqueFiles = new LinkedHashMap<>();
        for (final SelectedFile selectedFile : selectedFiles) {
            if (null != selectedFile) {
                uniqueFiles.put(selectedFile.getKey(), selectedFile);
            }
        }

        final List<SelectedFile> input = Collections.unmodifiableList(
                new ArrayList<>(uniqueFiles.values())
        );

        // An inactive activity returns silently, and callback is not called.
        if (!isActive(hostActivity)) {
            return;
        }

        // The limit counts files after duplicates are removed; 101 unique files all fail with
        // TOO_MANY_FILES.
        if (Action.SHARE == action && input.size() > MAX_SHARE_FILES) {
            callback.onComplete(failAll(input, Reason.TOO_MANY_FILES));
            return;
        }

        final ShareResultObserver lifecycleObserver;
        // Checking and inserting under one lock stops two calls for the same activity from both
        // registering; the second call gets BUSY for every file.
        synchronized (lifecycleObservers) {
            if (lifecycleObservers.containsKey(hostActivity)) {
                callback.onComplete(failAll(input, Reason.BUSY));
                return;
            }

            lifecycleObserver = new ShareResultObserver(hostActivity, callback);
            lifecycleObservers.put(hostActivity, lifecycleObserver);
        }

        hostActivity.getLifecycle().addObserver(lifecycleObserver);

        // Only the application context is passed to the worker task.
        final Context appContext = hostActivity.getApplicationContext();
        try {
            outcomeExecutor.execute(new FileActionTask(
                    action,
                    appContext,
                    input,
                    lifecycleObserver,
                    uiExecutor
            ));
        } catch (RejectedExecutionException e) {
            // A rejected submission becomes a UiResultTask posted to the main thread with the
            // observer and the input files.
            uiExecutor.execute(new UiResultTask(
                    lifecycleObserver,
                    input,
                    (byte) 9
            ));
        }
    }

    /**
     * Resolves each file into a share entry and builds one chooser Intent, all or nothing. If any
     * file is cancelled or fails to resolve, no chooser is returned and the files that did resolve
     * are reported as SHARE_FAILED. Example: with three files where the second throws, the second
     * is UNAVAILABLE, the first and third are SHARE_FAILED, and nothing succeeds.
     */
    public static ActionOutcome shareFiles(
            final Context context,
            final List<SelectedFile> files,
            final ShareResultObserver lifecycleObserver
    ) {
        final List<SelectedFile> validFiles = new ArrayList<>();
        final ArrayList<Failure> sharedFailures = new ArrayList<>();
        final List<ShareFileResolver.SharedFile> sharedFiles = new ArrayList<>();

        for (final SelectedFile file : files) {
            if (lifecycleObserver.isGone()) {
                sharedFailures.add(new Failure(file, Reason.CANCELLED));
                continue;
            }

            try {
                String mediaUri = file.getSourceUri();
                String resolvedMimeType = file.getMimeType();
                // When there is no source URI, a recent entry for the path supplies its data
                // string and, if the MIME type is still missing, its data type.
                if (null == mediaUri && null != file.getPath()) {
                    final RecentItem recentItem = new RecentService().getItem(file.getPath());
                    if (null != recentItem) {
                        mediaUri = recentItem.dataString;
                        if (null == resolvedMimeType) {
                            resolvedMimeType = recentItem.dataType;
                        }
                    }
                }

                sharedFiles.add(ShareFileResolver.resolve(
                        context,
                        file.getPath(),
                        mediaUri,
                        resolvedMimeType,
                        file.getDisplayName()
                ));
                validFiles.add(file);
            } catch (Exception e) {
                // Any exception from the lookup or the resolver marks only this file UNAVAILABLE,
                // and the loop goes on.
                sharedFailures.add(new Failure(file, Reason.UNAVAILABLE));
            }
        }

        if (!sharedFailures.isEmpty()) {
            for (final SelectedFile file : validFiles) {
                sharedFailures.add(new Failure(file, Reason.SHARE_FAILED));
            }

            return new ActionOutcome(new Result(Collections.emptyList(), sharedFailures), null);
        }

        // An empty input builds no chooser and returns an empty result with no failures, which
        // isSuccess reports as false.
        final Intent chooser = sharedFiles.isEmpty() ? null : ShareFileResolver.createChooser(context, sharedFiles);

        return new ActionOutcome(new Result(validFiles, sharedFailures), chooser);
    }

    /**
     * Deletes each selected local regular file, one at a time, and runs path and cache cleanup
     * steps after each success; files already deleted stay deleted if later ones fail.
     */
    public static ActionOutcome deleteFiles(
            final Context context,
            final List<SelectedFile> files,
            final ShareResultObserver lifecycleObserver
    ) {
        final List<SelectedFile> deleted = new ArrayList<>();
        final ArrayList<Failure> failures = new ArrayList<>();
        for (final SelectedFile file : files) {
            if (lifecycleObserver.isGone()) {
                failures.add(new Failure(file, Reason.CANCELLED));
                continue;
            }

            final String rawPath = file.getPath();
            if (null == rawPath) {
                failures.add(new Failure(file, Reason.EXTERNAL_OR_CACHED_FILE));
                continue;
            }

            final Uri uri = Uri.parse(rawPath);
            final String scheme = uri.getScheme();
            if (null != scheme && !"file".equals(scheme)) {
                failures.add(new Failure(file, Reason.EXTERNAL_OR_CACHED_FILE));
                continue;
            }
            if ("file".equals(scheme)
                    && null != uri.getAuthority()
                    && !uri.getAuthority().isEmpty()) {
                failures.add(new Failure(file, Reason.EXTERNAL_OR_CACHED_FILE));
                continue;
            }

            // A bare path is used as written and a file URI gives its decoded path; a relative
            // result such as docs/a.pdf fails as UNAVAILABLE.
            final String rawFilePath = null == scheme ? rawPath : uri.getPath();
            if (null == rawFilePath || !new File(rawFilePath).isAbsolute()) {
                failures.add(new Failure(file, Reason.UNAVAILABLE));
                continue;
            }

            try {
                final File outputFile = new File(rawFilePath);
                // The cache test is tried with the absolute path, then the canonical path, then
                // the canonical path against the canonical app data directory; any match refuses
                // the file.
                final Path outputPath = outputFile.toPath();
                // Cached copies are never removed through the deletion flow.
                if (ContentPathFinder.isCachedFile(context, outputFile.getAbsolutePath())
                        || ContentPathFinder.isCachedFile(context, outputFile.getCanonicalPath())
                        || ContentPathFinder.isCachedFilePath(
                        context.getPackageName(),
                        new File(context.getApplicationInfo().dataDir).getCanonicalPath(),
                        outputFile.getCanonicalPath()
                )) {
                    failures.add(new Failure(file, Reason.EXTERNAL_OR_CACHED_FILE));
                    continue;
                }

                // Deleting a symbolic link would remove the link instead of the selected target, so stop here.
                final BasicFileAttributes attributes = Files.readAttributes(
                        outputPath,
                        BasicFileAttributes.class,
                        LinkOption.NOFOLLOW_LINKS
                );
                // Directories, devices and other special files also fail here, as
                // NOT_REGULAR_FILE.
                if (!attributes.isRegularFile() || attributes.isSymbolicLink()) {
                    failures.add(new Failure(file, Reason.NOT_REGULAR_FILE));
                    continue;
                }

                // A file missing at any step in this try, such as readAttributes on a vanished
                // path, maps to UNAVAILABLE; any other I/O or runtime error, including from
                // getCanonicalPath, maps to DELETE_FAILED.
                Files.delete(outputPath);
            } catch (NoSuchFileException e) {
                failures.add(new Failure(file, Reason.UNAVAILABLE));
                continue;
            } catch (IOException | RuntimeException e) {
                failures.add(new Failure(file, Reason.DELETE_FAILED));
                continue;
            }

            // Cleanup runs only after a successful delete and uses the path as it was selected,
            // with each step wrapped so its failure does not affect this file's result.
            deleted.add(file);

            final String outputPathValue = file.getPath();
            runSafely(new CacheCleanupTask(context, outputPathValue, (byte) 2));
            runSafely(new PathRemovalTask(outputPathValue, (byte) 3));
            runSafely(new PathRemovalTask(outputPathValue, (byte) 4));

            final String localFilePath = "file".equals(Uri.parse(outputPathValue).getScheme())
                    ? Uri.parse(outputPathValue).getPath()
                    : outputPathValue;
            runSafely(new CacheCleanupTask(context, localFilePath, (byte) 3));
            runSafely(new PathRemovalTask(outputPathValue, (byte) 5));
            if (!outputPathValue.equals(localFilePath)) {
                runSafely(new CacheCleanupTask(context, localFilePath, (byte) 1));
                runSafely(new PathRemovalTask(localFilePath, (byte) 0));
                runSafely(new PathRemovalTask(localFilePath, (byte) 1));
                runSafely(new PathRemovalTask(localFilePath, (byte) 2));
            }
        }

        return new ActionOutcome(new Result(deleted, failures), null);
    }

    /**
     * Expects REMOVE_RECENT or REMOVE_STARRED, which picks the service. Stored paths are grouped
     * by the key a SelectedFile built from them would have. Each selection removes every stored
     * path in its group, or only its own path when no group matches.
     */
    public static ActionOutcome removeFromRecentOrStarred(
            final List<SelectedFile> files,
            final ShareResultObserver lifecycleObserver,
            final Action action
    ) {
        final List<SelectedFile> removed = new ArrayList<>();
        final ArrayList<Failure> failures = new ArrayList<>();

        final RecentService recentService = action == Action.REMOVE_RECENT ? new RecentService() : null;
        final FavoritesService favoritesService = action == Action.REMOVE_STARRED ? new FavoritesService() : null;
        final Map<String, List<String>> storedPathsByIdentity = new LinkedHashMap<>();
        final List<String> storedPaths = null != recentService
                ? recentService.getIndexedPaths()
                : favoritesService.getIndexedPaths();

        for (final String storedPath : storedPaths) {
            try {
                // Built from the path alone and used only for its key; if this construction throws
                // IllegalArgumentException, the stored entry is skipped.
                final SelectedFile storedFile = new SelectedFile(storedPath, null, null, null);
                storedPathsByIdentity.computeIfAbsent(
                        storedFile.getKey(),
                        key -> new ArrayList<>()
                ).add(storedPath);
            } catch (IllegalArgumentException ignored) {
                // If the stored path is invalid, it cannot match the selected file.
            }
        }

        for (final SelectedFile file : files) {
            if (lifecycleObserver.isGone()) {
                failures.add(new Failure(file, Reason.CANCELLED));
                continue;
            }

            final String path = file.getPath();
            if (null == path) {
                failures.add(new Failure(file, Reason.UNAVAILABLE));
                continue;
            }

            try {
                boolean success = false;
                // If stored paths P1 and P2 share the selection's key, both are deleted, and a
                // single true result is enough to count the file as removed.
                final List<String> removalTargets = storedPathsByIdentity.getOrDefault(
                        file.getKey(),
                        Collections.singletonList(path)
                );
                for (final String removalTarget : removalTargets) {
                    // The non-short-circuit |= still makes the delete call after a success, so
                    // every matching stored path is removed.
                    success |= null != recentService
                            ? recentService.deleteItem(removalTarget)
                            : favoritesService.delete(removalTarget);
                }
                if (success) {
                    removed.add(file);
                } else {
                    failures.add(new Failure(file, Reason.REMOVE_FAILED));
                }
            } catch (RuntimeException e) {
                failures.add(new Failure(file, Reason.REMOVE_FAILED));
            }
        }

        return new ActionOutcome(new Result(removed, failures), null);
    }

    /**
     * Builds a Result with no successes and one failure per file, all with the same reason, in
     * input order.
     */
    public static Result failAll(final List<SelectedFile> files, final Reason reason) {
        final ArrayList<Failure> failures = new ArrayList<>();
        for (final SelectedFile file : files) {
            failures.add(new Failure(file, reason));
        }
        return new Result(Collections.emptyList(), failures);
    }

    public enum Action {
        SHARE,
        DELETE,
        REMOVE_RECENT,
        REMOVE_STARRED
    }

    /**
     * Receives the result of a completed file action.
     */
    public interface Callback {
        void onComplete(Result result);
    }

    /**
     * Reports per-file successes and failures.
     */
    public static final class Result {
        public final List<SelectedFile> succeeded;
        public final List<Failure> failed;

        /**
         * Both lists are copied into unmodifiable lists, so later changes to the caller's lists do
         * not show here.
         */
        public Result(final List<SelectedFile> succeeded, final ArrayList<Failure> failed) {
            this.succeeded = Collections.unmodifiableList(new ArrayList<>(succeeded));
            this.failed = Collections.unmodifiableList(new ArrayList<>(failed));
        }

        /**
         * True only when nothing failed and at least one file succeeded, so an empty action is not
         * a success.
         */
        public boolean isSuccess() {
            return failed.isEmpty() && !succeeded.isEmpty();
        }

        public List<SelectedFile> getSucceeded() {
            return succeeded;
        }

        public List<SelectedFile> getFailed() {
            // Builds a new list of failed files in failure order, with one entry per failure.
            final List<SelectedFile> failedFiles = new ArrayList<>();
            for (final Failure failure : failed) {
                failedFiles.add(failure.getFile());
            }
            return Collections.unmodifiableList(failedFiles);
        }

        public List<Failure> getFailures() {
            return failed;
        }

        public int getSucceededCount() {
            return succeeded.size();
        }

        public int getFailedCount() {
            return failed.size();
        }

        public List<String> getSucceededPaths() {
            return toPaths(succeeded);
        }

        public List<String> getFailedPaths() {
            return toPaths(getFailed());
        }

        public static List<String> toPaths(final List<SelectedFile> files) {
            final List<String> paths = new ArrayList<>();
            for (final SelectedFile file : files) {
                // Uses the path, or the source URI when the path is null.
                paths.add(file.getPath() != null ? file.getPath() : file.getSourceUri());
            }
            return Collections.unmodifiableList(paths);
        }
    }

    /**
     * Pairs a selected file with the reason its action failed.
     */
    public static final class Failure {
        public final SelectedFile file;
        public final Reason reason;

        public Failure(final SelectedFile file, final Reason reason) {
            this.file = file;
            this.reason = reason;
        }

        /**
         * Returns the selected file that could not be processed.
         */
        public SelectedFile getFile() {
            return file;
        }

        /**
         * Returns the reason for this failure.
         */
        public Reason getReason() {
            return reason;
        }
    }

    /**
     * Enumerates reasons for selected-file action failures.
     */
    public enum Reason {
        /**
         * The file is not a local file or is a cached copy.
         */
        EXTERNAL_OR_CACHED_FILE,
        /**
         * The selected path does not refer to a regular file.
         */
        NOT_REGULAR_FILE,
        /**
         * The file is no longer available.
         */
        UNAVAILABLE,
        /**
         * The file-system delete operation failed.
         */
        DELETE_FAILED,
        /**
         * Removing the recent or starred entry failed.
         */
        REMOVE_FAILED,
        /**
         * Sharing the file failed.
         */
        SHARE_FAILED,
        /**
         * The action was cancelled before the file was processed.
         */
        CANCELLED,
        /**
         * A previous file action is already running for this activity.
         */
        BUSY,
        /**
         * The selected file count exceeds the share limit.
         */
        TOO_MANY_FILES
    }
}
