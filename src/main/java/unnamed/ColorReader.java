/* Reads the colour of a DrawingML element (a gradient stop) as JSON {"color": hex, "opacity": number}, or null when unsupported. */
package unnamed;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public interface ColorReader {
    JSONObject read(Element element) throws IOException, JSONException;
}
