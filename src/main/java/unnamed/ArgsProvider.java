/* Provides an instance for the given arguments. */
package unnamed;

public interface ArgsProvider {
    Object provide(ProviderArgs args);
}
