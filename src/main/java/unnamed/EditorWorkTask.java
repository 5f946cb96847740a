/*
 * Office editor work run on the view model's worker: kind 0x1A writes the draft of unsaved edits, 0x1B describes
 * another sheet and shows it, 0x1C serializes the page's start-up payload; results reach the view model on the
 * main thread and are dropped once it is closing.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONObject;

import net.telrario.officereader.services.officeedit.OfficeEditorDocumentStore;
import net.telrario.officereader.viewmodels.OfficeEditorViewModel;

/**
 * Runs one unit of work chosen by kind. The constructor only stores the arguments, and all work
 * happens in run. Callers pick kind, first and second to match the branch they want.
 */
public final class EditorWorkTask implements Runnable {
    public final OfficeEditorViewModel viewModel;
    /**
     * For kind 0x1A this holds the draft File, for 0x1B the LoadedDocument, and for any other kind
     * the value spliced into the start-up payload.
     */
    public final Object first;
    /**
     * For kind 0x1A this holds the draft text, for 0x1B the sheet group id, and for any other kind
     * the Consumer that receives the payload.
     */
    public final Object second;
    public final byte kind;

    public EditorWorkTask(OfficeEditorViewModel viewModel, Object first, Object second, byte kind) {
        this.viewModel = viewModel;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        OfficeEditorViewModel model = viewModel;
        try {
            switch (kind) {
                case 0x1A: {
                    // A null target file means there is nowhere to write, so the draft is skipped
                    // without any error.
                    if (first == null) return;
                    // The text is encoded to UTF-8 once, before writeAtomically is called, so the
                    // writer callback only copies bytes.
                    byte[] draft = ((String) second).getBytes(StandardCharsets.UTF_8);
                    OfficeEditorViewModel.writeAtomically((File) first, output -> output.write(draft));
                    return;
                }
                case 0x1B: {
                    OfficeEditorDocumentStore.LoadedDocument document = (OfficeEditorDocumentStore.LoadedDocument) first;
                    String groupId = (String) second;
                    // The description is built here on the worker thread. A null document gives a
                    // null description, and the loading flag is still cleared below.
                    JSONObject description = document == null ? null : document.describeForEditorSheet(groupId);
                    model.mainHandler.post(() -> {
                        // The identity check drops the result if another document was loaded
                        // meanwhile, so a late answer cannot overwrite the newer document's sheet.
                        if (model.isClosing() || model.loadedDocument != document) return;
                        model.sheetLoading = false;
                        if (description != null) {
                            model.description = description;
                            model.groupId = groupId;
                            // sheetSerial rises only when a description arrived. A failed or empty
                            // load changes only the loading flag.
                            model.sheetSerial++;
                        }
                        model.notifyUpdate();
                    });
                    return;
                }
                default: {
                    // Concatenation uses first's toString, so a null first gives "init(null)" and
                    // the JSON text {"a":1} gives init({"a":1}).
                    String payload = "init(" + first + ")";
                    Consumer<String> callback = (Consumer<String>) second;
                    model.mainHandler.post(() -> {
                        if (!model.isClosing()) callback.accept(payload);
                    });
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // A failed sheet load must still clear the loading flag on the main thread, or the
            // sheet would stay loading forever. Bad casts are caught here too, because they are
            // RuntimeExceptions.
            if (kind == 0x1B) {
                model.mainHandler.post(() -> {
                    model.sheetLoading = false;
                    model.notifyUpdate();
                });
            }
            model.handleFailure(e);
        }
    }
}
