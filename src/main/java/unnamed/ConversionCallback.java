/* Cancellation check of a UDF conversion step (1 DOCX export, 2 PDF copy): throws once the request is cancelled. */
package unnamed;

import net.telrario.officereader.converters.UdfConversionController;

public final class ConversionCallback implements Runnable {
    public final UdfConversionController controller;
    public final UdfConversionRequest request;
    public final byte kind;

    public ConversionCallback(UdfConversionController controller, UdfConversionRequest request, byte kind) {
        this.controller = controller;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final void run() {
        controller.throwIfCancelled(request);
    }
}
