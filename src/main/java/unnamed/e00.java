// Type of the first value of a ResultPair; it declares no members.
package unnamed;

public interface e00 {
}
