// A named, typed setting (StringSetting): its default, current value, and how a value is parsed and checked.
package unnamed;

public abstract class Setting {
    public final String name;
    public final SettingType type;

    public Setting(String name, SettingType type) {
        this.name = name;
        this.type = type;
    }

    public abstract Object coerceValue(Object value);

    public abstract Object getDefaultValue();

    public abstract Object getValue();

    public abstract Object parseValue(String value);

    public abstract void setValue(Object value);
}
