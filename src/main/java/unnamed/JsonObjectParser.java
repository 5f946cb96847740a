/*
 * Declares a parser that builds a ParsedEntry from a JSONObject and a ConfigSerializer, and may
 * throw JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonObjectParser {
  ParsedEntry parse(ConfigSerializer serializer, JSONObject json)
			throws JSONException;
}
