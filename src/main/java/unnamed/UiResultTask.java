// Work handed between a worker and the main thread, selected by kind: a debounced e-book search (1), an editor's
// follow-up actions (2, 3), parsing an RTF source (4), opening a document shared from another app (6), file and
// creation results (7, 12), refused file actions (9), a thumbnail timeout (17), unbinding a service (22) and adding
// the first slide to a new presentation (29).
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import net.telrario.officereader.R;
import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.ui.activities.ExternalDocumentOpenActivity;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.epub.EBookSearchQueryListenerImpl;
import net.telrario.officereader.ui.edit.RtfRichDocument;
import net.telrario.officereader.ui.selection.ActionOutcome;
import net.telrario.officereader.ui.selection.FileSelectionActions;
import net.telrario.officereader.ui.selection.SelectedFile;
import net.telrario.officereader.ui.selection.ShareResultObserver;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.ExternalDocumentOpenPolicy;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

/**
 * Each instance runs one branch chosen by kind. Target and payload are cast to the types that
 * branch expects, so a mismatched pair throws ClassCastException when run. Kinds 4, 6 and 29 do
 * their slow step on the calling thread and then post the result to the main thread themselves;
 * the other kinds act directly on the thread that runs them.
 */
public final class UiResultTask implements Runnable {
    public final byte kind;
    public final Object target;
    public final Object payload;

    public UiResultTask(Object target, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 1: {
                EBookSearchQueryListenerImpl listener = (EBookSearchQueryListenerImpl) target;
                // The pending search is cleared before the disposed check, so a fired debounce
                // stops counting as pending even when the listener is already disposed and no
                // search runs.
                listener.pendingSearch = null;
                if (!listener.disposed) {
                    AccentInsensitiveWebViewSearch.search(listener.webView, (String) payload, listener.searchView);
                }
                return;
            }
            case 2: {
                EditHwpActivity activity = (EditHwpActivity) target;
                // The follow-up action is dropped silently once the editor is released or
                // finishing, so it never touches a closing activity.
                if (!activity.released && !activity.isFinishing()) {
                    ((Runnable) payload).run();
                }
                return;
            }
            case 3: {
                EditMdActivity activity = (EditMdActivity) target;
                // Same guard for the Markdown editor, using finishing or destroyed instead of a
                // released flag.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ((Consumer<EditMdActivity>) payload).accept(activity);
                }
                return;
            }
            case 4:
                parseRtf((EditRtfActivity) target, (String) payload);
                return;
            case 6:
                openExternal((ExternalDocumentOpenActivity) target, (Uri) payload);
                return;
            case 7: {
                FileEventDispatcher dispatcher = (FileEventDispatcher) target;
                // Every registered listener is told about the deleted path, in list order.
                for (FileEventDispatcher.Listener listener : dispatcher.listeners) {
                    listener.onFileDeleted((String) payload);
                }
                return;
            }
            case 9:
                // The worker refused the action: every file fails as busy.
                ((ShareResultObserver) target).deliverResult(new ActionOutcome(FileSelectionActions.failAll(
                        (List<SelectedFile>) payload, FileSelectionActions.Reason.BUSY), null));
                return;
            case 12: {
                HomeCreateFileDialog.CreationModel model = (HomeCreateFileDialog.CreationModel) target;
                // Busy is cleared in all cases so the dialog never stays stuck. The result is
                // published only while the model has not been cleared.
                model.busy = false;
                if (!model.cleared) {
                    model.result.setValue(payload);
                }
                return;
            }
            case 17: {
                // No thumbnail arrived in time: the request ends without a bitmap and frees its slot.
                ThumbnailLoader loader = (ThumbnailLoader) target;
                // A null bitmap marks the timeout, so the loader ends the request without an
                // image.
                loader.finishRequest((ScheduledWork) payload, null);
                return;
            }
            case 22: {
                Context context = (Context) target;
                try {
                    context.unbindService((ServiceConnection) payload);
                } catch (IllegalArgumentException ignored) {
                    // Already unbound.
                }
                // Binding is marked available again whether or not the unbind succeeded, so a
                // fresh bind is never blocked by an earlier failed unbind.
                ServiceBinder.bindingAvailable.set(true);
                return;
            }
            case 29:
                createFirstSlide((OfficeEditorViewModel) target, (OfficeEditorDocumentStore.LoadedDocument) payload);
                return;
            // Kinds without a branch, such as 5 or 8, do nothing.
            default:
        }
    }

    // On the worker: parse the source; then on the main thread hand the document to the editor page.
    private static void parseRtf(EditRtfActivity activity, String source) {
        RtfRichDocument parsed;
        // Only RuntimeException is caught. It is logged and turned into a null document, which the
        // main-thread step shows as an error dialog that finishes the activity. Errors propagate
        // unchanged.
        try {
            parsed = RtfRichDocument.parse(source);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            parsed = null;
        }
        final RtfRichDocument document = parsed;
        // Destroyed is checked on the main thread because the activity may have closed while the
        // parse ran.
        activity.mainHandler.post(() -> {
            if (activity.destroyed) {
                return;
            }
            if (document == null) {
                activity.showErrorDialog(R.string.rtf_edit_load_error, activity::finish);
                return;
            }
            activity.richDocument = document;
            activity.pushDocumentToEditor();
        });
    }

    // On the worker: read the shared document's name; then on the main thread forward it to its viewer.
    private static void openExternal(ExternalDocumentOpenActivity activity, Uri source) {
        String name = null;
        boolean readable = true;
        try {
            JsMessage info = activity.queryFileInfo(source);
            // The NOT_FOUND and MULTIPLE results are compared by identity. Either leaves the name
            // null, but the forward is still attempted with no display name.
            if (info != JsMessage.NOT_FOUND && info != JsMessage.MULTIPLE) {
                name = info.edits;
            }
        } catch (RuntimeException e) {
            // A failed query skips the forward entirely and leads straight to failAndFinish on the
            // main thread.
            readable = false;
        }
        final String displayName = name;
        final boolean ok = readable;
        activity.runOnUiThread(() -> {
            // An activity already marked finished starts nothing more, so a late callback cannot
            // open a second viewer.
            if (activity.finished.get()) {
                return;
            }
            // The intent is null either when the query failed or when the policy returns none;
            // both cases fail and finish.
            Intent intent = ok ? ExternalDocumentOpenPolicy.forward(activity, source, displayName) : null;
            if (intent == null) {
                activity.failAndFinish();
                return;
            }
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                activity.failAndFinish();
                return;
            }
            // Finished is set only after startActivity succeeds, so a failed start goes through
            // failAndFinish instead.
            activity.finished.set(true);
            activity.finish();
        });
    }

    // On the worker: add the first slide; then on the main thread the new document replaces the pending one.
    private static void createFirstSlide(OfficeEditorViewModel model, OfficeEditorDocumentStore.LoadedDocument document) {
        OfficeEditorDocumentStore.LoadedDocument created;
        try {
            // An IOException is passed to handleFailure and leaves the result null. The
            // main-thread step still runs.
            created = OfficeEditorDocumentStore.createFirstSlide(document);
        } catch (IOException e) {
            model.handleFailure(e);
            created = null;
        }
        final OfficeEditorDocumentStore.LoadedDocument result = created;
        model.mainHandler.post(() -> {
            // Saving is cleared and notifyUpdate is called on both paths. The pending document is
            // replaced only when a slide was created and the model is not closing.
            model.saving = false;
            if (result != null && !model.isClosing()) {
                model.pendingDocument = result;
                model.firstSlide = true;
            }
            model.notifyUpdate();
        });
    }
}
