// An item with a numeric value, a name and a description.
package unnamed;

public abstract class ValueItemBase {
    public final int value;
    public final String name;
    public final String description;

    protected ValueItemBase(int value, String name, String description) {
        this.value = value;
        this.name = name;
        this.description = description;
    }
}
