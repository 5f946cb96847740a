// Type of the value that a NamedParameter carries; the first commit calls none of its members.
package unnamed;

public interface ParamValue {
}
