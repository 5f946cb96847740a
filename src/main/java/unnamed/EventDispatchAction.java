/* One deferred action over three values, picked by kind: kind 2 copies a content Uri (second) of a MIME type (third) to a local file for a context (first), named as the document is;
 * kind 16 prepares a UDF PDF export and prints the WebView (third) on the main thread; kind 17 copies a UDF export's temporary PDF (second) into the output. */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.global.ContentPathFinder;

public final class EventDispatchAction implements CancellableReader, IoAction, AtomicConversionOutput.BinaryAction {
    public final Object first;
    public final Object second;
    public final Object third;
    public final byte kind;

    public EventDispatchAction(Object first, Object second, Object third, byte kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public Pair readWithCancel(ContentPathFinder.CopyCancellation cancellation) {
        switch (kind) {
            case 2:
                // (source uri, local path), or null when the copy failed or was cancelled. The third
                // value is the MIME type, not a name: the copy takes the document's display name.
                return ContentPathFinder.getFilePath((Context) first, (Uri) second, cancellation, null);
            default:
                throw new IllegalStateException("no reader for kind " + kind);
        }
    }

    @Override
    public void run() throws IOException {
        UdfConversionController controller = (UdfConversionController) first;
        UdfConversionRequest request = (UdfConversionRequest) second;
        controller.throwIfCancelled(request);
        File output = controller.createUniqueOutputFile(request);
        if (output == null) throw new IOException("UYAP conversion destination unavailable");
        request.outputFile = output;
        // The WebView prints on the main thread; its callback finishes the request.
        controller.mainHandler.post(new TaskRunnable(controller, request, third, (byte) 11));
    }

    @Override
    public void write(OutputStream out) throws IOException {
        UdfConversionController controller = (UdfConversionController) first;
        UdfConversionRequest request = (UdfConversionRequest) third;
        try (InputStream in = new FileInputStream((File) second)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                controller.throwIfCancelled(request);
                out.write(buffer, 0, read);
            }
        }
    }
}
