// A type that ReadableObject extends (shrunk name); it declares no member of its own.
package unnamed;

public interface jl3 {
}
