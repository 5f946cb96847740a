// Where a key generator's parameters come from.
package unnamed;

public interface ParameterSource {
}
