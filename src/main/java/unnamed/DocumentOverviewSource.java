package unnamed;

import java.util.function.Supplier;

import net.telrario.office.wp.control.Word;
import net.telrario.officereader.ui.FilePropertiesReadingInfo;
import net.telrario.officereader.ui.WordPropertiesOverview;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

// Gives the properties sheet the current Word document's page overview, polled while pagination
// runs; null when the viewer no longer shows a Word document.
public final class DocumentOverviewSource implements Supplier<FilePropertiesReadingInfo.Snapshot> {
    public final byte kind;
    public final ViewOfficeActivity activity;

    public DocumentOverviewSource(byte kind, ViewOfficeActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public FilePropertiesReadingInfo.Snapshot get() {
        if (activity.isFinishing() || activity.isDestroyed() || !(activity.currentView instanceof Word)) return null;
        return WordPropertiesOverview.capture((Word) activity.currentView);
    }
}
