/* Main-thread step after an HWP document has loaded for editing: hands its bytes, draft state and save baselines to the view model. */
package unnamed;

import android.net.Uri;

import java.io.File;

import net.telrario.officereader.services.HwpOriginalDocumentStore;
import net.telrario.officereader.services.HwpProviderOriginalDocumentStore;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;

public final class HwpLoadResultAction implements Runnable {
    public final HwpEditorViewModel model;
    public final long sourceDev;
    public final long sourceIno;
    public final Uri uri;
    public final long providerDev;
    public final long providerIno;
    public final File draftFile;
    public final byte[] bytes;
    public final boolean fromDraft;
    public final HwpOriginalDocumentStore.Baseline baseline;
    public final HwpProviderOriginalDocumentStore.Baseline providerBaseline;

    public HwpLoadResultAction(HwpEditorViewModel model, long sourceDev, long sourceIno, Uri uri, long providerDev, long providerIno,
            File draftFile, byte[] bytes, boolean fromDraft, HwpOriginalDocumentStore.Baseline baseline,
            HwpProviderOriginalDocumentStore.Baseline providerBaseline) {
        this.model = model;
        this.sourceDev = sourceDev;
        this.sourceIno = sourceIno;
        this.uri = uri;
        this.providerDev = providerDev;
        this.providerIno = providerIno;
        this.draftFile = draftFile;
        this.bytes = bytes;
        this.fromDraft = fromDraft;
        this.baseline = baseline;
        this.providerBaseline = providerBaseline;
    }

    @Override
    public final void run() {
        HwpEditorViewModel vm = model;
        if (vm.cleared) return;
        vm.draftFile = draftFile;
        vm.sourceProviderUri = uri;
        vm.originalBaseline = baseline;
        vm.providerBaseline = providerBaseline;
        File source = vm.sourceFile;
        if (sourceDev != -1L && source != null) {
            vm.originalLength = source.length();
            vm.originalLastModified = source.lastModified();
        }
        // Without a file or provider document behind it, or a baseline to check a save against,
        // the document can only be saved as a copy; a restored draft keeps its source.
        boolean hasSource = sourceDev != -1L || providerDev != -1L;
        vm.copyOnly = !hasSource || (!fromDraft && baseline == null && providerBaseline == null);
        vm.dirty = fromDraft;
        vm.recoveryRequired = fromDraft;
        vm.error = (byte) HwpEditorViewModel.ERROR_NONE;
        vm.documentBytes = bytes;
        vm.notifyRevision();
    }
}
