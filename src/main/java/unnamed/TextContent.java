package unnamed;

import java.io.IOException;
import java.io.Writer;

import net.telrario.officereader.converters.AtomicConversionOutput;

// Writes a fixed text as the content of a converted file.
public final class TextContent implements AtomicConversionOutput.Action {
    public final String text;

    public TextContent(String text) {
        this.text = text;
    }

    @Override
    public void write(Writer out) throws IOException {
        out.write(text == null ? "" : text);
    }
}
