/*
 * Converts XML to JSON. The base class supplies the streams and the ".json" output extension, and
 * writeConversion passes the XML through XmlStreamReader into TypedArrayWrapper, which writes JSON
 * indented by three spaces.
 */
package net.telrario.officereader.converters;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import unnamed.TypedArrayWrapper;
import unnamed.XmlStreamReader;

public final class XmlToJsonConverter extends StructuredTextConverter {

    public XmlToJsonConverter(Activity activity, String srcFilePath) {
        super(activity, srcFilePath, ".json");
    }

    @Override
    public void writeConversion(InputStream input, Writer output, Runnable checkCancel) throws IOException {
        XmlStreamReader reader = new XmlStreamReader(input);
        // Lets a long parse stop when the conversion is cancelled.
        reader.cancelCheck = checkCancel;
        new TypedArrayWrapper(reader).writeJson(output, "   ");
    }
}
