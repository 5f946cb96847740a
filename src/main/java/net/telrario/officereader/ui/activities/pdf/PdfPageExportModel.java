/*
 * Runs the export of selected PDF pages as a state machine published through stateHolder.
 * prepare() starts a PrepareTask, and acceptDestination() starts a CopyTask, both on one
 * background thread. The flow goes from IDLE through PREPARING, READY, WAITING_FOR_DESTINATION and
 * COPYING, ending in SAVED or ERROR, after which the controller resets it to IDLE. cancelFlag is
 * shared with the running tasks, and pendingFile is the prepared file waiting for a destination.
 * saveState() and restoreState() carry the READY and WAITING_FOR_DESTINATION steps across activity
 * re-creation.
 */
package net.telrario.officereader.ui.activities.pdf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.R;

import androidx.lifecycle.AndroidViewModel;
import unnamed.CopyTask;
import unnamed.RunnableDispatcher;
import unnamed.MutableObservableState;
import unnamed.ObservableState;
import unnamed.PrepareTask;
import unnamed.ThreadFactoryImpl;

public final class PdfPageExportModel extends AndroidViewModel {
    public final MutableObservableState stateHolder = new MutableObservableState(new State(Phase.IDLE, "", 0, null, 0));
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 20));
    /**
     * A new flag is made for each export, so cancel() stops only the tasks of the current one.
     */
    public AtomicBoolean cancelFlag;
    public File pendingFile;
    public boolean released;

    public PdfPageExportModel(Application application) {
        super(application);
    }

    public boolean prepare(String sourcePath, String sourceName, int[] pages) {
        State current = (State) stateHolder.getValue();
        // An export can start only from IDLE, with a source path and at least one page.
        if (released || current == null || current.phase != Phase.IDLE || sourcePath == null
                || pages == null || pages.length == 0) {
            return false;
        }

        // The copy keeps later changes to the caller's array away from the background task.
        int[] pageNumbers = pages.clone();
        cancelFlag = new AtomicBoolean();
        String suggestedName = PdfPageExporter.suggestedName(sourcePath);
        stateHolder.setValue(new State(Phase.PREPARING, suggestedName, pageNumbers.length, null, 0));

        executor.execute(new PrepareTask(this, sourcePath, sourceName, pageNumbers, cancelFlag, suggestedName));
        return true;
    }

    public void awaitDestination() {
        State current = (State) stateHolder.getValue();
        if (current == null || current.phase != Phase.READY) {
            return;
        }
        stateHolder.setValue(new State(Phase.WAITING_FOR_DESTINATION, current.name, current.count, null, 0));
    }

    public void acceptDestination(Uri destination) {
        State current = (State) stateHolder.getValue();
        if (current == null || current.phase != Phase.WAITING_FOR_DESTINATION) {
            return;
        }
        // A null destination means no document was chosen, which cancels the export.
        if (destination == null) {
            cancel();
            return;
        }
        File source = pendingFile;
        AtomicBoolean requestCancel = cancelFlag;
        // If the prepared file is missing, the state goes to ERROR and a DeferredAction with the
        // destination is queued on the executor.
        if (source == null || !source.isFile()) {
            fail(R.string.pdf_pages_interrupted);
            executor.execute(new RunnableDispatcher(this, destination, (byte) 12));
            return;
        }
        // Clearing the field stops a later cancel() from deleting the file; the copy task now owns
        // it.
        pendingFile = null;
        stateHolder.setValue(new State(Phase.COPYING, current.name, current.count, destination, 0));
        executor.execute(new CopyTask(this, current, source, destination, requestCancel, (byte) 14));
    }

    public void cancel() {
        if (cancelFlag != null) {
            // Setting the flag only signals the running tasks; the state becomes IDLE at once.
            cancelFlag.set(true);
        }
        if (pendingFile != null) {
            pendingFile.delete();
            pendingFile = null;
        }
        stateHolder.setValue(new State(Phase.IDLE, "", 0, null, 0));
    }

    public void consumeResult() {
        stateHolder.setValue(new State(Phase.IDLE, "", 0, null, 0));
    }

    public void fail(int error) {
        // cancel() runs first, so the flag is set and the prepared file deleted before ERROR is
        // published. error is a string resource id.
        cancel();
        stateHolder.setValue(new State(Phase.ERROR, "", 0, null, error));
    }

    public void saveState(Bundle out) {
        State current = (State) stateHolder.getValue();
        // IDLE is not saved. The destination is never saved, and the file is stored by name only.
        if (current == null || current.phase == Phase.IDLE) return;
        Bundle bundle = new Bundle();
        bundle.putString("phase", current.phase.name());
        bundle.putString("name", current.name);
        bundle.putInt("count", current.count);
        if (pendingFile != null) bundle.putString("file", pendingFile.getName());
        out.putBundle("pdf_page_export", bundle);
    }

    public void restoreState(Bundle in) {
        // Restores only into an IDLE model, so a model that kept its state is not overwritten.
        if (in == null || ((State) stateHolder.getValue()).phase != Phase.IDLE) return;
        Bundle bundle = in.getBundle("pdf_page_export");
        if (bundle == null) return;
        String fileName = bundle.getString("file", "");
        File file = new File(getApplication().getCacheDir(), fileName);
        String phaseName = bundle.getString("phase", "");
        boolean waiting = Phase.WAITING_FOR_DESTINATION.name().equals(phaseName);
        boolean ready = Phase.READY.name().equals(phaseName);
        // Any saved phase other than READY or WAITING_FOR_DESTINATION, such as COPYING, ends in
        // ERROR. So does a file name not matching page-export-*.pdf, a missing or empty cache
        // file, or a count of 0 or less.
        if (!(waiting || ready) || !fileName.matches("page-export-[A-Za-z0-9-]+\\.pdf")
                || !file.isFile() || file.length() <= 0 || bundle.getInt("count") <= 0) {
            fail(R.string.pdf_pages_interrupted);
            return;
        }
        pendingFile = file;
        cancelFlag = new AtomicBoolean();
        stateHolder.setValue(new State(waiting ? Phase.WAITING_FOR_DESTINATION : Phase.READY,
                bundle.getString("name", "document_pages.pdf"), bundle.getInt("count"), null, 0));
    }

    public ObservableState state() {
        return stateHolder;
    }

    @Override
    public void onCleared() {
        // released makes prepare() refuse new work; shutdown() still lets tasks already submitted
        // run.
        released = true;
        cancel();
        executor.shutdown();
    }

    public enum Phase {
        IDLE, PREPARING, READY, WAITING_FOR_DESTINATION, COPYING, SAVED, ERROR,
    }

    public static final class State {
        public final Phase phase;
        public final String name;
        public final int count;
        /**
         * The copy target; set only while COPYING.
         */
        public final Uri destination;
        /**
         * A string resource id shown in the ERROR dialog, or 0 when there is no error.
         */
        public final int error;

        public State(Phase phase, String name, int count, Uri destination, int error) {
            this.phase = phase;
            this.name = name;
            this.count = count;
            this.destination = destination;
            this.error = error;
        }
    }
}
