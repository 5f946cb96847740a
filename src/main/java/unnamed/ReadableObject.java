/*
 * A ReadableElement, also a jl3, that can read a further ReadableElement.
 */
package unnamed;

public interface ReadableObject extends ReadableElement, jl3 {
    ReadableElement readObject();
}
