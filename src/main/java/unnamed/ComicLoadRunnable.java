// Opens a comic archive off the main thread, then on the main thread installs its pages at the saved page, or reports the failure and closes the viewer.
package unnamed;

import android.content.Context;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.comic.CbrFileSource;
import net.telrario.officereader.ui.activities.comic.CbzFileSource;
import net.telrario.officereader.ui.activities.comic.PageRendererAdapter;

public final class ComicLoadRunnable implements Runnable {
    public final ViewComicActivity activity;
    public final int generation;
    public final boolean useCbz;
    public final Context appContext;
    public final String path;
    public final int savedPage;

    public ComicLoadRunnable(ViewComicActivity activity, int generation, boolean useCbz,
                             Context appContext, String path, int savedPage) {
        this.activity = activity;
        this.generation = generation;
        this.useCbz = useCbz;
        this.appContext = appContext;
        this.path = path;
        this.savedPage = savedPage;
    }

    @Override
    public void run() {
        ArchiveComicSource source = null;
        Throwable failure = null;
        try {
            // useCbz selects CbzFileSource, otherwise CbrFileSource. Catching Throwable rather
            // than Exception makes sure every failure reaches the posted step.
            source = useCbz ? new CbzFileSource(appContext, path) : new CbrFileSource(appContext, path);
        } catch (Throwable e) {
            // Includes the native archive library failing to load.
            failure = e;
        }
        // Final copies for the lambda. Exactly one of them is non-null, because either the
        // constructor returned a source or it threw.
        final ArchiveComicSource opened = source;
        final Throwable error = failure;
        activity.mainHandler.post(() -> {
            // When isLoadCurrent rejects this generation and path, nothing else holds the freshly
            // opened source, so it is closed here and the activity is left untouched.
            if (!activity.isLoadCurrent(generation, path)) {
                if (opened != null) opened.closeSource();
                return;
            }
            if (opened == null) {
                ErrorLogger.log(error);
                activity.showLoadingView(false);
                ToastUtils.showToast(activity, R.string.err_msg_load_file);
                activity.finish();
                return;
            }
            // The new source and adapter are installed on both pagers before the previous source
            // is closed, so neither pager is left pointing at a closed source. The identity check
            // keeps the source that was just opened from being closed.
            ArchiveComicSource previous = activity.comicSource;
            activity.comicSource = opened;
            activity.pageRenderer = new PageRendererAdapter(activity, opened);
            activity.spreadAdapter = null;
            activity.binding.viewPager.setAdapter(activity.pageRenderer);
            activity.binding.comicContinuousPages.setAdapter(activity.pageRenderer);
            if (previous != null && previous != opened) previous.closeSource();
            int count = opened.getPageCount();
            // Clamps into 0..count-1. For example, savedPage 12 with 10 pages gives 9, and -3
            // gives 0. With 0 pages, min gives -1 and max lifts it to 0.
            int target = Math.max(0, Math.min(count - 1, savedPage));
            activity.applyReadingLayout(target, activity.pageOffset);
            activity.setControlsEnabled(true);
            activity.showLoadingView(false);
            activity.invalidateOptionsMenu();
            try {
                // The range passed is target to min(count, target + 3): target 2 of 10 pages gives
                // 2 and 5, and target 9 gives 9 and 10.
                activity.executor.execute(new TaskRunnable2(activity, target, Math.min(count, target + 3),
                        generation, opened));
            } catch (java.util.concurrent.RejectedExecutionException ignored) {
                // The executor is shut down once the activity is destroyed.
            }
        });
    }
}
