/* Handler that ClassAdapterPair pairs with a class. */
package unnamed;

public interface Accessor {
}
