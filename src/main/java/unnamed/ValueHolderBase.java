// Holds one value; a fragment-bound holder also keeps a label.
package unnamed;

public class ValueHolderBase {
    public final Object value;
    public final String label;

    public ValueHolderBase(Object value) {
        this(value, null);
    }

    public ValueHolderBase(Fragment2 fragment, String label) {
        this((Object) fragment, label);
    }

    private ValueHolderBase(Object value, String label) {
        this.value = value;
        this.label = label;
    }
}
