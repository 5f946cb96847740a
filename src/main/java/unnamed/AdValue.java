// The value an ad reports as paid; named only as a type.
package unnamed;

public final class AdValue {
}
