// A readable object's type (shrunk name); it declares no member of its own.
package unnamed;

public interface t {
}
