// A readable object's type; it declares no member of its own.
package unnamed;

public interface ReadableElement {
}
