/*
 * Carries a builder taken from StringBuilderPool, a separator, and a flag showing that no item has
 * been appended yet.
 */
package unnamed;

public final class StringBuilderHolder {
    public StringBuilder builder;
    public boolean firstItem;
    public final String separator;

    public StringBuilderHolder(final String separator) {
        this.builder = StringBuilderPool.acquire();
        this.firstItem = true;
        this.separator = separator;
    }
}
