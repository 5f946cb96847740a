package unnamed;

import java.util.List;

/** One flag's candidate values, tried in order. */
public final class FlagEntry {
    private final List<ConditionalValue> values;

    public FlagEntry(List<ConditionalValue> values) {
        this.values = values;
    }

    public List<ConditionalValue> getValues() {
        return values;
    }
}
