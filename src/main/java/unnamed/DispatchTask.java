/*
 * Runs one of three unrelated jobs on whatever thread executes it, chosen by which constructor
 * built it. Mode 0 copies transition names onto two parallel lists of views. Mode 1 exports a
 * message attachment, then posts a PostTask to ViewEmailMsgActivity.handler, or discards the
 * export when the thread was interrupted or the post fails. Mode 2 drops a pending ad request from
 * the executor's map and sends its callback an error bundle. The four object fields carry
 * different types in each mode, so run's casts only hold for the constructor that set that mode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.utils.MsgAttachmentStore;
import net.telrario.officereader.ui.edit.pdf.PdfEditorDraft;
import net.telrario.officereader.viewmodels.PdfEditorSession;

import com.shockwave.pdfium.PdfiumCore;

public final class DispatchTask implements Runnable {
    /**
     * Set only by the constructors, to 0, 1 or 2; run treats any value other than 0 or 1 as the
     * pending-request branch.
     */
    public final byte mode;
    public final Object first;
    public final Serializable second;
    public final Object third;
    public final int number;
    public final Serializable fourth;

    /**
     * Mode 2: the error code travels in number and the message in fourth, and both go into the
     * callback bundle.
     */
    public DispatchTask(TaskHolder holder,
                        String taskId,
                        PendingRequest pending,
                        int errorCode,
                        String errorMessage) {
        mode = 2;
        first = holder;
        second = taskId;
        third = pending;
        this.number = errorCode;
        this.fourth = errorMessage;
    }

    /**
     * Mode 1: the activity is held weakly so a queued task does not keep it reachable; generation
     * is passed to PostTask unchanged.
     */
    public DispatchTask(ViewEmailMsgActivity activity,
                        File msgFile,
                        String extractedName,
                        byte[] data,
                        int generation) {
        mode = 1;
        first = new WeakReference<>(activity);
        second = msgFile;
        third = extractedName;
        this.number = generation;
        this.fourth = data;
    }

    /**
     * Mode 0: size is the loop count, so all four lists need at least size entries or get throws
     * IndexOutOfBoundsException.
     */
    public DispatchTask(int size,
                        ArrayList<View> views,
                        ArrayList<String> newNames,
                        ArrayList<View> next,
                        ArrayList<String> nextNames) {
        mode = 0;
        this.number = size;
        first = views;
        second = newNames;
        third = next;
        this.fourth = nextNames;
    }

    /** Mode 7: opens the PDF editor session's document off the UI thread (path, journal token of a restore, first page). */
    public DispatchTask(PdfEditorSession session, String path, String state, int page, byte mode) {
        this.mode = mode;
        first = session;
        second = path;
        third = state;
        this.number = page;
        this.fourth = null;
    }

    /** Mode 5: the handle a ThumbnailLoader load returns; running it withdraws the callback. */
    public DispatchTask(ThumbnailLoader loader, ScheduledWork request, Consumer<Bitmap> callback, int index, byte mode) {
        this.mode = mode;
        first = loader;
        second = null;
        third = request;
        this.number = index;
        this.fourth = null;
        this.callback = callback;
    }

    public Object callback;

    @Override
    public final void run() {
        byte currentMode = mode;
        Object firstValue = first;
        Object secondValue = second;
        int token = number;
        Object thirdValue = third;
        Object fourthValue = fourth;

        switch (currentMode) {
            case 0: {
                // Each index renames one view from each list; with size 2, views 0 and 1 of both
                // lists get names 0 and 1 of the matching name lists.
                for (int i = 0; i < token; i++) {
                    android.view.View view =
                        ((ArrayList<android.view.View>) firstValue).get(i);
                    String newName =
                        ((ArrayList<String>) secondValue).get(i);
                    view.setTransitionName(newName);

                    android.view.View nextView =
                        ((ArrayList<android.view.View>) thirdValue).get(i);
                    String nextName =
                        ((ArrayList<String>) fourthValue).get(i);
                    nextView.setTransitionName(nextName);
                }
                break;
            }

            case 1: {
                File msgFile = (File) secondValue;
                File extractedAttachment;
                // If export throws on an interrupted thread, run returns at once with nothing
                // reported or discarded; otherwise the error is reported and the flow goes on with
                // a null attachment.
                try {
                    extractedAttachment =
                        MsgAttachmentStore.export(
                            msgFile,
                            (String) thirdValue,
                            (byte[]) fourthValue);
                } catch (Exception e) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    ErrorLogger.report(e);
                    extractedAttachment = null;
                }

                // An interrupt that arrives after export means nobody will use the result, so it
                // is discarded; a failing discard is reported, never thrown.
                if (Thread.currentThread().isInterrupted()) {
                    try {
                        MsgAttachmentStore.discard(msgFile, extractedAttachment);
                    } catch (Exception e) {
                        ErrorLogger.report(e);
                    }
                } else {
                    PostTask completion =
                        new PostTask(
                            (WeakReference<ViewEmailMsgActivity>) firstValue,
                            msgFile,
                            extractedAttachment,
                            token);
                    // Handler.post returns false when the looper's queue is exiting; the
                    // completion never runs then, so the exported file is discarded here.
                    if (!ViewEmailMsgActivity.mainHandler.post(completion)) {
                        try {
                            MsgAttachmentStore.discard(msgFile, extractedAttachment);
                        } catch (Exception e) {
                            ErrorLogger.report(e);
                        }
                    }
                }
                break;
            }

            case 5: {
                // A request left without callbacks is dropped by the loader's next dispatch.
                ((ScheduledWork) thirdValue).pending.remove(callback);
                break;
            }

            case 7: {
                openPdfEditor((PdfEditorSession) firstValue, (String) secondValue, (String) thirdValue, token);
                break;
            }

            default: {
                TaskHolder holder = (TaskHolder) firstValue;
                String packId = (String) secondValue;
                PendingRequest pending =
                    (PendingRequest) thirdValue;
                ConcurrentHashMap<String, PendingRequest> pendingRequests =
                    holder.adRequestExecutor.pending;
                // The two-argument remove succeeds only while packId still maps to this same
                // PendingRequest, so the callback fires at most once and a newer request under
                // that id is left alone.
                if (pendingRequests.remove(packId, pending)) {
                    String error = (String) fourthValue;
                    Bundle bundle = new Bundle();
                    bundle.putString("targetPackage", packId);
                    bundle.putInt("errorCode", token);
                    bundle.putString("errorMessage", error);
                    pending.callback.onError(bundle);
                }
                break;
            }
        }
    }

    /**
     * Copies the source into the editor's cache (once per journal token), restores or captures the save baseline, reads
     * the draft journal of a restore, and opens the copy. Ready, uneditable and failed sessions are reported on the main
     * thread.
     */
    public static void openPdfEditor(PdfEditorSession session, String path, String state, int page) {
        try {
            File source = new File(path);
            if (!source.isFile()) throw new IOException("PDF source unavailable");
            File cacheDir = session.getApplication().getCacheDir();
            File inputs = new File(cacheDir, "pdf-editor-inputs");
            if (!inputs.isDirectory() && !inputs.mkdirs()) throw new IOException("PDF session unavailable");
            File copy = new File(inputs, session.journalToken + ".pdf");
            if (!copy.isFile()) {
                // Copied to a partial file first and moved into place only when complete.
                File part = new File(inputs, session.journalToken + ".part");
                try {
                    Files.copy(source.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    if (part.length() != source.length() || part.length() == 0L || !part.renameTo(copy)) {
                        throw new IOException("PDF source changed");
                    }
                } finally {
                    part.delete();
                }
            }
            session.documentFile = copy;
            boolean restored = state != null && state.equals(session.journalToken);
            session.restoreState(restored);
            PdfEditorDraft draft = null;
            if (restored) {
                try {
                    draft = PdfEditorDraft.readJournal(cacheDir, session.journalToken);
                } catch (Exception e) {
                    draft = null;
                }
            }
            if (draft == null) {
                draft = new PdfEditorDraft();
                draft.setSelectedPage(Math.max(0, page));
            }
            session.pdfiumCore = new PdfiumCore(session.getApplication());
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                // The session's display name field carries the password the editor was started with.
                session.pdfDocument = session.pdfiumCore.newDocument(descriptor, session.displayName);
            } catch (IOException | RuntimeException e) {
                descriptor.close();
                throw e;
            }
            int pageCount = session.pdfiumCore.getPageCount(session.pdfDocument);
            if (!session.pdfiumCore.canEditAnnotations(session.pdfDocument) || pageCount <= 0) {
                session.handler.post(() -> {
                    session.opening = false;
                    session.unsupported = true;
                    session.notifyChange();
                });
                return;
            }
            if (draft.getSelectedPage() >= pageCount) draft.setSelectedPage(pageCount - 1);
            session.handler.post(new DispatchTask3(session, pageCount, draft, (byte) 11));
        } catch (Exception e) {
            session.handler.post(() -> {
                session.opening = false;
                session.failed = true;
                session.notifyChange();
            });
        } catch (Error e) {
            session.reportError(e);
        }
    }
}
