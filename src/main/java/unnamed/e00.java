// Type of the first value of a ResultPair; the first commit names none of its members.
package unnamed;

public interface e00 {
}
