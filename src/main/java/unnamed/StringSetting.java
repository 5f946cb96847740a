/*
 * Setting holding a String in a volatile field, so a setValue on one thread is seen by getValue on
 * others. The default stays separate and never changes, and parseValue returns its text unchanged.
 */
package unnamed;

public final class StringSetting extends Setting {
    public final String defaultValue;
    /**
     * Starts null; getValue does not fall back to defaultValue.
     */
    public volatile String value;

    public StringSetting(String name, SettingType type, String defaultValue) {
        super(name, type);

        this.defaultValue = defaultValue;
    }

    /**
     * A non-String argument throws ClassCastException; null passes through.
     */
    @Override public final Object coerceValue(Object value) {
        return (String) value;
    }

    @Override public final Object getDefaultValue() {
        return defaultValue;
    }

    @Override public final Object getValue() {
        return value;
    }

    @Override public final Object parseValue(String value) {
        return value;
    }

    @Override public final void setValue(Object value) {
        this.value = (String) value;
    }
}
