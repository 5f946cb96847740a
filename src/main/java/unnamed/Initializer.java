/* Supplies a value when asked (a provider). */
package unnamed;

public interface Initializer {
    Object get();
}
