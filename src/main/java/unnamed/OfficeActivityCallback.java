// The office viewer's answer to a file that a job wrote for it. Kind 2: the spreadsheet's PDF (convert to PDF on
// the device) is offered to open in the PDF viewer.
package unnamed;

import java.io.File;
import java.util.function.Consumer;

import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.XdwConversionCallback;

public final class OfficeActivityCallback implements Consumer<File> {
    public final ViewOfficeActivity activity;
    public final byte kind;

    public OfficeActivityCallback(ViewOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(File output) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        XdwConversionCallback.offerToOpen(activity, activity.getFilePath(), output, output.getPath());
    }
}
