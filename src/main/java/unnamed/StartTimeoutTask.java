package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;

// An engine that did not start in time is released and the request ends with an error.
public final class StartTimeoutTask implements Runnable {
    public final SelectionReadAloudController controller;
    public final long expectedSession;
    public final byte kind;

    public StartTimeoutTask(SelectionReadAloudController controller, long expectedSession, byte kind) {
        this.controller = controller;
        this.expectedSession = expectedSession;
        this.kind = kind;
    }

    @Override
    public void run() {
        SelectionReadAloudController c = controller;
        if (c.shutDown || c.sessionId != expectedSession || c.active) {
            return;
        }
        c.startTimeout = null;
        c.release();
        c.reportError(R.string.read_aloud_unavailable);
    }
}
