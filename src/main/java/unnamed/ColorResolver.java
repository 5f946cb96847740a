/* Resolves a DrawingML element's colour to {color, opacity}. */
package unnamed;

import java.io.IOException;

import org.json.JSONObject;
import org.w3c.dom.Element;

public interface ColorResolver {
    JSONObject resolve(Element element) throws IOException;
}
