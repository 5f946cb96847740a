// Type of the values that an ObjectReader reads; the first commit calls none of its members.
package unnamed;

public interface SerialValue {
}
