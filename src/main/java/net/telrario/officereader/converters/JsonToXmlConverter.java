/*
 * Converts a JSON stream into XML for the StructuredTextConverter pipeline, forwarding the
 * progress callback to the parser.
 */
package net.telrario.officereader.converters;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import unnamed.JsonDocument;

public final class JsonToXmlConverter extends StructuredTextConverter {
    public JsonToXmlConverter(Activity activity, String srcFilePath) {
        super(activity, srcFilePath, ".xml");
    }

    @Override // net.telrario.officereader.converters.StructuredTextConverter
    public void writeConversion(InputStream inputStream, Writer writer, Runnable runnable) throws IOException {
        JsonDocument document = new JsonDocument(inputStream);
        document.onProgress = runnable;
        // The parsed document that carries the progress callback is wrapped in a second
        // JsonDocument, which writes the XML; the 3 is passed through unchanged.
        new JsonDocument(document).writeXml(writer, 3);
    }
}
