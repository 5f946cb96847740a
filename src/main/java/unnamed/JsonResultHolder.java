/*
 * Immutable triple of result metadata, a JSON object and a request id.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonResultHolder {

  public final ResultMeta meta;
  public final String requestId;
  public final JSONObject json;

  /**
   * The parameters come in the order meta, JSON, id, which differs from the field order.
   */
  public JsonResultHolder(ResultMeta metaInfo, JSONObject jsonObject, String uniqueIdentifier) {
    meta = metaInfo;
    json = jsonObject;
    requestId = uniqueIdentifier;
  }
}
