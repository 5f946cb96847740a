package unnamed;

import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;

// Posted 350 ms after the last edit of a large-text section: writes the section to the session.
public final class RefreshRunnable implements Runnable {
    public final LargeTextEditorViewModel model;
    public final byte kind;

    public RefreshRunnable(LargeTextEditorViewModel model, byte kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void run() {
        model.persist();
    }
}
