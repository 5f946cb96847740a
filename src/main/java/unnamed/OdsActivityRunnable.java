/* Main-thread step after reading an ODS file failed with an I/O or runtime error: shows the generic load error. */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewOdsActivity;

public final class OdsActivityRunnable implements Runnable {
    public final ViewOdsActivity activity;
    public final byte kind;

    public OdsActivityRunnable(ViewOdsActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.showLoadError(R.string.err_msg_load_file);
    }
}
