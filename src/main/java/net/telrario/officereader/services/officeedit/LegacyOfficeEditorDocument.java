/*
 * Contract for a legacy Office document open in the editor: its kind, a JSON description, edits
 * encoded back to bytes, and media lookup by id.
 */
package net.telrario.officereader.services.officeedit;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public interface LegacyOfficeEditorDocument {
  String getKind();

  default boolean isCopyOnly() {
    return false;
  }

  JSONObject describe() throws IOException;

  byte[] encode(JSONArray contentEdits) throws IOException;

  OfficeEditorImageSupport.Media image(String mediaId) throws IOException;
}
