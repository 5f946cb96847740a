package unnamed;

import java.io.File;
import java.nio.file.Files;

import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

/**
 * Office editor state changes queued by the view model. Kind 1 (main thread, after a load ran out
 * of memory): records whether the source can still be reopened read-only (flag = the source is
 * unavailable) and closes the document for memory, which the activity shows as its read-only
 * offer. Kind 2 (worker thread, after discard): deletes the draft and the working copy, so the
 * next open starts from the source, then tells observers on the main thread; flag says whether
 * loading had not finished when the user discarded.
 */
public final class EditorStateTask implements Runnable {
    public final OfficeEditorViewModel viewModel;
    public final boolean flag;
    public final byte kind;

    public EditorStateTask(OfficeEditorViewModel viewModel, boolean flag, byte kind) {
        this.viewModel = viewModel;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void run() {
        OfficeEditorViewModel model = viewModel;
        if (kind == 1) {
            model.memorySourceBlocked = flag;
            model.closeDocument();
            return;
        }
        deleteQuietly(model.draftFile);
        deleteQuietly(model.tempFile);
        model.mainHandler.post(() -> {
            if (!model.closed) {
                model.notifyUpdate();
            }
        });
    }

    private static void deleteQuietly(File file) {
        if (file == null) {
            return;
        }
        try {
            Files.deleteIfExists(file.toPath());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }
}
