/* One step of an XDW print job, by kind: 1 page timeout, 2 completion on the main thread, 4/6 release after a rejection or abort, 5 open the output PDF and ask for the first page. */
package unnamed;

import java.io.File;
import java.io.IOException;

import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import net.telrario.officereader.utils.JpegPdfWriter;

public final class PrintTask implements Runnable {
    public final XdwPrintController controller;
    public final ConversionTask job;
    public final byte kind;

    public PrintTask(XdwPrintController controller, ConversionTask job, byte kind) {
        this.controller = controller;
        this.job = job;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                controller.abortJob(job, true);
                return;
            case 2:
                controller.onJobCompleted(job);
                return;
            case 5:
                try {
                    File output = File.createTempFile("xdw-print", ".pdf", controller.printContext.context.getCacheDir());
                    job.outputFile = output;
                    job.pdfWriter = new JpegPdfWriter(output);
                    controller.mainHandler.post(() -> controller.requestPage(job));
                } catch (IOException | RuntimeException e) {
                    controller.mainHandler.post(() -> controller.abortJob(job, true));
                }
                return;
            default:
                controller.releaseJobResources(job);
        }
    }
}
