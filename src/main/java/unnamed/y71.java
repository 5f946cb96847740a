// The type of a cipher name set (shrunk name); it declares no member of its own.
package unnamed;

public interface y71 {
}
