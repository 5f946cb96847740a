/* A print job's progress (28) or loading (26) dialog, closed through PrintHandle.dismiss. */
package unnamed;

import net.telrario.officereader.converters.ConversionProgressDialog;

public final class LoadingHandle implements PrintHandle {
    public final byte kind;
    public final ConversionProgressDialog dialog;

    public LoadingHandle(byte kind, ConversionProgressDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void dismiss() {
        dialog.finish();
    }
}
