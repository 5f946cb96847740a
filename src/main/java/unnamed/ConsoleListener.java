/* A tagged holder of a handler and its data; kind 1 writes the file held as handler to the output,
 * running the Runnable held as data between blocks (XdwPdfOutput's copy into the temporary file). */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.telrario.officereader.converters.AtomicConversionOutput;

public final class ConsoleListener implements AtomicConversionOutput.BinaryAction {
    public final byte kind;
    public final Object handler;
    public final Object data;

    public ConsoleListener(Object handler, Object data, byte kind) {
        this.kind = kind;
        this.handler = handler;
        this.data = data;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        Runnable checkpoint = (Runnable) data;
        try (InputStream in = new FileInputStream((File) handler)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                checkpoint.run();
                out.write(buffer, 0, read);
            }
        }
    }
}
