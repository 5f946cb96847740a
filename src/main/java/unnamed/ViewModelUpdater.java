/*
 * Runnable that copies the outcome of a document operation into an HwpEditorViewModel. It adopts a
 * new original or restored baseline with its device and inode, drops baselines when asked, clears
 * busy, sets saveState and publishes. The steps run in a fixed order, so resetAll, applied last,
 * overrides any baseline just adopted, and resetAll decides the save state before readOnlyMode
 * does. Nothing changes once the view model is cleared.
 */
package unnamed;

import net.telrario.officereader.services.HwpOriginalDocumentStore.Baseline;
import net.telrario.officereader.services.HwpProviderOriginalDocumentStore.RestoredSaveException;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;

/**
 * Applies the outcome of a document operation to a {@link HwpEditorViewModel}.
 */
public final class ViewModelUpdater implements Runnable {

    public final HwpEditorViewModel viewModel;
    public final Baseline baseline;
    public final RestoredSaveException restoredException;
    public final boolean discardWorking;
    public final boolean resetAll;
    public final boolean readOnlyMode;

    public ViewModelUpdater(HwpEditorViewModel viewModel, Baseline baseline, RestoredSaveException restoredException, boolean discardWorking, boolean resetAll, boolean readOnly) {
        super();
        this.viewModel = viewModel;
        this.baseline = baseline;
        this.restoredException = restoredException;
        this.discardWorking = discardWorking;
        this.resetAll = resetAll;
        this.readOnlyMode = readOnly;
    }

    @Override
    public final void run() {
        final HwpEditorViewModel viewModel = this.viewModel;

        // Nothing to update once the view model is cleared.
        if (viewModel.cleared) {
            return;
        }

        // Adopt the new original baseline, if any.
        final Baseline baseline = this.baseline;
        if (baseline != null) {
            viewModel.originalBaseline = baseline;
            viewModel.originalDevice = baseline.getDevice();
            viewModel.originalInode = baseline.getInode();
        }

        // Take over the baseline carried by the restored save.
        final RestoredSaveException restoredException = this.restoredException;
        if (restoredException != null) {
            // getRestoredBaseline must not return null here, since its device and inode are read
            // at once.
            Baseline initialBaseline = restoredException.getRestoredBaseline();
            viewModel.restoredBaseline = initialBaseline;
            viewModel.restoredDevice = initialBaseline.getDevice();
            viewModel.restoredInode = viewModel.restoredBaseline.getInode();
        }

        // Drop the restored baseline.
        if (discardWorking) {
            // Runs after adoption, so a restored baseline taken over in this same run is dropped
            // again while the original one stays.
            viewModel.restoredBaseline = null;
            viewModel.restoredBaselineDropped = true;
        }

        // Drop both baselines.
        if (resetAll) {
            // The device and inode fields keep their old values; only the baselines are nulled and
            // marked dropped.
            viewModel.originalBaseline = null;
            viewModel.restoredBaseline = null;
            viewModel.restoredBaselineDropped = true;
            viewModel.originalBaselineDropped = true;
        }

        viewModel.busy = false;

        // resetAll takes precedence over readOnlyMode: with both set, saveState becomes 4.
        if (resetAll) {
            viewModel.saveState = 4;
        } else if (readOnlyMode) {
            viewModel.saveState = 3;
        } else {
            viewModel.saveState = 2;
        }

        // Called once, after all fields above are set.
        viewModel.publishState();
    }
}
