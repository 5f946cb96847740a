// An element known by its key; MissingValueException names one that has no value.
package unnamed;

public class Element2 {
    public final String key;

    public Element2(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
