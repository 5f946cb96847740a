// One UDF conversion: source, target format and folder, progress dialog, worker future, outputs and its state flags.
package unnamed;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.converters.ConversionProgressDialog;

public final class UdfConversionRequest {
    public final File destinationDir;
    public final String sourcePath;
    public final String extension;
    public final String targetFormat;
    /** A name with the target extension, for the file-type colour of the result dialog. */
    public final String fileType;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AtomicBoolean finished = new AtomicBoolean();
    public final AtomicBoolean committed = new AtomicBoolean();
    public final AtomicBoolean printing = new AtomicBoolean();
    public volatile ConversionProgressDialog progressDialog;
    public volatile Future<?> future;
    public volatile File outputFile;
    public volatile File tempOutput;

    public UdfConversionRequest(File destinationDir, String sourcePath, String extension) {
        this.destinationDir = destinationDir;
        this.sourcePath = sourcePath;
        this.extension = extension;
        this.targetFormat = extension;
        this.fileType = "converted." + extension;
    }
}
