package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.converters.StructuredTextConverter;

// Writes a structured-text conversion (XML to JSON and back) of the source stream into the output,
// checking for cancellation as it goes.
public final class ConversionWriter implements AtomicConversionOutput.Action {
    public final StructuredTextConverter converter;
    public final Closeable source;
    public final Runnable cancellationCheck;
    public final byte kind;

    public ConversionWriter(StructuredTextConverter converter, Closeable source, Runnable cancellationCheck, byte kind) {
        this.converter = converter;
        this.source = source;
        this.cancellationCheck = cancellationCheck;
        this.kind = kind;
    }

    @Override
    public void write(Writer out) throws IOException {
        converter.writeConversion((InputStream) source, out, cancellationCheck);
    }
}
