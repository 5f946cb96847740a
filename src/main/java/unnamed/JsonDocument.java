/*
 * Use takes two steps: the stream-taking constructor only keeps the stream, and the copying
 * constructor drains the other instance's stream, takes its onProgress and parses all the text
 * into value. writeXml then builds the whole XML text in memory through element, which recurses
 * into objects and expands arrays in place, and writes it to out in one call. The limits bound
 * input size, node count, depth and output size. The node count lives on the instance, so it
 * carries over from one writeXml call to the next.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import fr.arnaudguyon.xmltojsonlib.ConversionLimits;

// A JSON document read from a stream (at most maxInputChars, onProgress run on every read, which
// throws when cancelled) and written out as XML: keys become elements, arrays repeat their key,
// a single-key root object names the root element, any other root is wrapped in <root>.
public final class JsonDocument {
    /**
     * Every instance uses the DEFAULT limits; no constructor or setter changes them.
     */
    public final ConversionLimits limits = ConversionLimits.DEFAULT;
    public final InputStream input;
    public final Object value;
    public Runnable onProgress;
    private int nodes;

    public JsonDocument(InputStream input) {
        this.input = input;
        this.value = null;
    }

    public JsonDocument(JsonDocument source) throws IOException {
        this.input = null;
        this.onProgress = source.onProgress;
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(source.input, StandardCharsets.UTF_8);
        char[] buffer = new char[8192];
        for (int read; (read = reader.read(buffer)) >= 0; ) {
            // Progress runs before the chunk is kept, so a cancelling runnable throws before any
            // more text is stored.
            if (onProgress != null) onProgress.run();
            text.append(buffer, 0, read);
            // Checked after appending, so one read can pass the limit by up to a buffer's length
            // before this throws.
            if (text.length() > limits.maxInputChars) throw new IOException("JSON input too large");
        }
        try {
            JSONTokener tokener = new JSONTokener(text.toString());
            this.value = tokener.nextValue();
            // nextClean returns 0 only at the end of the text, so trailing content such as "{} x"
            // or "1 2" is rejected.
            if (tokener.nextClean() != 0) throw new IOException("Trailing data after JSON value");
        } catch (JSONException e) {
            throw new IOException("Invalid JSON: " + e.getMessage(), e);
        }
    }

    public void writeXml(Writer out, int indent) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        try {
            // A single key names the root only when its value is not an array: {"a":{"b":1}} gives
            // <a> holding <b>1</b>, while {"a":[1,2]} falls through to <root> with two <a>
            // children.
            if (value instanceof JSONObject && ((JSONObject) value).length() == 1
                    && !(((JSONObject) value).opt(((JSONObject) value).keys().next()) instanceof JSONArray)) {
                String key = ((JSONObject) value).keys().next();
                element(xml, key, ((JSONObject) value).get(key), 0, indent);
            } else if (value instanceof JSONArray) {
                xml.append("<root>\n");
                // The array starts at depth 1 so its items are indented inside the unpadded <root>
                // tags; [1,2] gives <item>1</item> twice.
                element(xml, "item", value, 1, indent);
                xml.append("</root>\n");
            } else {
                element(xml, "root", value, 0, indent);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        out.write(xml.toString());
    }

    private void element(StringBuilder xml, String key, Object item, int depth, int indent) throws IOException, JSONException {
        if (item instanceof JSONArray) {
            JSONArray array = (JSONArray) item;
            // Arrays add no node and no depth level: every element is written under the same key
            // at the same depth, so [[1]] under key k becomes <k>1</k>.
            for (int i = 0; i < array.length(); i++) element(xml, key, array.get(i), depth, indent);
            return;
        }
        // The count is raised before the check, so this element itself counts toward maxNodes;
        // depth starts at 0, or 1 under a top-level array.
        if (++nodes > limits.maxNodes || depth >= limits.maxDepth) throw new IOException("JSON too large or too deep");
        // Progress runs on every 1024th node.
        if (onProgress != null && (nodes & 1023) == 0) onProgress.run();
        // Checked before this element is written, so the output can pass the limit by one
        // element's text.
        if (xml.length() > limits.maxOutputChars) throw new IOException("XML output too large");
        String name = elementName(key);
        pad(xml, depth * indent).append('<').append(name);
        if (item instanceof JSONObject) {
            JSONObject object = (JSONObject) item;
            if (object.length() == 0) {
                xml.append("/>\n");
                return;
            }
            xml.append(">\n");
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String child = keys.next();
                element(xml, child, object.get(child), depth + 1, indent);
            }
            pad(xml, depth * indent).append("</").append(name).append(">\n");
        } else if (item == null || item == JSONObject.NULL) {
            xml.append("/>\n");
        } else {
            xml.append('>');
            escape(xml, String.valueOf(item));
            xml.append("</").append(name).append(">\n");
        }
    }

    private static StringBuilder pad(StringBuilder xml, int spaces) {
        for (int i = 0; i < spaces; i++) xml.append(' ');
        return xml;
    }

    /** A JSON key as an XML name: characters XML does not allow become '_', a leading digit gets '_' before it. */
    public static String elementName(String key) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // Non-ASCII letters and digits are kept because isLetterOrDigit accepts them; "a b"
            // becomes "a_b", "1x" becomes "_1x" and "" becomes "_".
            name.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
        }
        if (name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) name.insert(0, '_');
        return name.toString();
    }

    private static void escape(StringBuilder xml, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '&': xml.append("&amp;"); break;
                case '"': xml.append("&quot;"); break;
                default:
                    // Control characters other than tab, LF and CR, along with U+FFFE and U+FFFF,
                    // are not allowed in XML 1.0 text, so each becomes U+FFFD.
                    if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == '\uFFFE' || c == '\uFFFF') xml.append('\uFFFD');
                    else xml.append(c);
            }
        }
    }
}
