/*
 * Handles comic-viewer toolbar clicks, with kind choosing settings, share, or the default action
 * on the current page. Every branch first requires isActiveForInteraction. Settings gathers the per-file
 * preferences into a dialog. The default branch snapshots the load generation and path before
 * preparing the page action, then queues a ComicPageTask on the activity's executor.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.activities.comic.ComicSource;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;

import unnamed.ArchiveComicSource;
import unnamed.ComicPageTask;

public final class ComicToolbarClickListener implements View.OnClickListener {

    public final byte kind;
    public final ViewComicActivity activity;

    public ComicToolbarClickListener(ViewComicActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case PART_SETTINGS:
                if (activity.isActiveForInteraction() && activity.documentReady
                        && activity.getSupportFragmentManager().findFragmentByTag("comic_reading_settings") == null) {
                    int readingMode = activity.readingMode;
                    boolean darkMode = activity.rememberService.isDarkMode(activity.filePath);
                    boolean screenAlwaysOn = activity.optionService.isScreenAlwaysOn(activity.filePath);
                    boolean showPageNumber = activity.rememberService.isShowPageNumber(activity.filePath);
                    boolean lockOrientation = activity.rememberService.isLockOrientation(activity.filePath);
                    boolean volumeControlEnabled = activity.rememberService.isVolumeControlEnabled(activity.filePath);
                    boolean showScrollbar = activity.rememberService.isShowScrollbar(activity.filePath);
                    ComicSource comicSource = activity.comicSource;
                    // Multi-page options apply only with more than one page.
                    boolean multiPage = comicSource != null && comicSource.getPageCount() > 1;
                    ComicReadingDialogFragment.newInstance(readingMode, darkMode, screenAlwaysOn, showPageNumber,
                            lockOrientation, volumeControlEnabled, showScrollbar, multiPage)
                            .showNow(activity.getSupportFragmentManager(), "comic_reading_settings");
                }
                break;
            case PART_SHARE:
                if (activity.isActiveForInteraction()) {
                    ShareItemExecutor.newInstance(activity, activity.filePath).execute();
                }
                break;
            default:
                if (activity.isActiveForInteraction() && activity.documentReady) {
                    ArchiveComicSource comicSource = activity.comicSource;
                    if (comicSource != null) {
                        // Generation and path are captured before saveReadingPosition, so the
                        // task can tell whether the comic changed meanwhile.
                        int generation = activity.loadGeneration;
                        String filePath = activity.filePath;
                        activity.saveReadingPosition();
                        int pageIndex = activity.currentPage;
                        // The page index must lie in range: with 10 pages, 0 to 9.
                        if (pageIndex >= 0 && pageIndex < comicSource.getPageCount()) {
                            try {
                                activity.executor.execute(new ComicPageTask(activity, comicSource, pageIndex,
                                        generation, filePath));
                            } catch (RejectedExecutionException e) {
                                // the executor no longer accepts work
                            }
                        }
                    }
                }
                break;
        }
    }

    private static final byte PART_SHARE = 1;
    private static final byte PART_SETTINGS = 0;
}
