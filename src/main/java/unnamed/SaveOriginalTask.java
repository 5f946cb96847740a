/*
 * Two halves meet through the model's main Handler. run does the blocking write on whatever thread
 * executes this task, then posts finish with the outcome, so view model fields are changed on that
 * handler's thread. run, handlerOf and finish each pick one of four view model classes by
 * instanceof, and any model that is not RTF, CSV/TSV or HTML is cast to the notebook model. The
 * error int is 0 for success or ERROR_SAVE or ERROR_CONFLICT, and finish copies it into the
 * model's byte error field.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;

import net.telrario.officereader.services.HtmlEditorDocumentStore;
import net.telrario.officereader.services.IpynbEditorDocumentStore;
import net.telrario.officereader.services.MarkdownEditorDocumentStore;
import net.telrario.officereader.services.RtfEditorDocumentStore;
import net.telrario.officereader.services.XsvEditorDocumentStore;
import net.telrario.officereader.viewmodels.HtmlEditorViewModel;
import net.telrario.officereader.viewmodels.IpynbEditorViewModel;
import net.telrario.officereader.viewmodels.RtfEditorViewModel;
import net.telrario.officereader.viewmodels.XsvEditorViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a text editor's snapshot over its original file (RTF, CSV/TSV, HTML or notebook view
 * model) off the main thread, through the editor's document store, which refuses to overwrite a
 * file changed since it was loaded. The outcome is applied to the view model on the main thread by
 * finish, which SaveCopyTask shares.
 */
public final class SaveOriginalTask implements Runnable {
    /**
     * Codes handed to finish, where 0 means success; both values fit the byte fields they are
     * stored in.
     */
    static final int ERROR_SAVE = 2;
    static final int ERROR_CONFLICT = 3;
    public final Object model;
    public final Object document;
    public final String text;
    public final byte kind;

    public SaveOriginalTask(Object model, Object document, String text, byte kind) {
        this.model = model;
        this.document = document;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        // These stay null and 0 unless the store call returns, so a failure posts no document
        // along with its code.
        Object saved = null;
        int error = 0;
        try {
            if (model instanceof RtfEditorViewModel) {
                saved = RtfEditorDocumentStore.save(((RtfEditorViewModel) model).file,
                        (RtfEditorDocumentStore.LoadedDocument) document, text);
            } else if (model instanceof XsvEditorViewModel) {
                saved = XsvEditorDocumentStore.save(((XsvEditorViewModel) model).file,
                        (XsvEditorDocumentStore.LoadedDocument) document, text);
            } else if (model instanceof HtmlEditorViewModel) {
                saved = HtmlEditorDocumentStore.save(((HtmlEditorViewModel) model).sourceFile,
                        (HtmlEditorDocumentStore.LoadedDocument) document, text);
            } else {
                // A notebook is written as plain text through the Markdown store, with the text it
                // was loaded from as the expected old content. It is then rewrapped as a notebook
                // document with the new text parsed as JSON, and text that is not valid JSON is
                // reported as ERROR_SAVE.
                IpynbEditorDocumentStore.LoadedDocument notebook = (IpynbEditorDocumentStore.LoadedDocument) document;
                MarkdownEditorDocumentStore.LoadedDocument written = MarkdownEditorDocumentStore.save(
                        ((IpynbEditorViewModel) model).file, notebook.text, text);
                saved = new IpynbEditorDocumentStore.LoadedDocument(written, new JSONObject(text));
            }
        } catch (IOException | SecurityException | JSONException e) {
            // Only the four stores' ConflictException types give ERROR_CONFLICT; for example, a
            // plain disk IOException gives ERROR_SAVE.
            error = isConflict(e) ? ERROR_CONFLICT : ERROR_SAVE;
        }
        // The lambda needs effectively final values, and saved and error were reassigned above, so
        // they are copied first.
        Object result = saved;
        int failure = error;
        // copy is false because this task always writes over the original.
        handlerOf(model).post(() -> finish(model, result, text, false, failure));
    }

