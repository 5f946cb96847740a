/*
 * One callback object serves four interfaces, and each reads the same three fields with a
 * different meaning. As a database function it upserts a dropped-event count keyed by log source
 * (context) and DropReason (payload), and as a provider handler it forwards the fields to an
 * EventRecorder. As a preview-loader callback, context is the preview controller, payload the file
 * path and eventCount the load generation. As an Executable it enqueues payload at the scheduler
 * clock plus eventCount, so fields of the wrong type for the interface used fail as
 * ClassCastException.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.tablet.PreviewLoadCallback;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletHwpCallback;
import net.telrario.officereader.ui.tablet.TabletHwpPreviewRenderer;
import net.telrario.officereader.ui.tablet.TabletMarkdownPreviewRenderer;
import net.telrario.officereader.ui.tablet.TabletPreviewLoader;

public final class CapturingCallback implements DatabaseFunction, ProviderReadyHandler, TabletPreviewLoader.Callback, Executable {
	public final Object context;
	public final long eventCount;
	public final Object payload;

	public CapturingCallback(Object ctx, Object payload, long eventCount) {
		this.context = ctx;
		this.payload = payload;
		this.eventCount = eventCount;
	}
	
	/**
	 * Sets the same fields as the other constructor; only the parameter order differs.
	 */
	public CapturingCallback(Object ctx, long eventCount, Object payload) {
		this.context = ctx;
		this.eventCount = eventCount;
		this.payload = payload;
	}

	// DatabaseFunction
	@Override
	public final Object apply(Object input) {
		// Checks whether a row for this source and reason exists, then either inserts one holding
		// eventCount or adds eventCount to the existing count.
		String source = (String) context;

		DropReason params = (DropReason) payload;

		SQLiteDatabase database = (SQLiteDatabase) input;
		byte b_params = params.code;

		// The byte reason code is widened to int both for the query arguments and for the stored
		// value, so the two forms match, and negative codes stay negative.
		String[] columns = new String[]{
				source, Integer.toString(b_params)
		};

		Cursor cursor = database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", columns);
		boolean b;

		// The cursor is closed in finally so it is released even if getCount throws.
		try {
			int count = cursor.getCount();
			b = (count > 0);
		} finally {
			cursor.close();
		}

		if (!b) {
			ContentValues values = new ContentValues();
			values.put("log_source", source);
			values.put("reason", Integer.valueOf(b_params));

			long eventCount = this.eventCount;
			values.put("events_dropped_count", eventCount);
			// A first drop for this source and reason stores eventCount as the starting total; for
			// example, 3 dropped events give a stored count of 3.
			database.insert("log_event_dropped", null, values);
		} else {
			String[] updateArgs = new String[]{
					source, Integer.toString(b_params)
			};
			
			long number = this.eventCount;
			String prefix = "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ";
			String suffix = " WHERE log_source = ? AND reason = ?";

			// eventCount is a long placed into the statement text, while source and reason stay
			// bound as arguments.
			String sql = IntRange.concat(number, prefix, suffix);
			database.execSQL(sql, updateArgs);
		}

		return null;
	}

	// ProviderReadyHandler
	@Override
	public final void handle(ValueWrapper2 provider) {
		// context is the recorder key, and eventCount and payload are passed through unchanged.
		String key = (String) context;
		((EventRecorder) provider.get()).record(key, eventCount, payload);
	}

	// TabletPreviewLoader.Callback
	@Override
	public final void onLoaded(TabletPreviewLoader.Result result) {
		// Applies a finished preview load to the controller, or recycles it when it is no longer
		// wanted.
		TabletDocumentPreviewController controller = (TabletDocumentPreviewController) context;
		String path = (String) payload;
		ViewGroup markdownContainer = controller.markdownContainer;
		ViewGroup hwpContainer = controller.hwpContainer;
		View container = controller.container;
		Context activity = controller.activity;

		boolean closed = controller.closed;
		boolean noResults = false;

		boolean resumed;

		// Any failed check breaks out of checks and marks the result unwanted, and only the final
		// check passing breaks out of accepted and skips that mark. A result is kept only if the
		// controller is open and resumed, eventCount equals the current loadGeneration so a stale
		// load is dropped, the path is still the selected one and the container is shown.
		accepted: {
			checks: {
				if (closed) {
					break checks;
				}

				resumed = controller.resumed;
				if (!resumed) {
					break checks;
				}

				long l1 = controller.loadGeneration;
				long l2 = eventCount;
				if (l2 != l1) {
					break checks;
				}

				String path2 = controller.selectedPath;
				if (!path.equals(path2)) {
					break checks;
				}

				boolean isShown = container.isShown();
				if (isShown) {
					break accepted;
				}
			}

			noResults = true;
		}

		if (noResults) {
			// Rejected results are recycled here and nothing on the controller changes.
			result.recycle();
			return;
		}

		controller.loading = false;
		controller.previewResult = result;
		controller.markdownRenderedPath = path;
		controller.markdownRestorePending = true;
		controller.updateEditButton();

		TabletPreviewLoader loader = controller.previewLoader;
		String source = controller.selectedSource;
		long generation = eventCount;

		// File info is requested with the same generation, path and source as this load.
		FileInfoLoadedCallback callback = new FileInfoLoadedCallback(controller, generation, path, result, source);
		loader.loadFileInfo(path, source, callback);

		String selectedPath = controller.selectedPath;
		String type = TabletDocumentPreviewController.fileExtension(selectedPath);

		long rawSize = result.sizeBytes;
		String formattedSize = Formatter.formatShortFileSize(activity, rawSize);
		
		String metadata;
		// Without an extension the metadata is only the size; otherwise type and size are
		// formatted into the file_type_size_format string.
		boolean notEmpty = !type.isEmpty();
		int targetId = R.string.file_type_size_format;

		if (notEmpty) {
			metadata = activity.getString(targetId, type, formattedSize);
		} else {
			metadata = formattedSize;
		}

		controller.metadataView.setText(metadata);

		int visibility;
		TabletHwpPreviewRenderer renderer;

		// A result with an HWP session is drawn by a dedicated renderer into hwpContainer, and
		// this branch posts no PreviewUiTask.
		if (result.hwpSession != null) {
			visibility = View.VISIBLE;
			hwpContainer.setVisibility(visibility);

			TabletHwpCallback hwpCallback = new TabletHwpCallback(controller, generation, path, result);

			renderer = new TabletHwpPreviewRenderer(activity, hwpContainer, result.hwpSession, hwpCallback);
			controller.hwpRenderer = renderer;
			renderer.start();
		}

		else {
			boolean isHwpOrHwpx;

			// The comparison is exact and case-sensitive against the extension returned by
			// fileExtension, so only "HWP" or "HWPX" set the flag.
			String editionType = "HWP";
			isHwpOrHwpx = editionType.equals(type);

			if (!isHwpOrHwpx) {
				editionType = "HWPX";
				isHwpOrHwpx = editionType.equals(type);
			}

			controller.renderResult(result, isHwpOrHwpx);

			if (controller.isMarkdownFile()) {
				String textForMarkdown = result.text;

				// Markdown rendering starts only when the result carries text.
				if (textForMarkdown != null) {
					TabletMarkdownPreviewRenderer markdownRenderer = new TabletMarkdownPreviewRenderer(activity, markdownContainer, textForMarkdown, new PreviewLoadCallback(controller, generation, path, result));

					controller.markdownRenderer = markdownRenderer;

					// The text view is hidden while the markdown container and the loading view are
					// shown.
					controller.textScroll.setVisibility(View.GONE);

					visibility = View.VISIBLE;
					controller.loadingView.setVisibility(visibility);
					markdownContainer.setVisibility(View.VISIBLE);

					// Scroll and reading position are restored on the renderer before start() is
					// called.
					ReadingPosition readingPosition = controller.readingPosition;
					int scrollY = readingPosition.y;
					controller.markdownRenderer.restoreScrollY(scrollY);

					ReadingPosition readingPosition2 = controller.readingPosition;
					int navType = readingPosition2.kind;

					// A reading position of kind 3 with a non-negative anchor also restores the
					// anchor and its delta offset.
					if (navType == 3) {
						int index = readingPosition2.anchor;

						if (index >= 0) {
							int offset = readingPosition2.delta;

							controller.markdownRenderer.restoreReadingPosition(index, offset);
						}
					}

					controller.markdownRenderer.start();
				}
			}

			// Posted to the container, so it runs later on the UI thread, after this callback
			// returns.
			PreviewUiTask post = new PreviewUiTask(controller, (byte)1);
			container.post(post);
		}
	}

	// Executable
	@Override
	public final Object execute() {
		// Schedules payload at the clock's current time plus eventCount: a time of 1000 and an
		// eventCount of 250 enqueue the event at 1250.
		EventScheduler owner = (EventScheduler) context;
		Object event = payload;

		EventQueue queue = owner.queue;

		long eventCount = this.eventCount;
		long clock = owner.clock.getTime();

		long timestampResult = clock + eventCount;

		ScheduledEvent newEvent = new ScheduledEvent(timestampResult, event);

		queue.enqueue(newEvent);
		return null;
	}
}
