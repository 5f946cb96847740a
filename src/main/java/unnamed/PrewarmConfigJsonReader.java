// Reader of the ad SDK prewarm config from a JSON tree; no caller reaches it, kept out of the build.
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PrewarmConfigJsonReader
{

	/**
	 * Each scalar field falls back to a default when absent (false, empty string or 0); the extra
	 * query params arrive as a JSON string that itself defaults to "{}".
	 */
	public static dramerex.PrewarmConfig readPrewarmConfig(JsonObjectNode jsonObject) {
		Map map;
		String extraQueryParamsString = dramerex.ConfigReader.getString(jsonObject, "extra_query_params", "{}");
		try {
			Object fromJson = new JsonTextDecoder().decode(extraQueryParamsString, new TypeDescriptor<>(JsonObjectNode.class));
			JsonObjectNode params = (JsonObjectNode) fromJson;
			// LinkedHashMap keeps the params in the order the decoded object lists its members,
			// each value turned into its string form.
			map = new LinkedHashMap();
			MemberEntryIterator iterator = (MemberEntryIterator) ((MemberEntrySet) params.members.entrySet()).iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = iterator.nextEntry();
				String key = (String) entry.getKey();
				JsonTreeValue value = (JsonTreeValue) entry.getValue();
				map.put(key, value.asString());
			}
		} catch (Exception e) {
			// Any decode, cast or conversion failure is logged on the error's tracking record,
			// using the class name when the message is null, so the read still succeeds.
			List list = ErrorTracking.recordFor(e).messages;
			String message = e.getMessage();
			list.add(message == null ? e.getClass().getName() : message);
			map = null;
		}
		if (map == null) {
			map = EmptyMapHolder.INSTANCE;
		}
		// The params map goes last, after the seven scalar fields.
		return new dramerex.PrewarmConfig(dramerex.ConfigReader.getBoolean(jsonObject, "enable_prewarming", false), dramerex.ConfigReader.getString(jsonObject, "prefetch_url", ""), dramerex.ConfigReader.getBoolean(jsonObject, "skip_offline_notification_flow", false), dramerex.ConfigReader.getBoolean(jsonObject, "enable_hsdp_service", false), dramerex.ConfigReader.getString(jsonObject, "target_package", ""), dramerex.ConfigReader.getInt(jsonObject, "hsdp_invocation_callback_bitmask", 0), dramerex.ConfigReader.getString(jsonObject, "referrer", ""), map);
	}
}