    static boolean isConflict(Exception e) {
        return e instanceof RtfEditorDocumentStore.ConflictException
                || e instanceof XsvEditorDocumentStore.ConflictException
                || e instanceof HtmlEditorDocumentStore.ConflictException
                || e instanceof MarkdownEditorDocumentStore.ConflictException;
    }

    /**
     * The same fall-through as run: anything else must be the notebook model, or the cast throws
     * ClassCastException.
     */
    static Handler handlerOf(Object model) {
        if (model instanceof RtfEditorViewModel) return ((RtfEditorViewModel) model).mainHandler;
        if (model instanceof XsvEditorViewModel) return ((XsvEditorViewModel) model).mainHandler;
        if (model instanceof HtmlEditorViewModel) return ((HtmlEditorViewModel) model).mainHandler;
        return ((IpynbEditorViewModel) model).mainHandler;
    }

    /** Applies a save's outcome: a saved document (original or copy) becomes the clean baseline; an error is reported. */
    static void finish(Object model, Object saved, String text, boolean copy, int error) {
        // A closed or cleared model drops the result untouched: saving stays set and no listener
        // is notified.
        if (model instanceof RtfEditorViewModel) {
            RtfEditorViewModel m = (RtfEditorViewModel) model;
            if (m.closed) return;
            m.saving = false;
            // On success a save over the original installs the returned document and text as the
            // clean baseline. A copy leaves the baseline alone, so edits still count as unsaved
            // against the original.
            if (error == 0) {
                if (!copy) {
                    m.loadedDocument = (RtfEditorDocumentStore.LoadedDocument) saved;
                    m.savedSource = text;
                    m.forceDirty = false;
                    m.savedOriginal = true;
                } else {
                    m.savedCopy = true;
                }
                m.lastSaveCopy = copy;
                // This rises once per successful save of either kind, so observers can tell two
                // saves apart even when lastSaveCopy is unchanged.
                m.saveSerial++;
                m.error = 0;
                m.persistDraft();
            } else {
                // On failure only the code changes; for example, a conflict stores 3 and keeps the
                // loaded document as it was.
                m.error = (byte) error;
            }
            m.notifyChanged();
        } else if (model instanceof XsvEditorViewModel) {
            XsvEditorViewModel m = (XsvEditorViewModel) model;
            // The CSV/TSV model takes the same steps, using cleared, baseline, edited and
            // errorCode.
            if (m.cleared) return;
            m.saving = false;
            if (error == 0) {
                if (!copy) {
                    m.document = (XsvEditorDocumentStore.LoadedDocument) saved;
                    m.baseline = text;
                    m.edited = false;
                    m.savedOriginal = true;
                } else {
                    m.savedCopy = true;
                }
                m.lastSaveCopy = copy;
                m.saveSerial++;
                m.errorCode = 0;
                m.persistDraft();
            } else {
                m.errorCode = (byte) error;
            }
            m.notifyChanged();
        } else if (model instanceof HtmlEditorViewModel) {
            HtmlEditorViewModel m = (HtmlEditorViewModel) model;
            if (m.cleared) return;
            m.saving = false;
            if (error == 0) {
                if (!copy) {
                    m.document = (HtmlEditorDocumentStore.LoadedDocument) saved;
                    m.savedSource = text;
                    m.forceDirty = false;
                    m.savedOriginal = true;
                } else {
                    m.savedCopy = true;
                }
                m.lastSaveCopy = copy;
                m.saveSerial++;
                m.error = 0;
                m.persistDraft();
            } else {
                m.error = (byte) error;
            }
            m.notifyRevision();
        } else {
            // The notebook's saved document pairs the written text with the JSON parsed in run.
            IpynbEditorViewModel m = (IpynbEditorViewModel) model;
            if (m.cleared) return;
            m.saving = false;
            if (error == 0) {
                if (!copy) {
                    m.loadedDocument = (IpynbEditorDocumentStore.LoadedDocument) saved;
                    m.originalSource = text;
                    m.dirtyFlag = false;
                    m.savedOriginal = true;
                } else {
                    m.savedCopy = true;
                }
                m.lastSaveCopy = copy;
                m.saveSerial++;
                m.error = 0;
                m.persistDraft();
            } else {
                m.error = (byte) error;
            }
            m.notifyUpdate();
        }
    }
}
