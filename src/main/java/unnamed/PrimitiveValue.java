/* Marker interface of a primitive value behind a provider; declares nothing. */
package unnamed;

public interface PrimitiveValue {
}
