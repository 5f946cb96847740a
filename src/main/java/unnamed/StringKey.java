// A key given by its text; two keys with the same text are equal.
package unnamed;

public final class StringKey {
    public final String text;

    public StringKey(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringKey && text.equals(((StringKey) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
