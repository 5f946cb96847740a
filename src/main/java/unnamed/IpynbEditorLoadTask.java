/*
 * Copies the results of a notebook load into a view model when run, so the values gathered
 * elsewhere are published together. Nothing is written once the view model reports cleared;
 * otherwise each field is set, loaded is raised, and updateState runs last so it sees the complete
 * state.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.telrario.officereader.services.IpynbEditorDocumentStore;
import net.telrario.officereader.viewmodels.IpynbEditorViewModel;

public final class IpynbEditorLoadTask implements Runnable {

    public final IpynbEditorViewModel viewModel;

    public final File file;

    public final IpynbEditorDocumentStore.LoadedDocument document;

    public final String title;

    public final String sourcePath;

    public final ArrayList cells;

    public final NotebookLayout settings;

    public final boolean dirty;

    public final File cacheFile;

    public final boolean readOnly;

    public final boolean trusted;

    public IpynbEditorLoadTask(IpynbEditorViewModel viewModel, File file, IpynbEditorDocumentStore.LoadedDocument document, String title, String sourcePath, ArrayList cells, NotebookLayout settings, boolean dirty, File cacheFile, boolean readOnly, boolean trusted) {
        this.viewModel = viewModel;
        this.file = file;
        this.document = document;
        this.title = title;
        this.sourcePath = sourcePath;
        this.cells = cells;
        this.settings = settings;
        this.dirty = dirty;
        this.cacheFile = cacheFile;
        this.readOnly = readOnly;
        this.trusted = trusted;
    }

    @Override
    public final void run() {
        // A cleared view model is left untouched, so a load that finishes after teardown has no
        // effect.
        if (viewModel.cleared) {
            return;
        }
        viewModel.file = file;
        viewModel.document = document;
        // The byte count is read from the document when the task runs rather than passed in with
        // the other values.
        viewModel.byteCount = document.getByteCount();
        viewModel.title = title;
        viewModel.sourcePath = sourcePath;
        // Collections.unmodifiableList wraps the list without copying it, so changes made later to
        // the task's list would still show through the view model.
        viewModel.cells = Collections.unmodifiableList(cells);
        viewModel.metadata = settings.metadata;
        viewModel.formatMajor = settings.formatMajor;
        viewModel.formatMinor = settings.formatMinor;
        viewModel.dirty = dirty;
        viewModel.cacheFile = cacheFile;
        viewModel.readOnly = readOnly;
        viewModel.trusted = trusted;
        // loaded is set after every data field so that updateState, called next, works on a fully
        // populated model.
        viewModel.loaded = true;
        viewModel.updateState();
    }

}
