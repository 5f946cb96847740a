package unnamed;

/**
 * A flag value with the conditions under which it applies: an optional host filter (a name, or a
 * prefix ending in '.'), an optional minimum version, and whether it may be cached. The value case
 * is 1 bool, 2 int, 3 float, 4 string, 5 bytes, 0 unset.
 */
public final class ConditionalValue {
    private final boolean cacheable;
    private final String hostFilter;
    private final String minVersion;
    private final int valueCase;
    private final Object value;

    public ConditionalValue(boolean cacheable, String hostFilter, String minVersion, int valueCase, Object value) {
        this.cacheable = cacheable;
        this.hostFilter = hostFilter;
        this.minVersion = minVersion;
        this.valueCase = valueCase;
        this.value = value;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean hasHostFilter() {
        return hostFilter != null;
    }

    public String getHostFilter() {
        return hostFilter == null ? "" : hostFilter;
    }

    public boolean hasMinVersion() {
        return minVersion != null;
    }

    public String getMinVersion() {
        return minVersion == null ? "" : minVersion;
    }

    public int getValueCase() {
        return valueCase;
    }

    public boolean getBoolValue() {
        return valueCase == 1 && (Boolean) value;
    }

    public long getIntValue() {
        return valueCase == 2 ? ((Number) value).longValue() : 0L;
    }

    public float getFloatValue() {
        return valueCase == 3 ? ((Number) value).floatValue() : 0F;
    }

    public String getStringValue() {
        return valueCase == 4 ? (String) value : "";
    }

    public byte[] getBytesValue() {
        return valueCase == 5 ? (byte[]) value : new byte[0];
    }
}
