/*
 * Converts URL values to and from JSON strings. Reading returns null for a JSON null token or for
 * the literal text "null", and otherwise builds a URL. A malformed string is reported together
 * with the reader's current path. Writing emits the external form, or null for a null URL.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlTypeAdapter extends iw6 {
    @Override
    public final Object b(JsonReader2 jsonReader2) {
        if (jsonReader2.peekKind() == 9) {
            jsonReader2.skipNull();
            return null;
        }
        String str = jsonReader2.readString();
        // Because of this check, a string value "null" always reads back as a null URL, never as
        // an error.
        if (str.equals("null")) {
            return null;
        }
        try {
            return new URL(str);
        } catch (MalformedURLException e) {
            String path = jsonReader2.currentPath();
            StringBuilder sb = new StringBuilder();
            sb.append("Failed parsing '");
            sb.append(str);
            sb.append("' as URL; at path ");
            // The return after this line is only reached if failAtPath comes back without
            // throwing.
            JsonErrors.failAtPath(path, sb, e);
            return null;
        }
    }

    @Override
    public final void c(tt3 jsonWriter, Object value) throws IOException {
        URL url = (URL) value;
        jsonWriter.r(url == null ? null : url.toExternalForm());
    }
}
