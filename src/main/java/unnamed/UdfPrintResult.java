/* Ends a UDF conversion's print to PDF: the printed file, the failure or the cancel finishes the conversion request. */
package unnamed;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.converters.UdfConversionController;

/**
 * Receives the outcome of a UDF conversion's print to PDF. Each of the three outcomes first clears
 * the request's printing flag and frees the controller's printing slot. It then calls
 * finishConversion with the printed file, an IOException carrying the failure message, or neither
 * for a cancel.
 */
public final class UdfPrintResult implements FailureCallback {
    public final UdfConversionController controller;
    public final UdfConversionRequest request;

    public UdfPrintResult(UdfConversionController controller, UdfConversionRequest request) {
        this.controller = controller;
        this.request = request;
    }

    private void printed() {
        request.printing.set(false);
        // The identity check stops a callback for an older request from clearing a newer request
        // held in the slot.
        if (controller.printingRequest == request) {
            controller.printingRequest = null;
        }
    }

    @Override
    public void success(String filePath) {
        printed();
        controller.finishConversion(request, new File(filePath), null);
    }

    @Override
    public void failure(String message) {
        printed();
        controller.finishConversion(request, null, new IOException(message));
    }

    @Override
    public void cancelled() {
        printed();
        // Passing neither a file nor an error is what sets a cancel apart from the other two
        // outcomes.
        controller.finishConversion(request, null, null);
    }
}
