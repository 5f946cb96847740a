/*
 * Interface for a source that supplies a String on request.
 */
package unnamed;

public interface StringProvider {
    String getString();
}
