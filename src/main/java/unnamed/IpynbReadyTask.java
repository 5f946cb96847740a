/* Main-thread step after a notebook has loaded for editing: publishes its text, cell sources and draft state to the view model. */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.telrario.officereader.services.IpynbEditorDocumentStore;
import net.telrario.officereader.viewmodels.IpynbEditorViewModel;

public final class IpynbReadyTask implements Runnable {
    public final IpynbEditorViewModel viewModel;
    public final File file;
    public final IpynbEditorDocumentStore.LoadedDocument document;
    public final String originalSource;
    public final String source;
    public final ArrayList<String> cellSources;
    public final TextIndex index;
    public final boolean originalMissing;
    public final File draftFile;
    public final boolean fromDraft;
    public final boolean editable;

    /**
     * Only stores the values prepared for the view model; nothing reaches the view model until run
     * executes.
     */
    public IpynbReadyTask(IpynbEditorViewModel viewModel, File file, IpynbEditorDocumentStore.LoadedDocument document, String originalSource,
            String source, ArrayList<String> cellSources, TextIndex index, boolean originalMissing, File draftFile, boolean fromDraft, boolean editable) {
        this.viewModel = viewModel;
        this.file = file;
        this.document = document;
        this.originalSource = originalSource;
        this.source = source;
        this.cellSources = cellSources;
        this.index = index;
        this.originalMissing = originalMissing;
        this.draftFile = draftFile;
        this.fromDraft = fromDraft;
        this.editable = editable;
    }

    @Override
    public final void run() {
        IpynbEditorViewModel model = viewModel;
        // A cleared view model is left as it is, so a load that finishes after the view model was
        // cleared sets no fields and sends no update.
        if (model.cleared) return;
        // Counted before any field is set; slots 0, 1 and 2 are read below as the CR, LF and CRLF
        // counts.
        int[] endings = DocumentReadyTask.lineEndings(source);
        model.file = file;
        model.loadedDocument = document;
        // Measured with UTF-8 over the whole source, from 0 to source.length().
        model.encodedLength = IpynbEditorViewModel.encodedByteLength(StandardCharsets.UTF_8, source, 0, source.length());
        model.originalSource = originalSource;
        model.source = source;
        // The same list object is shared, not copied, so later changes to cellSources show through
        // outputSources.
        model.outputSources = cellSources;
        model.crCount = endings[0];
        model.lfCount = endings[1];
        model.crlfCount = endings[2];
        model.draftFile = draftFile;
        model.recovered = fromDraft;
        model.copyOnly = !editable;
        // Only a draft whose original file is missing starts out dirty; for example, fromDraft
        // true with originalMissing false gives recovered true but dirtyFlag false.
        model.dirtyFlag = fromDraft && originalMissing;
        // Set last, just before the update, so observers see every field above already filled in.
        model.ready = true;
        model.notifyUpdate();
    }
}
