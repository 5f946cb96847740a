// Supplies a value on request (a context's file overrides, a scheduler).
package unnamed;

public interface ObjectProvider {
    Object get();
}
