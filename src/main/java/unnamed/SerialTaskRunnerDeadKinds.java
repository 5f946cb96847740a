/*
 * Holds four untyped slots and a kind byte; each kindN method reads the slots in the order third,
 * fourth, first, second, casts them to its own types and does one job. The jobs are scheduling a
 * transport event on a named backend, applying a loaded RTF document, applying a loaded office
 * editor document to its view model, running a traced task that completes a future, rescheduling
 * work across schedulers, filling in a folder summary, and running a reading-chrome action. Each
 * job checks that its owner is still live before touching shared state. Whoever fills the slots
 * must put objects of the expected types there, or the casts fail.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Trace;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.work.impl.WorkDatabase;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;
import net.telrario.office.common.picture.PictureConvertManager;
import net.telrario.office.ss.control.SSControl;
import net.telrario.office.system.DocumentFailure;
import net.telrario.office.system.ErrorUtil;
import net.telrario.office.system.IMainFrame;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.converters.OpenConvertedDocDialog;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.executors.OpenDocumentElsewhereTask;
import net.telrario.officereader.executors.ShareFileResolver;
import net.telrario.officereader.global.ImportedDocumentStore;
import net.telrario.officereader.services.HwpEditorDocumentStore;
import net.telrario.officereader.services.HwpOriginalDocumentStore;
import net.telrario.officereader.services.HwpProviderOriginalDocumentStore;
import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;
import net.telrario.officereader.services.officeedit.LegacyExcelStorageRecovery;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.services.officeedit.OfficeProviderOriginalDocumentStore;
import net.telrario.officereader.ui.activities.RecoveredWorkbookSaveModel;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.edit.RtfRichDocument;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;
import net.telrario.officereader.ui.edit.pdf.PdfOriginalDocumentStore;
import net.telrario.officereader.ui.edit.pdf.PdfProviderOriginalDocumentStore;
import net.telrario.officereader.ui.selection.FileSelectionSizeResolver;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.utils.DrawableUtils;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;
import net.telrario.officereader.viewmodels.PdfEditorSession;
import org.json.JSONArray;
import org.json.JSONObject;

// SerialTaskRunner's kinds that name Firebase transport / WorkManager internals or members the app classes no longer have (run bodies, one method per kind, and the kind-9 constructor); no constructor reaches them, kept out of the build
final class SerialTaskRunnerDeadKinds
{
  /**
   * The meaning of each slot depends on kind, so a slot holding the wrong type fails with
   * ClassCastException at the top of that kind's method.
   */
  Object third, fourth, first, second;
  byte kind;

  /**
   * Maps traceName to third, task to fourth, state to first and futureCompleter to second, which
   * is the order kind9 casts them back; byteCodec is not stored.
   */
  public SerialTaskRunnerDeadKinds(final ByteCodec byteCodec, final String traceName, final Task task, final MutableState state, final FutureCompleter futureCompleter) {
    this.kind = 9;
    this.third = traceName;
    this.fourth = task;
    this.first = state;
    this.second = futureCompleter;
  }

    final void kind0() {
            {
          final EventScheduler scheduler = (EventScheduler) this.third;
          final TransportTarget target = (TransportTarget) this.fourth;
          final String backendName = target.backendName;
          final ScheduleCallback callback = (ScheduleCallback) this.first;
          final TransportEvent event = (TransportEvent) this.second;
          final Logger logger = EventScheduler.LOGGER;
          try {
            // A missing backend is not thrown: it is logged and reported to the callback as an
            // IllegalArgumentException naming the backend.
            final EventBackend backend = scheduler.backendRegistry.get(backendName);
            if (backend == null) {
              final String message = "Transport backend '" + backendName + "' is not registered";
              logger.warning(message);
              callback.onSchedule(new IllegalArgumentException(message));
            } else {
              // The backend decorates the event before it is scheduled; the callback receives null
              // only after the guarded call has been handed over.
              final TransportEvent decorated = ((DecoratingBackend) backend).decorate(event);
              scheduler.guard.runGuarded(new DeferredCall(scheduler, target, decorated, (byte) 4));
              callback.onSchedule(null);
            }
          } catch (final Exception ex) {
            logger.warning("Error scheduling event " + ex.getMessage());
            callback.onSchedule(ex);
          }
          return;
        }
    }

    final void kind1() {
            {
          final EditRtfActivity activity = (EditRtfActivity) this.third;
          final String source = (String) this.fourth;
          final RtfRichDocument document = (RtfRichDocument) this.first;
          final Map resources = (Map) this.second;
          // A released activity ignores the load entirely, including the loading flag.
          if (!activity.released) {
            // The loading flag is cleared and onDocumentLoaded runs even for a stale load; the
            // document and resources are kept only when the editor still shows the source this
            // load was started for.
            activity.loadingDocument = false;
            if (source.equals(activity.editor.getSource())) {
              activity.loadedDocument = document;
              activity.loadedResources = resources;
            }
            activity.onDocumentLoaded();
          }
          return;
        }
    }

    final void kind7() {
            {
          final OfficeEditorViewModel model = (OfficeEditorViewModel) this.third;
          final OfficeEditorDocumentStore.LoadedDocument document = (OfficeEditorDocumentStore.LoadedDocument) this.fourth;
          final OfficeProviderOriginalDocumentStore.SaveResult saveResult = (OfficeProviderOriginalDocumentStore.SaveResult) this.first;
          final JSONObject json = (JSONObject) this.second;
          // A cleared view model drops the result, so nothing is published after it is gone.
          if (!model.cleared) {
            model.document = document;
            // A null save result leaves the previous provider baseline and the applied flag as
            // they were.
            if (saveResult != null) {
              model.providerBaseline = saveResult.getBaseline();
              model.providerSaveApplied = true;
            }
            // A selection such as "ppt-add:2" marks a newly added slide; substring(8) skips the
            // eight characters of "ppt-add:" and yields slide index 2.
            if (json != null && "powerpoint".equals(json.optString("kind")) && model.selectedBlockId.matches("ppt-add:[0-9]+")) {
              try {
                // A freshly added slide with a single editable block takes over the selection.
                final int slideIndex = Integer.parseInt(model.selectedBlockId.substring(8));
                final JSONArray slides = json.optJSONArray("slides");
                final JSONObject slide = slides == null ? null : slides.optJSONObject(slideIndex);
                final JSONArray blocks = slide == null ? null : slide.optJSONArray("blocks");
                // Exactly one block is required; with zero blocks or with several, the selection
                // is left on the add marker.
                if (blocks != null && blocks.length() == 1) {
                  final JSONObject block = blocks.optJSONObject(0);
                  // A missing block gives an empty id, which fails the regex, so optBoolean is
                  // never called on null.
                  final String blockId = block == null ? "" : block.optString("id");
                  if (blockId.matches("ppt:[0-9]+:[0-9]+") && block.optBoolean("editable")) {
                    // The anchor follows only when it equalled the selection, so an anchor placed
                    // elsewhere keeps the range it started.
                    if (model.selectedBlockId.equals(model.anchorBlockId)) {
                      model.anchorBlockId = blockId;
                    }
                    model.selectedBlockId = blockId;
                  }
                }
              } catch (final NumberFormatException ignored) {
              }
            }
            // A load replaces the edit history: pending and applied operations become empty JSON
            // arrays and the undo, redo, modified and saving flags are cleared.
            model.documentJson = json;
            model.pendingOpsJson = "[]";
            model.appliedOpsJson = "[]";
            model.hasRedo = false;
            model.hasUndo = false;
            model.modified = false;
            model.loaded = true;
            model.saving = false;
            // Bumping the revision lets observers tell this state apart from the one before;
            // publishState comes last so they see every field already set.
            model.revision++;
            model.publishState();
          }
          return;
        }
    }

    final void kind9() {
            {
          final String traceName = (String) this.third;
          final Task task = (Task) this.fourth;
          final MutableState state = (MutableState) this.first;
          final FutureCompleter completer = (FutureCompleter) this.second;
          // The tracing flag is read once, so beginSection and endSection stay paired even if
          // tracing is toggled while the task runs.
          final boolean tracing = AsyncTaskRunner.isTracingEnabled();
          try {
            if (tracing) {
              // Android trace section names may not exceed 127 characters, so a 200-character name
              // is cut to its first 127.
              Trace.beginSection(traceName.length() > 127 ? traceName.substring(0, 127) : traceName);
            }
            try {
              // The state is set before the completer is notified, on both the success and the
              // failure path.
              task.invoke();
              final SuccessState success = ByteCodec.SUCCESS;
              state.setState(success);
              completer.complete(success);
            } catch (final Throwable thrown) {
              state.setState(new FailureState(thrown));
              completer.fail(thrown);
            }
          } finally {
            if (tracing) {
              Trace.endSection();
            }
          }
          return;
        }
    }

    final void kind14() {
            {
          final WorkDatabase database = (WorkDatabase) this.third;
          final WorkIdentifier workId = (WorkIdentifier) this.fourth;
          final SchedulerList schedulers = (SchedulerList) this.first;
          final WorkConfig config = (WorkConfig) this.second;
          final WorkSpecAccess access = database.v();
          final String workSpecId = workId.workSpecId;
          // When the query answers false, each scheduler in the list cancels this work spec id,
          // and then scheduleAll schedules again with the given config and database.
          if (!(Boolean) DatabaseCalls.perform(access.database, true, false, new WorkSpecQuery(workSpecId, (byte) 7))) {
            final ListIterator iterator = schedulers.listIterator(0);
            while (iterator.hasNext()) {
              ((WorkScheduler) iterator.next()).cancel(workId.workSpecId);
            }
            WorkScheduling.scheduleAll(config, database, schedulers);
          }
          return;
        }
    }

    final void kind15() {
            {
          // Weak references let the dialog and text view be collected; when either is gone, the
          // update is skipped.
          final Reference dialogRef = (WeakReference) this.third;
          final Reference viewRef = (WeakReference) this.fourth;
          final AtomicBoolean cancelled = (AtomicBoolean) this.first;
          final FolderSummary summary = (FolderSummary) this.second;
          final Dialog dialog = (FolderInfoDialog) dialogRef.get();
          final TextView view = (TextView) viewRef.get();
          // A cancelled request, a dismissed dialog or a collected view leaves the text unchanged.
          if (!cancelled.get() && dialog != null && dialog.isShowing() && view != null) {
            // A null summary shows the unknown-size text; otherwise the file count and a short
            // formatted size fill either the partial or the full summary string.
            if (summary == null) {
              view.setText(R.string.file_selection_size_unknown);
            } else {
              view.setText(view.getResources()
                  .getString(summary.partial ? R.string.folder_properties_summary_partial
                      : R.string.folder_properties_summary, Long.valueOf(summary.fileCount),
                      Formatter.formatShortFileSize(view.getContext(), summary.totalBytes)));
            }
          }
          return;
        }
    }

    final void kind18() {
            {
          final StableReadingChrome chrome = (StableReadingChrome) this.third;
          final ChromeRequest request = (ChromeRequest) this.fourth;
          final WebView webView = (WebView) this.first;
          final Runnable action = (Runnable) this.second;
          final Activity activity = chrome.activity;
          // The action runs only while the chrome is unreleased, the activity is neither finishing
          // nor destroyed, and the web view still shows the page the request was made for.
          if (!chrome.released && !activity.isFinishing() && !activity.isDestroyed() && WebViewChecks.isCurrent(webView, request.pageKey)) {
            action.run();
          }
          return;
        }
    }
}
