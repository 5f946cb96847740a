/*
 * Handles the comic viewer's toolbar clicks, with the byte mode choosing the action on the shared
 * ViewComicActivity. Mode 0 opens the reading-settings dialog, filled from the activity's stored
 * per-file preferences. Mode 1 shares the open file. Any other mode submits a ComicPageTask for
 * the current page to the activity's executor. Every action first requires activity.canInteract(),
 * and the dialog and page actions also require readyForInteraction.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import net.telrario.officereader.executors.ShareItemExecutor;
import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;

import unnamed.ArchiveComicSource;
import unnamed.ComicPageTask;

public final class ComicToolbarListener implements View.OnClickListener {
	public final ViewComicActivity activity;
	public final byte mode;

	public ComicToolbarListener(ViewComicActivity activity, byte mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.mode) {
			case 0: {
				ViewComicActivity activity = this.activity;
				// The tag lookup stops a second settings dialog from opening while one is
				// attached; showNow uses the same tag.
				if (activity.canInteract() && activity.readyForInteraction
						&& activity.getSupportFragmentManager().findFragmentByTag("comic_reading_settings") == null) {
					// The last argument is true only when a source is loaded and has more than one
					// page.
					ComicReadingDialogFragment.newInstance(
							activity.readingMode,
							activity.rememberService.isDarkMode(activity.filePath),
							activity.optionService.isScreenAlwaysOn(activity.filePath),
							activity.rememberService.isShowPageNumber(activity.filePath),
							activity.rememberService.isLockOrientation(activity.filePath),
							activity.rememberService.isVolumeControlEnabled(activity.filePath),
							activity.rememberService.isShowScrollbar(activity.filePath),
							activity.comicSource != null && activity.comicSource.getPageCount() > 1)
							.showNow(activity.getSupportFragmentManager(), "comic_reading_settings");
				}
				break;
			}
			case 1: {
				ViewComicActivity activity = this.activity;
				if (activity.canInteract()) {
					ShareItemExecutor.newInstance(activity, activity.filePath).execute();
				}
				break;
			}
			default: {
				ViewComicActivity activity = this.activity;
				if (!activity.canInteract() || !activity.readyForInteraction
						|| activity.comicSource == null) {
					break;
				}
				// Generation, path and source are read before saveReadingState runs and are passed
				// to the task together.
				final int generation = activity.loadGeneration;
				final String filePath = activity.filePath;
				final ArchiveComicSource source = activity.comicSource;
				activity.saveReadingState();
				final int page = activity.currentPage;
				// The page must lie in [0, pageCount); with 10 pages, page 10 or -1 ends the click
				// here.
				if (page < 0 || page >= source.getPageCount()) {
					break;
				}
				try {
					// If the executor rejects the task, the exception is swallowed and the click
					// does nothing.
					activity.executor.execute(new ComicPageTask(
							activity, source, page, generation, filePath));
				} catch (RejectedExecutionException ignored) {
				}
				break;
			}
		}
	}
}
