// Background writes of the HWP editor: the draft checkpoint (kind 15), saving over the original file or
// provider document (kind 2) and saving a copy to a picked document (kind 3); results go back on the main thread.
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.telrario.officereader.services.HwpOriginalDocumentStore;
import net.telrario.officereader.services.HwpProviderOriginalDocumentStore;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;

/**
 * kind picks the job: 15 writes the draft checkpoint, 3 writes a copy to target as a Uri, and any
 * other value saves over the original; results of the last two reach finish through
 * model.mainHandler.
 */
public final class HwpEditorSaveTask implements Runnable {
    public final HwpEditorViewModel model;
    public final byte[] bytes;
    public final Object target;
    public final Context context;
    /**
     * Edit serial the bytes were taken at; finish compares it with editSerial to decide whether
     * the document is still dirty.
     */
    public final int serial;
    public final byte kind;

    public HwpEditorSaveTask(HwpEditorViewModel model, byte[] bytes, Object target, Context context, int serial, byte kind) {
        this.model = model;
        this.bytes = bytes;
        this.target = target;
        this.context = context;
        this.serial = serial;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 15) {
            writeDraft();
            return;
        }
        byte error = HwpEditorViewModel.ERROR_NONE;
        HwpOriginalDocumentStore.Baseline original = null;
        HwpProviderOriginalDocumentStore.Baseline provider = null;
        try {
            if (kind == 3) {
                // Mode "wt" truncates the destination, so a shorter copy leaves no old bytes
                // behind.
                try (OutputStream out = context.getContentResolver().openOutputStream((Uri) target, "wt")) {
                    if (out == null) throw new IOException("HWP copy destination unavailable");
                    out.write(bytes);
                }
            } else if (model.providerBaseline != null) {
                provider = HwpProviderOriginalDocumentStore.save(context, model.providerBaseline, bytes, model.byteBudget);
            } else {
                original = HwpOriginalDocumentStore.save(model.sourceFile, model.originalBaseline, bytes, model.byteBudget);
            }
        } catch (HwpOriginalDocumentStore.ConflictException e) {
            error = HwpEditorViewModel.ERROR_CONFLICT;
        } catch (HwpOriginalDocumentStore.RecoveryRequiredException e) {
            error = HwpEditorViewModel.ERROR_RECOVERY;
        } catch (IOException | RuntimeException e) {
            error = HwpEditorViewModel.ERROR_SAVE;
        }
        // Effectively final copies for the lambda posted below.
        byte result = error;
        HwpOriginalDocumentStore.Baseline savedOriginal = original;
        HwpProviderOriginalDocumentStore.Baseline savedProvider = provider;
        model.mainHandler.post(() -> finish(result, savedOriginal, savedProvider));
    }

    private void finish(byte error, HwpOriginalDocumentStore.Baseline original,
                        HwpProviderOriginalDocumentStore.Baseline provider) {
        HwpEditorViewModel m = model;
        // saving is cleared whatever the outcome.
        m.saving = false;
        m.error = error;
        if (error == HwpEditorViewModel.ERROR_NONE) {
            m.saveSerial = serial;
            m.lastSaveCopy = kind == 3;
            if (kind == 3) {
                m.savedCopy = true;
            } else if (provider != null) {
                m.providerBaseline = provider;
                m.savedProviderOriginal = true;
            } else {
                m.originalBaseline = original;
                m.savedOriginal = true;
            }
            // Edits made while saving keep the document dirty.
            if (serial == m.editSerial) m.dirty = false;
        } else if (error == HwpEditorViewModel.ERROR_RECOVERY) {
            // Recovery required stays set; other errors show only through error.
            m.recoveryRequired = true;
        }
        if (!m.cleared) m.notifyRevision();
    }

    /** Writes the checkpoint next to the draft and moves it into place. */
    private void writeDraft() {
        File draft = (File) target;
        // A missing draft target or a discarded draft means nothing is written.
        if (draft == null || model.draftDiscarded) return;
        File temp = new File(draft.getPath() + ".part");
        try {
            File parent = draft.getParentFile();
            if (parent != null && !parent.isDirectory()) parent.mkdirs();
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(bytes);
                // Syncing before the rename keeps an unflushed file from being committed.
                out.getFD().sync();
            }
            // The draft is replaced only after a complete write, so an interrupted write leaves
            // the previous draft in place.
            if (!temp.renameTo(draft)) throw new IOException("HWP draft not committed");
        } catch (IOException | RuntimeException e) {
            // Failures are dropped apart from removing the partial file; the checkpoint is best
            // effort.
            temp.delete();
        }
    }
}
